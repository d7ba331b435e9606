package com.dream.photovideoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.EditorState;
import com.dream.photovideoeditor.VideoEditor.Activity.ShareVideoActvity;
import com.dream.photovideoeditor.VideoEditor.Activity.VideoEditorActivity;
import com.dream.photovideoeditor.VideoEditor.Activity.VideoMotionActivity;
import com.dream.photovideoeditor.VideoEditor.Activity.VideoMotionSFActivity;
import com.dream.photovideoeditor.VideoEditor.Views.HorizontalListView;
import com.dream.photovideoeditor.Views.Wheel.TextWheelPicker;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Speed on the motion wheel screen, and Fast, Slow, Resize, Rotate on the motion options screen. */
@RunWith(RobolectricTestRunner.class)
public class MotionTest {

    private static Intent open(Class<?> screen, File video, int position) throws Exception {
        // The gallery and the editor set the length before they open a tool.
        VideoEditorActivity.duration = (float) TestMedia.duration(video);
        return new Intent(Intent.ACTION_MAIN).setClassName("com.dream.photovideoeditor", screen.getName())
                .putExtra("videofilename", video.getAbsolutePath()).putExtra("position", position);
    }

    /** Swipes the wheel by whole items as a finger does: up (positive) moves to later words. */
    private static void turn(TextWheelPicker wheel, int items) {
        assertTrue(wheel.getHeight() > 0);
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, step = wheel.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y - Math.signum(items) * 40, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - Math.signum(items) * 40 - items * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, y - Math.signum(items) * 40 - items * step, 0));
    }

    /** Drags the list left as a finger does until its item is shown whole, then taps that item. */
    private static void tap(HorizontalListView list, int index) {
        View item = list.getChildAt(index);
        float x = list.getWidth() - 1, y = list.getHeight() / 2f, by = item.getRight() - list.getScrollX() - list.getWidth();
        if (by > 0) {
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - by / 2, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x - by, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x - by, y, 0));
        }
        Rect shown = new Rect();
        assertTrue(item.getGlobalVisibleRect(shown));
        assertEquals(item.getWidth(), shown.width());
        item.performClick();
    }

    /** Presses done and lets ffmpeg run; its progress must show and end near 100%. */
    private static File done(android.app.Activity activity) throws Exception {
        List<String> shown = TestMedia.pressDone(activity);
        int percent = TestMedia.percent(shown);
        assertTrue(shown.toString(), percent >= 90 && percent <= 110);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareVideoActvity.class.getName(), share.getComponent().getClassName());
        // the share screen shows "videofilename", else EditorState.outputPath
        String name = share.getStringExtra("videofilename");
        return new File(name != null ? name : EditorState.outputPath);
    }

    @Test
    public void wheelSpeedsUpAndSlowsDownWithSoundAndNeedsAChoice() throws Exception {
        TestMedia.grantStorage();
        File video = TestMedia.makeVideo(TestMedia.storage("DCIM/Camera"), "clip.mp4", 8, 160, 120);
        // wheel: 3 items up from "Select Video Motion" is "4x Fast", 1 down is "Slow -2x"; each
        // on the first half of the video, trimmed on the timeline
        for (float[] c : new float[][]{{3, 0.25f}, {-1, 2f}}) {
            VideoMotionActivity activity = Robolectric.buildActivity(VideoMotionActivity.class,
                    open(VideoMotionActivity.class, video, 0)).setup().get();
            TestMedia.drag(((ViewGroup) activity.findViewById(R.id.timeLine)).getChildAt(0), 1, 0.5f);
            turn((TextWheelPicker) activity.findViewById(R.id.text_wheel_picker), (int) c[0]);
            File out = done(activity);
            assertEquals(TestMedia.storage("VideoDirector/Videos"), out.getParentFile());
            assertEquals(EditorState.clipDuration * c[1], TestMedia.duration(out), 0.3);
            assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(out));
        }
        // a new screen shows "Select Video Motion": the earlier choice must not carry over
        VideoMotionActivity activity = Robolectric.buildActivity(VideoMotionActivity.class,
                open(VideoMotionActivity.class, video, 0)).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        TestMedia.finishTasks();
        assertEquals("Select Motion First !.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fastSlowResizeRotateEndOnTheShareScreen() throws Exception {
        TestMedia.grantStorage();
        File video = TestMedia.makeVideo(TestMedia.storage("DCIM/Camera"), "clip.mp4", 4, 160, 120);
        // position, option index, expected length, streams, size
        Object[][] cases = {
                {2, 1, 2.0, Collections.singletonList("video"), "160x120"},
                {3, 0, 8.0, Collections.singletonList("video"), "160x120"},
                {12, 1, 4.0, Arrays.asList("video", "audio"), "480x320"},
                // the last size, past the screen's edge: the screen's own size
                {12, 8, 4.0, Arrays.asList("video", "audio"), "360x640"},
                {13, 0, 4.0, Arrays.asList("video", "audio"), "120x160"}};
        for (Object[] c : cases) {
            // the editor clears the range before it opens a tool
            EditorState.startTime = EditorState.endTime = EditorState.clipDuration = 0;
            VideoMotionSFActivity activity = Robolectric.buildActivity(VideoMotionSFActivity.class,
                    open(VideoMotionSFActivity.class, video, (Integer) c[0])).setup().get();
            HorizontalListView options = (HorizontalListView) activity.findViewById(R.id.hlist_motion);
            tap(options, (Integer) c[1]);
            File out = done(activity);
            assertTrue(out.getName(), out.getName().matches("(Fast|Slow|Resize|Rotate)_clip_\\d\\d-\\d\\d_\\d\\d-\\w{3}\\.mp4"));
            assertEquals(TestMedia.storage("VideoDirector/Videos"), out.getParentFile());
            assertEquals((Double) c[2], TestMedia.duration(out), 0.4);
            assertEquals(c[3], TestMedia.streams(out));
            assertEquals(c[4], TestMedia.size(out));
        }
    }

    @Test
    public void aVideoOfOddSizeEndsEachSpeedAndRotationWithAnError() throws Exception {
        TestMedia.grantStorage();
        File odd = TestMedia.makeOddVideo(TestMedia.storage("DCIM/Camera"));
        // the wheel at "2x Fast", then Fast, Slow and Rotate: the H.264 encoder refuses 161x121
        int[] positions = {0, 2, 3, 13};
        for (int position : positions) {
            EditorState.startTime = EditorState.endTime = EditorState.clipDuration = 0;
            Class<?> screen = position == 0 ? VideoMotionActivity.class : VideoMotionSFActivity.class;
            android.app.Activity activity = Robolectric.buildActivity((Class<? extends android.app.Activity>) screen,
                    open(screen, odd, position)).setup().get();
            if (position == 0) {
                turn((TextWheelPicker) activity.findViewById(R.id.text_wheel_picker), 2);
            }
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.done));
            TestMedia.finishTasks();
            assertEquals(activity.getString(R.string.error_something_goes_wrong), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }
}
