/*
 * Item-touch listener on HomeFragment's grid. On a move event, it asks the parent chain to stop
 * intercepting touches for the rest of the gesture, so drags reach the grid instead of the
 * enclosing scroll view.
 */
package com;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

final class TouchInterceptListener implements RecyclerView.OnItemTouchListener {
    final HomeFragment fragment;

    TouchInterceptListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if(e.getAction() == MotionEvent.ACTION_MOVE) {
            rv.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Returning false leaves the event to the RecyclerView's normal handling, so onTouchEvent
        // below is never called.
        return false;
    }

    @Override
    public final void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
