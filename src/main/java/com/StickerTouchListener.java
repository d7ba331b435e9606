package com;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the view it is set on (its translation follows the finger) and reports the view as
 * selected when it is touched.
 */
public final class StickerTouchListener implements View.OnTouchListener {
    private final TouchSelectCallback callback;
    private float lastX, lastY;

    public StickerTouchListener(TouchSelectCallback callback) {
        this.callback = callback;
    }

    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            callback.onSelected(view);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
            view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }

    public interface TouchSelectCallback {
        void onSelected(View v);
    }
}
