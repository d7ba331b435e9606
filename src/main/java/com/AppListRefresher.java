/*
 * Runnable that HomeFragment posts to keep its static app grid filled, reposting itself every 5 s.
 * When a network is connected or connecting, it shows AlphaStartActivity's cached list. Offline,
 * it loads category A from storage, shuffles it in place and shows that. Any exception in either
 * path is swallowed, so the next run is still scheduled.
 */
package com;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dream.photovideoeditor.ui.AlphaStartActivity;

import java.util.Collections;

final class AppListRefresher implements Runnable {
    final HomeFragment fragment;

    AppListRefresher(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        try {
            // getActivity() is null once the fragment is detached; the exception that follows is
            // caught below and the loop keeps going.
            final ConnectivityManager connectivityManager = (ConnectivityManager) this.fragment.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A network that is only connecting counts as online, so the cached list is used and
            // nothing is loaded from storage.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
                if (AlphaStartActivity.cachedApps != null) {
                    if (AlphaStartActivity.cachedApps.size() > 0) {
                        HomeFragment.appAdapter = new AppAdapter(AlphaStartActivity.cachedApps);
                        HomeFragment.appList.setAdapter(HomeFragment.appAdapter);
                    }
                }
            } else {
                // Offline: fall back to the locally stored list, shuffled
                AlphaStartActivity.shuffledApps.clear();
                // shuffledApps is replaced by the loaded list, so the clear() above only empties
                // the previous list object. If nothing is stored, shuffledApps stays empty and the
                // grid keeps its old adapter.
                if (AlphaStartActivity.loadApps(this.fragment.getActivity(), AlphaStartActivity.appCategoryA) != null && AlphaStartActivity.loadApps(this.fragment.getActivity(), AlphaStartActivity.appCategoryA).size() > 0) {
                    AlphaStartActivity.shuffledApps = AlphaStartActivity.loadApps(this.fragment.getActivity(), AlphaStartActivity.appCategoryA);
                    Collections.shuffle(AlphaStartActivity.shuffledApps);
                    HomeFragment.appAdapter = new AppAdapter(AlphaStartActivity.shuffledApps);
                    HomeFragment.appList.setAdapter(HomeFragment.appAdapter);
                }
            }
        } catch (Exception ex) {

        }
        // This call is outside the try, so every run schedules the next one whatever happened
        // above.
        this.fragment.handler.postDelayed(this, 5000);
    }
}
