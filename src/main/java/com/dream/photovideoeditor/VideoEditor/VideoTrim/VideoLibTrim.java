package com.dream.photovideoeditor.VideoEditor.VideoTrim;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// SKELETON: compile-only placeholder, to be completed.
public class VideoLibTrim extends FrameLayout {
    public VideoLibTrim(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxDuration(int seconds) { }

    public void setVideoURI(Uri uri) { }

    public void setVideoInformationVisibility(boolean visible) { }
}
