package com.dream.photovideoeditor.Views.Wheel;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.WheelPicker;

import java.util.List;

/**
 * A wheel of words; the index of a word is the index the listener gets.
 */
public class TextWheelPicker extends WheelPicker {
    public TextWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTheme(Theme theme) {
        setBackgroundColor(Color.WHITE);
    }

    public void setTextList(List<String> list) {
        setDisplayedValues(list.toArray(new String[0]));
        setMinValue(0);
        setMaxValue(list.size() - 1);
    }

    public void setSelectItem(int index) {
        setValue(index);
    }

    public enum Theme { white }
}
