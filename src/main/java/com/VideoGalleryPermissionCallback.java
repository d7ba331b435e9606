/*
 * Permission result handler shared by the tool buttons that open VideoGalleryActivity. On grant,
 * it starts the gallery with the category under the "START" extra and then advances the
 * interstitial counter. On denial, a snackbar's "Allow" action asks again. On permanent denial,
 * its "Setting" action opens this app's details page in system settings with request code 5.
 */
package com;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.dream.photovideoeditor.VideoEditor.Activity.VideoGalleryActivity;

final class VideoGalleryPermissionCallback implements PermissionCallback {
    final HomeFragment fragment;
    /**
     * The label supplied by the click listener, for example "Video Cutter", sent to the gallery as
     * the "START" extra.
     */
    final String category;

    VideoGalleryPermissionCallback(final HomeFragment fragment, final String category) {
        this.fragment = fragment;
        this.category = category;
    }

    @Override
    public final void onPermissionGranted() {
        Intent intent = new Intent(this.fragment.getContext(), VideoGalleryActivity.class);
        intent.putExtra("START", this.category);
        this.fragment.startActivity(intent);
        // Called after the launch, so only granted launches advance the counter here.
        // SavedVideoClickListener and VideoMakerClickListener advance it on click instead.
        this.fragment.maybeShowInterstitial();
    }

    @Override
    public final void onPermissionDenied() {
        Snackbar.make(this.fragment.getView(), "Allow Permission First !", Snackbar.LENGTH_LONG)
                .setAction("Allow", new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // The retry uses a callback whose methods are empty, so a grant on this retry does
                // not open the gallery; the tool button has to be tapped again.
                VideoGalleryPermissionCallback.this.fragment.requestPermissions(VideoGalleryPermissionCallback.this.fragment.permissions, new PermissionCallback() {
                    @Override
                    public final void onPermissionGranted() {
                    }

                    @Override
                    public final void onPermissionDenied() {
                    }

                    @Override
                    public final void onPermissionPermanentlyDenied() {
                    }
                });
            }
        }).show();
    }

    @Override
    public final void onPermissionPermanentlyDenied() {
        Snackbar.make(this.fragment.getView(), "Go to Setting Allow Permission!", Snackbar.LENGTH_LONG).setAction("Setting", new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // A "package" URI with this app's package name, so the settings screen opens on
                // this app's details page.
                intent.setData(Uri.fromParts("package", VideoGalleryPermissionCallback.this.fragment.getActivity().getPackageName(), null));
                VideoGalleryPermissionCallback.this.fragment.startActivityForResult(intent, 5);
            }
        }).show();
    }
}
