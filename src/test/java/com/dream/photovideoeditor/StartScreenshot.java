/*
 * Opens the start screen as the launcher would, with storage granted, lets queued background tasks
 * and two seconds of main-looper time run, then draws the window's decor view into a bitmap and
 * writes it as a PNG under the working directory's target/screenshots folder.
 */
package com.dream.photovideoeditor;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dream.photovideoeditor.ui.AlphaStartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the app as the launcher starts it, storage granted, its first screen
 * written to target/screenshots/home.png. Run by name; the default test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreenshot {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeScreen() throws Exception {
        TestMedia.grantStorage();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        AlphaStartActivity activity = Robolectric.buildActivity(AlphaStartActivity.class, launch).setup().get();
        TestMedia.finishTasks();
        // Advancing the looper clock by two seconds runs messages posted with a delay, so timed
        // changes to the screen land before the capture.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out by setup(): a width or height of zero makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("user.dir") + "/target/screenshots/home.png");
        // The result of mkdirs is ignored; a folder that already exists is fine, and the stream
        // below needs it to exist.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot " + out.getAbsolutePath());
    }
}
