/*
 * Writes three single-frame pictures of different colour, size and format into the camera folder,
 * opens the image picker, and checks that done is refused while nothing is picked. It then picks
 * the pictures in a fixed order, checking each one's order label, presses done, waits for the
 * background tasks, and reads the share intent's file. The file's folder, length, frame size and
 * the centre colour of each picture's time slot are checked against that order.
 */
package com.dream.photovideoeditor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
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
        // sizes and kinds differ, one size is odd: the video must bring them to one even size
        for (String c : new String[]{"red.jpg:ff0000:640x360", "green.png:00ff00:333x251", "blue.jpg:0000ff:200x300"}) {
            // Each entry is "name:hex:WxH" split on colons; for example "green.png:00ff00:333x251"
            // gives the source color=c=0x00ff00:s=333x251 and one frame written to green.png.
            TestMedia.run("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "color=c=0x" + c.split(":")[1]
                    + ":s=" + c.split(":")[2] + ",format=rgba", "-frames:v", "1", new File(camera, c.split(":")[0]).getPath());
        }
        ImageSelectionActivity activity = Robolectric.buildActivity(ImageSelectionActivity.class).setup().get();

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        assertEquals("Select Images First !.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        GridView grid = (GridView) activity.findViewById(R.id.grid_images);
        // The test expects the grid to list exactly the three pictures written above, so their
        // folder must hold no others.
        assertEquals(3, grid.getCount());
        String[] order = {"blue.jpg", "red.jpg", "green.png"};
        for (int n = 0; n < order.length; n++) {
            for (int i = 0; i < grid.getCount(); i++) {
                // The adapter's items are compared with file path strings; the child at i is used
                // as the clicked view, which holds while all three items are laid out.
                if (grid.getItemAtPosition(i).equals(new File(camera, order[n]).getPath())) {
                    grid.performItemClick(grid.getChildAt(i), i, i);
                    // Idling runs the click's posted work before the order label is read.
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
        // Three pictures of two seconds each give six seconds, within 0.2 s.
        assertEquals(6.0, TestMedia.duration(out), 0.2);
        // one width and one height over all frames
        assertEquals(2, TestMedia.frameSizes(out).size());
        // Picked order blue, red, green: second 1, 3 and 5 fall in the middle of the slots 0-2,
        // 2-4 and 4-6, one colour each.
        int[] colours = {Color.BLUE, Color.RED, Color.GREEN};
        for (int i = 0; i < 3; i++) {
            // near the centre: the frame is padded around each picture
            Bitmap frame = TestMedia.frameAt(out, 1 + 2 * i);
            int pixel = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
            // A tolerance of 40 per channel allows for the colour drift of lossy encoding.
            assertEquals(Color.red(colours[i]), Color.red(pixel), 40);
            assertEquals(Color.green(colours[i]), Color.green(pixel), 40);
            assertEquals(Color.blue(colours[i]), Color.blue(pixel), 40);
        }
    }
}
