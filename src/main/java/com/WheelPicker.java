package com;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

// SKELETON: compile-only placeholder, to be completed.
public class WheelPicker extends NumberPicker {
    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) { }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }
}
