package com;

import android.support.v4.app.Fragment;

// SKELETON: compile-only placeholder, to be completed.
public class BaseFragment extends Fragment {
    public void requestPermissions(String[] permissions, PermissionCallback callback) {
    }
}
