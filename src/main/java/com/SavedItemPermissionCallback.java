/*
 * Handles the permission result for the saved video button. On grant, it starts SavedItemActivity
 * from the host activity. On denial, a snackbar's "Allow" action asks again with a new callback of
 * this type. On permanent denial, its "Setting" action opens this app's details page in system
 * settings with request code 5.
 */
package com;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.dream.photovideoeditor.VideoEditor.Activity.SavedItemActivity;

final class SavedItemPermissionCallback implements PermissionCallback {
    final HomeFragment fragment;

    SavedItemPermissionCallback(final HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPermissionGranted() {
        Intent intent = new Intent(this.fragment.getActivity(), SavedItemActivity.class);
        this.fragment.getActivity().startActivity(intent);
    }

    @Override
    public final void onPermissionDenied() {
        Snackbar.make(this.fragment.getView(), "Allow Permission First !", Snackbar.LENGTH_LONG).setAction("Allow", new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A new instance of this callback, so repeated denials keep offering the same
                // snackbar.
                SavedItemPermissionCallback.this.fragment.requestPermissions(SavedItemPermissionCallback.this.fragment.permissions, new SavedItemPermissionCallback(SavedItemPermissionCallback.this.fragment));
            }
        }).show();
    }

    @Override
    public final void onPermissionPermanentlyDenied() {
        Snackbar.make(this.fragment.getView(), "Go to Setting Allow Permission!", Snackbar.LENGTH_LONG).setAction("Setting", new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // A "package" URI with this app's package name, so the settings screen opens on
                // this app's details page.
                intent.setData(Uri.fromParts("package", SavedItemPermissionCallback.this.fragment.getActivity().getPackageName(), null));
                SavedItemPermissionCallback.this.fragment.startActivityForResult(intent, 5);
            }
        }).show();
    }
}
