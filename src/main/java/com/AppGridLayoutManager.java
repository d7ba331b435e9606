/*
 * A three-column grid layout manager that AppListFragment uses for its grid of apps, and that
 * always reports it can scroll vertically.
 */
package com;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

final class AppGridLayoutManager extends GridLayoutManager {
    final AppListFragment fragment;

    AppGridLayoutManager(AppListFragment fragment, Context context) {
        super(context, 3);
        this.fragment = fragment;
    }

    @Override
    public final boolean canScrollVertically() {
        return true;
    }
}
