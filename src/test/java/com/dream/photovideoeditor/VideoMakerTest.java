package com.dream.photovideoeditor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.TextView;

import com.dream.photovideoeditor.VideoEditor.Activity.ShareVideoActvity;
import com.dream.photovideoeditor.ui.ImageSelectionActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Video Maker: pictures picked in order become one video, two seconds each. */
@RunWith(RobolectricTestRunner.class)
public class VideoMakerTest {

    @Test
    public void picturesPickedInOrderMakeASixSecondVideo() throws Exception {
        TestMedia.grantStorage();
        File camera = TestMedia.storage("DCIM/Camera");
        // odd sizes, so the video must scale to even ones
        for (String c : new String[]{"red:ff0000", "green:00ff00", "blue:0000ff"}) {
            TestMedia.run("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "color=c=0x" + c.split(":")[1]
                    + ":s=101x75", "-frames:v", "1", "-pix_fmt", "rgba", new File(camera, c.split(":")[0] + ".png").getPath());
        }
        ImageSelectionActivity activity = Robolectric.buildActivity(ImageSelectionActivity.class).setup().get();

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        assertEquals("Select Images First !.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        GridView grid = (GridView) activity.findViewById(R.id.grid_images);
        assertEquals(3, grid.getCount());
        String[] order = {"green", "blue", "red"};
        for (int n = 0; n < order.length; n++) {
            for (int i = 0; i < grid.getCount(); i++) {
                if (grid.getItemAtPosition(i).equals(new File(camera, order[n] + ".png").getPath())) {
                    grid.performItemClick(grid.getChildAt(i), i, i);
                    shadowOf(getMainLooper()).idle();
                    // the picture shows its place in the order
                    assertEquals("" + (n + 1), ((TextView) grid.getChildAt(i).findViewById(R.id.tv_order)).getText());
                }
            }
        }
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        TestMedia.finishTasks();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareVideoActvity.class.getName(), share.getComponent().getClassName());
        File out = new File(share.getStringExtra("videofilename"));
        assertEquals(TestMedia.storage("VideoDirector/Videos"), out.getParentFile());
        assertEquals(6.0, TestMedia.duration(out), 0.2);
        int[] colours = {Color.GREEN, Color.BLUE, Color.RED};
        for (int i = 0; i < 3; i++) {
            int pixel = TestMedia.frameAt(out, 1 + 2 * i).getPixel(50, 37);
            assertEquals(Color.red(colours[i]), Color.red(pixel), 40);
            assertEquals(Color.green(colours[i]), Color.green(pixel), 40);
            assertEquals(Color.blue(colours[i]), Color.blue(pixel), 40);
        }
    }
}
