/*
 * A vertical list layout manager tied to AppListFragment that always reports it can scroll
 * vertically.
 */
package com;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

final class ScrollableLinearLayoutManager extends LinearLayoutManager {
    final AppListFragment fragment;

    ScrollableLinearLayoutManager(AppListFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public final boolean canScrollVertically() {
        return true;
    }
}
