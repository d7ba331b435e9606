/*
 * Click handler that requests HomeFragment's storage permissions and, once they are granted, opens
 * the video gallery in "Extract Music" mode.
 */
package com;

import android.view.View;

final class ExtractMusicClickListener implements View.OnClickListener {
    final HomeFragment fragment;

    ExtractMusicClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.requestPermissions(this.fragment.permissions, new VideoGalleryPermissionCallback(this.fragment, "Extract Music"));
    }
}
