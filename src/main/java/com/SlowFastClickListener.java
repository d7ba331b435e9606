/*
 * Click handler that requests HomeFragment's storage permissions and, once they are granted, opens
 * the video gallery in "Fast Slow Motion" mode.
 */
package com;

import android.view.View;

final class SlowFastClickListener implements View.OnClickListener {
    final HomeFragment fragment;

    SlowFastClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.requestPermissions(this.fragment.permissions, new VideoGalleryPermissionCallback(this.fragment, "Fast Slow Motion"));
    }
}
