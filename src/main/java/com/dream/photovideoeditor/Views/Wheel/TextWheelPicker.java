package com.dream.photovideoeditor.Views.Wheel;

import android.content.Context;
import android.util.AttributeSet;

import com.WheelPicker;

import java.util.List;

// SKELETON: compile-only placeholder, to be completed.
public class TextWheelPicker extends WheelPicker {
    public TextWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTheme(Theme theme) { }

    public void setTextList(List<String> list) { }

    public void setSelectItem(int index) { }

    public enum Theme { white }
}
