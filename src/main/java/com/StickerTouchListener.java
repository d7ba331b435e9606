package com;

import android.view.MotionEvent;
import android.view.View;

// SKELETON: compile-only placeholder, to be completed.
public final class StickerTouchListener implements View.OnTouchListener {
    public StickerTouchListener(TouchSelectCallback callback) {
    }

    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    public interface TouchSelectCallback {
        void onSelected(View v);
    }
}
