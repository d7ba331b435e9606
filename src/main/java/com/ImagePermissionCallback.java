/*
 * Handles the permission result for the video maker button. On grant, it shows an ad through
 * MyApplication's helper, resets adShown, clears the app callback and opens
 * ImageSelectionActivity. On denial, a snackbar's "Allow" action asks again with a fresh callback
 * of this type. On permanent denial, its "Setting" action opens this app's details page in system
 * settings.
 */
package com;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.dream.photovideoeditor.Utilities.MyApplication;
import com.dream.photovideoeditor.ui.ImageSelectionActivity;

final class ImagePermissionCallback implements PermissionCallback {
    final HomeFragment fragment;

    ImagePermissionCallback(final HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPermissionGranted() {
        MyApplication.getAdHelper().showAd(this.fragment.getActivity());
        MyApplication.adShown = false;
        MyApplication.getAdHelper();
        MyApplication.setAppCallback(null);
        this.fragment.startActivity(new Intent(this.fragment.getActivity(), ImageSelectionActivity.class));
    }

    @Override
    public final void onPermissionDenied() {
        Snackbar.make(this.fragment.getView(), "Allow Permission First !", Snackbar.LENGTH_LONG).setAction("Allow", new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A fresh callback of the same type, so each further denial repeats the same
                // snackbar cycle.
                ImagePermissionCallback.this.fragment.requestPermissions(ImagePermissionCallback.this.fragment.permissions, new ImagePermissionCallback(ImagePermissionCallback.this.fragment));
            }
        }).show();
    }

    @Override
    public final void onPermissionPermanentlyDenied() {
        Snackbar.make(this.fragment.getView(), "Go to Setting Allow Permission!", Snackbar.LENGTH_LONG).setAction("Setting", new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // A "package" URI naming this app, so the settings screen opens on this app's own
                // details page.
                intent.setData(Uri.fromParts("package", ImagePermissionCallback.this.fragment.getActivity().getPackageName(), null));
                // Request code 5, the same code that every permission callback here uses for the
                // settings screen.
                ImagePermissionCallback.this.fragment.startActivityForResult(intent, 5);
            }
        }).show();
    }
}
