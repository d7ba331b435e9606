/*
 * Stand-in for the Audience Network ads SDK (com.facebook.ads), an ad service that is not rebuilt
 * here: only the members the app calls. Every load answers with an error (no ad).
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
    }
}
