package com.dream.photovideoeditor.Utilities;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.AppCallback;
import com.EditorState;
import com.dream.photovideoeditor.VideoEditor.Activity.VideoEditorActivity;

/**
 * The application: sets the storage paths every screen reads, installs ffmpeg for the tools that
 * open from home, and shows the interstitial ad before the video maker.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    public static boolean adShown;
    private static AppCallback appCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        EditorState.storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        EditorState.outputDirectory = EditorState.storageRoot + EditorState.videosPath;
        EditorState.createFolder(EditorState.videosPath);
        EditorState.createFolder(EditorState.audiosPath);
        new VideoEditorActivity.FfmpegInstallTask(this).execute();
    }

    public static MyApplication getAdHelper() {
        return instance;
    }

    public static void setAppCallback(AppCallback callback) {
        appCallback = callback;
    }

    public void showAd(Activity activity) {
        EditorState.showInterstitialAd(activity);
    }
}
