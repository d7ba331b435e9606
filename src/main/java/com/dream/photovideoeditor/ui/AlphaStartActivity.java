package com.dream.photovideoeditor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.AppListFragment;
import com.BaseActivity;
import com.HomeFragment;
import com.dream.photovideoeditor.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The launcher: HomeFragment, and AppListFragment as a second page once the promoted-app list
 * has been fetched. Each fetched category is stored for loadApps, the offline path.
 */
public class AlphaStartActivity extends BaseActivity {
    public static ArrayList<AppItem> cachedApps = new ArrayList<AppItem>();
    public static ArrayList<AppItem> cachedFirstApps = new ArrayList<AppItem>();
    public static ArrayList<AppItem> shuffledApps = new ArrayList<AppItem>();
    public static String appCategoryA = "A";
    public static String appCategoryB = "B";

    /**
     * The second page is added after the fetch, so AppListFragment builds its strip and grid from
     * the fetched or stored lists.
     */
    int pageCount = 1;
    FragmentPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alphastart);
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new HomeFragment() : new AppListFragment();
            }

            @Override
            public int getCount() {
                return pageCount;
            }
        };
        ((ViewPager) findViewById(R.id.pager)).setAdapter(pagerAdapter);
        new FetchAppsTask().execute(getString(R.string.apps_url));
    }

    /**
     * The list stored for the category by the last successful fetch, or null when none is stored.
     */
    public static ArrayList<AppItem> loadApps(Context context, String category) {
        String json = context.getSharedPreferences("apps", Context.MODE_PRIVATE).getString(category, null);
        if (json == null) {
            return null;
        }
        ArrayList<AppItem> apps = new ArrayList<AppItem>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject app = array.getJSONObject(i);
                apps.add(new AppItem(app.getString("name"), app.getString("package")));
            }
        } catch (Exception e) {
        }
        return apps;
    }

    /**
     * One promoted app: its name and its package.
     */
    public static final class AppItem {
        public final String name;
        public final String packageName;

        public AppItem(String name, String packageName) {
            this.name = name;
            this.packageName = packageName;
        }
    }

    /**
     * Reads the promoted-app list, an object of one app array per category. A failed fetch leaves
     * the lists as they are.
     */
    @SuppressLint("StaticFieldLeak")
    final class FetchAppsTask extends AsyncTask<String, Object, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                InputStream in = new URL(urls[0]).openStream();
                String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                in.close();
                return json;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String json) {
            try {
                JSONObject categories = new JSONObject(json);
                getSharedPreferences("apps", MODE_PRIVATE).edit()
                        .putString(appCategoryA, categories.getJSONArray(appCategoryA).toString())
                        .putString(appCategoryB, categories.getJSONArray(appCategoryB).toString())
                        .apply();
                // Filled in place: HomeFragment's adapter holds the cachedApps list itself.
                cachedApps.clear();
                cachedApps.addAll(loadApps(AlphaStartActivity.this, appCategoryA));
                cachedFirstApps.clear();
                cachedFirstApps.addAll(loadApps(AlphaStartActivity.this, appCategoryB));
                HomeFragment.refreshAdapter();
            } catch (Exception e) {
            }
            pageCount = 2;
            pagerAdapter.notifyDataSetChanged();
        }
    }
}
