/*
 * Click handler that requests HomeFragment's storage permissions and, once they are granted, opens
 * the video gallery in "Video Editor" mode.
 */
package com;

import android.view.View;

final class VideoEditorClickListener implements View.OnClickListener {
    final HomeFragment fragment;

    VideoEditorClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.requestPermissions(this.fragment.permissions, new VideoGalleryPermissionCallback(this.fragment, "Video Editor"));
    }
}
