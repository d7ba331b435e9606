/*
 * Builds a screen with two lists of app entries: a horizontal, reversed list and a three-column
 * grid. Each list is filled from an in-memory list in AlphaStartActivity or, when that is empty,
 * from the list stored for its category. Creating the view posts ListRefreshRunnable after 3 s,
 * which reloads the grid once and keeps adding hearts, and a one-shot FirstListScrollRunnable
 * after 5 s. Both runnables read this fragment's package-private views and flags, so they rely on
 * onCreateView having run.
 */
package com;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dream.photovideoeditor.R;
import com.dream.photovideoeditor.Views.DViews.DHeartShapeView;
import com.dream.photovideoeditor.ui.AlphaStartActivity;

public final class AppListFragment extends Fragment {
    AppAdapter appAdapter;
    /**
     * Set by ListRefreshRunnable after its first run, so the grid reload and scroll happen only
     * once; later runs only add a heart.
     */
    boolean autoScrolled = false;
    private AppAdapter firstAdapter;
    RecyclerView appList;
    Handler handler = new Handler();
    DHeartShapeView heartShapeView;
    RecyclerView firstAppList;
    /**
     * Delay in milliseconds before ListRefreshRunnable first runs; it then reposts itself every
     * 3000 ms.
     */
    private final int refreshDelayMs = 3000;


    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_second, container,
                false);


        appList = (RecyclerView) rootView.findViewById(R.id.listAppListFooter);
        firstAppList = (RecyclerView) rootView.findViewById(R.id.listAppListFooterFirst);
        // These adapters are replaced below whenever a source list is non-empty. If every source
        // is empty, they stay unattached.
        appAdapter = new AppAdapter(AlphaStartActivity.cachedApps);
        firstAdapter = new AppAdapter(AlphaStartActivity.cachedApps);
        final AppGridLayoutManager gridLayoutManager = new AppGridLayoutManager(this, getActivity());
        new ScrollableLinearLayoutManager(this, getActivity());
        // reverseLayout is true, so the horizontal list lays its items out from the end side.
        firstAppList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true));

        appList.setLayoutManager(gridLayoutManager);

        // Posted before heartShapeView is looked up further down. The runnable runs only after
        // this method has returned, and by then the field is set.
        handler.postDelayed(new ListRefreshRunnable(this), refreshDelayMs);
        // The horizontal list takes cachedApps or stored category A, while the grid takes
        // cachedFirstApps or stored category B. loadApps is called again for each check and for
        // the adapter, so the list shown is the one returned by the last call.
        if (AlphaStartActivity.cachedApps.size() > 0) {
            this.firstAdapter = new AppAdapter(AlphaStartActivity.cachedApps);
            firstAppList.setAdapter(this.firstAdapter);
        } else if (AlphaStartActivity.loadApps(getActivity(), AlphaStartActivity.appCategoryA) != null && AlphaStartActivity.loadApps(getActivity(), AlphaStartActivity.appCategoryA).size() > 0) {
            this.firstAdapter = new AppAdapter(AlphaStartActivity.loadApps(getActivity(), AlphaStartActivity.appCategoryA));
            firstAppList.setAdapter(this.firstAdapter);
        }

        if (AlphaStartActivity.cachedFirstApps.size() > 0) {
            this.appAdapter = new AppAdapter(AlphaStartActivity.cachedFirstApps);
            appList.setAdapter(this.appAdapter);
        } else if (AlphaStartActivity.loadApps(getActivity(), AlphaStartActivity.appCategoryB) != null && AlphaStartActivity.loadApps(getActivity(), AlphaStartActivity.appCategoryB).size() > 0) {
            this.appAdapter = new AppAdapter(AlphaStartActivity.loadApps(getActivity(), AlphaStartActivity.appCategoryB));
            appList.setAdapter(this.appAdapter);
        }
        // A separate Handler posts this one-shot scroll, so it is not tied to the repeating
        // runnable on the field handler.
        new Handler().postDelayed(new FirstListScrollRunnable(this), 5000);

        heartShapeView = (DHeartShapeView) rootView.findViewById(R.id.periscope);

        return rootView;
    }
}
