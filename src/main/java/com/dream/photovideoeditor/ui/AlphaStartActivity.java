package com.dream.photovideoeditor.ui;

import android.content.Context;

import com.BaseActivity;

import java.util.ArrayList;

// SKELETON: compile-only placeholder, to be completed.
public class AlphaStartActivity extends BaseActivity {
    public static ArrayList<AppItem> cachedApps = new ArrayList<AppItem>();
    public static ArrayList<AppItem> cachedFirstApps = new ArrayList<AppItem>();
    public static ArrayList<AppItem> shuffledApps = new ArrayList<AppItem>();
    public static String appCategoryA = "A";
    public static String appCategoryB = "B";

    public static ArrayList<AppItem> loadApps(Context context, String category) {
        return null;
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
}
