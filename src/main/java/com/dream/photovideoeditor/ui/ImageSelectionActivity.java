package com.dream.photovideoeditor.ui;

import com.BaseActivity;

// SKELETON: compile-only placeholder, to be completed.
public class ImageSelectionActivity extends BaseActivity {
}
