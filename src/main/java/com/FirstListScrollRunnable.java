/*
 * One-shot task that smoothly scrolls AppListFragment's horizontal list by 150 px across; the list
 * cannot scroll vertically, so the 300 px down is ignored.
 */
package com;

final class FirstListScrollRunnable implements Runnable {
    final AppListFragment fragment;

    FirstListScrollRunnable(AppListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.firstAppList.smoothScrollBy(150, 300);
    }
}
