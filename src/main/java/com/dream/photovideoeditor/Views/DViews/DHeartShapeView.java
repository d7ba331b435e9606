package com.dream.photovideoeditor.Views.DViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dream.photovideoeditor.R;

/**
 * Hearts that rise from the bottom centre and fade out.
 */
public class DHeartShapeView extends FrameLayout {
    public DHeartShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a heart that floats to the top while fading out, then removes it.
     */
    public void addHeart() {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.drawable.heart);
        addView(heart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        heart.animate().translationY(-getHeight()).alpha(0f).setDuration(2000).withEndAction(new Runnable() {
            @Override
            public void run() {
                removeView(heart);
            }
        });
    }
}
