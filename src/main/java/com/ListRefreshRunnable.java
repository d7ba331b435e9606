/*
 * Repeating 3 s task for AppListFragment. Every run adds a heart to heartShapeView. Only the first
 * run also reloads the grid from cachedFirstApps or stored category B and scrolls the horizontal
 * list; it then sets autoScrolled so later runs skip that part.
 */
package com;

import com.dream.photovideoeditor.ui.AlphaStartActivity;

final class ListRefreshRunnable implements Runnable {
    final AppListFragment fragment;

    ListRefreshRunnable(final AppListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Runs before the guard, so a heart is added on every run for as long as the task keeps
        // reposting.
        this.fragment.heartShapeView.addHeart();
        if (!this.fragment.autoScrolled) {
            try {
                if (AlphaStartActivity.cachedFirstApps.size() > 0) {
                    this.fragment.appAdapter = new AppAdapter(AlphaStartActivity.cachedFirstApps);
                    this.fragment.appList.setAdapter(this.fragment.appAdapter);
                } else if (AlphaStartActivity.loadApps(this.fragment.getActivity(), AlphaStartActivity.appCategoryB) != null && AlphaStartActivity.loadApps(this.fragment.getActivity(), AlphaStartActivity.appCategoryB).size() > 0) {
                    this.fragment.appAdapter = new AppAdapter(AlphaStartActivity.loadApps(this.fragment.getActivity(), AlphaStartActivity.appCategoryB));
                    this.fragment.appList.setAdapter(this.fragment.appAdapter);
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
            // Set outside the try, so a failed reload is not retried on later runs.
            this.fragment.autoScrolled = true;
            this.fragment.firstAppList.smoothScrollBy(150, 300);
        }
        // Reposts unconditionally, so the task repeats every 3 s.
        this.fragment.handler.postDelayed(this, 3000);
    }
}
