package com;

/**
 * Receives the outcome of BaseFragment.requestPermissions.
 */
public interface PermissionCallback {
    void onPermissionGranted();

    void onPermissionDenied();

    void onPermissionPermanentlyDenied();
}
