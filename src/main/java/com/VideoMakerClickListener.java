/*
 * Click handler that requests storage permissions through ImagePermissionCallback, then advances
 * the interstitial counter at click time, whatever the outcome.
 */
package com;

import android.view.View;

final class VideoMakerClickListener implements View.OnClickListener {
    final HomeFragment fragment;

    VideoMakerClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.requestPermissions(fragment.permissions, new ImagePermissionCallback(fragment) );
        fragment.maybeShowInterstitial();
    }
}
