package com;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * A Fragment that asks for permissions and hands the outcome to a PermissionCallback.
 */
public class BaseFragment extends Fragment {
    private PermissionCallback permissionCallback;

    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                permissionCallback = callback;
                requestPermissions(permissions, 1);
                return;
            }
        }
        callback.onPermissionGranted();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A cancelled request has no results: nothing was granted.
        if (grantResults.length == 0) {
            permissionCallback.onPermissionDenied();
            return;
        }
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // After a refusal the rationale is offered again unless "don't ask again" was chosen.
                if (shouldShowRequestPermissionRationale(permissions[i])) {
                    permissionCallback.onPermissionDenied();
                } else {
                    permissionCallback.onPermissionPermanentlyDenied();
                }
                return;
            }
        }
        permissionCallback.onPermissionGranted();
    }
}
