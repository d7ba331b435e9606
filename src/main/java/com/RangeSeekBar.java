package com;

import android.content.Context;
import android.view.View;

// SKELETON: compile-only placeholder, to be completed.
public class RangeSeekBar extends View {
    public RangeSeekBar(Float min, Float max, Context context) {
        super(context);
    }

    public void setOnRangeSeekBarChangeListener(RangeListener listener) { }

    public interface RangeListener {
        void onRangeChanged(Object min, Object max);
    }
}
