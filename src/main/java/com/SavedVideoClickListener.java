/*
 * Click handler that requests storage permissions through SavedItemPermissionCallback. It then
 * advances the interstitial counter right away, whatever the permission outcome.
 */
package com;

import android.view.View;

final class SavedVideoClickListener implements View.OnClickListener {
    final HomeFragment fragment;

    SavedVideoClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.requestPermissions(this.fragment.permissions, new SavedItemPermissionCallback(this.fragment));
        this.fragment.maybeShowInterstitial();
    }
}
