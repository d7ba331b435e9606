package com;

import android.os.Environment;

import java.io.File;

/**
 * The app folder on external storage, which HomeFragment creates.
 */
public final class AppStorage {
    public static File appDirectory = new File(Environment.getExternalStorageDirectory(), EditorState.appFolder);
}
