package com.dream.photovideoeditor.VideoEditor.Activity;

import com.BaseActivity;

// SKELETON: compile-only placeholder, to be completed.
public class VideoGalleryActivity extends BaseActivity {
}
