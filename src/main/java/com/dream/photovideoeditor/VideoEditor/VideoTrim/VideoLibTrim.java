package com.dream.photovideoeditor.VideoEditor.VideoTrim;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.EditorState;
import com.RangeSeekBar;

/**
 * The trim timeline of the tool screens: a RangeSeekBar over the video's first frame, with the
 * start and end times below it. The chosen range, in seconds, goes to EditorState's startTime,
 * endTime and clipDuration as soon as the length is known (the whole video) and on every move;
 * setVideoURI sets the video's exact length in place of the one given to setMaxDuration.
 */
public class VideoLibTrim extends LinearLayout {
    private final TextView startText;
    private final TextView endText;
    private RangeSeekBar rangeSeekBar;

    public VideoLibTrim(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout times = new LinearLayout(context);
        times.setBackgroundColor(0x99000000);
        startText = new TextView(context);
        startText.setTextColor(Color.WHITE);
        endText = new TextView(context);
        endText.setTextColor(Color.WHITE);
        times.addView(startText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        times.addView(endText);
        addView(times);
    }

    public void setMaxDuration(float seconds) {
        removeView(rangeSeekBar);
        rangeSeekBar = new RangeSeekBar(0f, seconds, getContext());
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.RangeListener() {
            @Override
            public void onRangeChanged(Object min, Object max) {
                setRange((Float) min, (Float) max);
            }
        });
        addView(rangeSeekBar, 0);
        setRange(0, seconds);
    }

    private void setRange(float start, float end) {
        EditorState.startTime = start;
        EditorState.endTime = end;
        EditorState.clipDuration = end - start;
        startText.setText(EditorState.formatTime((long) (start * 1000)));
        endText.setText(EditorState.formatTime((long) (end * 1000)));
    }

    public void setVideoURI(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(getContext(), uri);
        setBackground(new BitmapDrawable(getResources(), retriever.getFrameAtTime(0)));
        setMaxDuration(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f);
    }

    public void setVideoInformationVisibility(boolean visible) {
        startText.setVisibility(visible ? View.VISIBLE : View.GONE);
        endText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
