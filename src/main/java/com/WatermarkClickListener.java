/*
 * Click handler that requests HomeFragment's storage permissions and, once granted, opens the
 * video gallery in "Watermark" mode.
 */
package com;

import android.view.View;

final class WatermarkClickListener implements View.OnClickListener {
    final HomeFragment fragment;

    WatermarkClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.requestPermissions(this.fragment.permissions, new VideoGalleryPermissionCallback(this.fragment, "Watermark"));
    }
}
