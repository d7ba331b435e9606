package com;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A wheel on the platform's NumberPicker that tells its listener the index the user turned to.
 */
public class WheelPicker extends NumberPicker {
    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onItemSelected(newVal);
            }
        });
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }
}
