package com.dream.photovideoeditor.Views.DViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON: compile-only placeholder, to be completed.
public class DHeartShapeView extends View {
    public DHeartShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeart() {
    }
}
