/*
 * Drives the text, emoji, snap text and sticker screens with a real ffmpeg clip and compares the
 * rendered output with the source frame by frame. A @Before method makes a three second 160x120
 * clip, registers its frame at 1 us and sets VideoEditorActivity.duration; several tests then
 * replace the clip with their own before opening a screen. Helpers share that clip: open builds a
 * screen for it, click presses a view and returns the latest dialog, pick taps an item in a
 * dialog's grid, top reads the newest view on the sticker layer, and done presses done and checks
 * the single output file. The range the screen chose is read back from the static EditorState
 * fields.
 */
package com.dream.photovideoeditor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.EditorState;
import com.StickerView;
import com.dream.photovideoeditor.VideoEditor.Activity.AddMusicActivity;
import com.dream.photovideoeditor.VideoEditor.Activity.AddStickerActivity;
import com.dream.photovideoeditor.VideoEditor.Activity.ExtractMusicActivity;
import com.dream.photovideoeditor.VideoEditor.Activity.ShareVideoActvity;
import com.dream.photovideoeditor.VideoEditor.Activity.VideoEditorActivity;
import com.dream.photovideoeditor.VideoEditor.Activity.VideoMotionActivity;
import com.dream.photovideoeditor.VideoEditor.Activity.VideoMotionSFActivity;
import com.dream.photovideoeditor.VideoEditor.Activity.WaterMarkVideoActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** Text, emoji and snap text watermarks (WaterMarkVideoActivity) and emoji stickers (AddStickerActivity). */
@RunWith(RobolectricTestRunner.class)
public class WatermarkTest {
    /**
     * The clip every screen opens; set before each test and replaced by tests that need another
     * size or folder, which must happen before open is called.
     */
    private File video;

    @Before
    public void makeVideo() throws Exception {
        TestMedia.grantStorage();
        video = TestMedia.makeVideo(TestMedia.storage("DCIM/Camera"), "clip.mp4", 3, 160, 120);
        // getFrameAtTime() without a time asks the retriever shadow for the frame at 1 us
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1, TestMedia.frameAt(video, 0));
        // the gallery sets the length before it opens a tool
        VideoEditorActivity.duration = (float) TestMedia.duration(video);
    }

    /**
     * setup() takes the screen through create, start and resume; the idle afterwards runs what it
     * posted, so callers read settled views.
     */
    private <T extends Activity> T open(Class<T> screen, int position) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.dream.photovideoeditor", screen.getName())
                .putExtra("videofilename", video.getAbsolutePath()).putExtra("position", position);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * If the click shows no dialog, this returns whatever dialog was shown last, or null, so
     * callers use it only for controls that open one.
     */
    private static Dialog click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Idling first lets the dialog's grid lay out its children; the child index equals the adapter
     * position only while the grid is scrolled to its top.
     */
    private static void pick(Dialog dialog, int gridId, int position) {
        shadowOf(getMainLooper()).idle();
        AdapterView<?> grid = (AdapterView<?>) dialog.findViewById(gridId);
        grid.performItemClick(grid.getChildAt(position), position, position);
        shadowOf(getMainLooper()).idle();
    }

    /** The newest view on the sticker frame. */
    private static View top(Activity activity) {
        // Views added to the layer go after the existing ones, so the last child is the one added
        // most recently.
        RelativeLayout frame = (RelativeLayout) activity.findViewById(R.id.frm_sticker);
        return frame.getChildAt(frame.getChildCount() - 1);
    }

    /**
     * Menu done; checks that progress shows and the output is the chosen range with sound, and
     * returns its frame at 1 s.
     */
    private Bitmap done(Activity activity, String prefix) throws Exception {
        List<String> shown = TestMedia.pressDone(activity);
        assertTrue(shown.toString(), TestMedia.percent(shown) >= 90);
        assertEquals(ShareVideoActvity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Both clips are named clip.*, so the prefix plus "clip_" picks this screen's output;
        // exactly one must match.
        List<File> out = TestMedia.outputs("VideoDirector/Videos", prefix + "clip_");
        assertEquals(1, out.size());
        // The output must last as long as EditorState.clipDuration, the range the screen recorded,
        // and keep the input's frame size.
        assertEquals(EditorState.clipDuration, TestMedia.duration(out.get(0)), 0.2);
        assertEquals(TestMedia.size(video), TestMedia.size(out.get(0)));
        // Two streams, the video and its sound.
        assertEquals(2, TestMedia.streams(out.get(0)).size());
        return TestMedia.frameAt(out.get(0), 1);
    }

    /** How many pixels of the box differ clearly between the two frames. */
    private static int changed(Bitmap a, Bitmap b, int x0, int y0, int x1, int y1) {
        // Counts over the half-open box x0..x1-1 by y0..y1-1.
        int count = 0;
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                // A pixel counts only when the three channel differences sum past 90: white over
                // pure red gives 0 + 255 + 255 = 510, while a drift of 30 on every channel gives
                // exactly 90 and is not counted.
                if (Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                        + Math.abs(Color.blue(p) - Color.blue(q)) > 90) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void typedTextIsBurntIntoTheVideoWhereItStands() throws Exception {
        WaterMarkVideoActivity activity = open(WaterMarkVideoActivity.class, 9);
        Dialog dialog = click(activity, R.id.ll_Text);
        ((EditText) dialog.findViewById(R.id.edittext)).setText("WATERMARK");
        dialog.findViewById(R.id.iv_fontstyle).performClick();
        // Font 1 and colour 3 are chosen so the text is drawn with a picked style rather than the
        // defaults.
        pick(dialog, R.id.gvfontlist, 1);
        dialog.findViewById(R.id.iv_color).performClick();
        pick(dialog, R.id.gvcolorlist, 3);
        dialog.findViewById(R.id.iv_done).performClick();
        shadowOf(getMainLooper()).idle();
        // Only after the dialog's done does the text become a sticker view on the layer.
        assertTrue(top(activity) instanceof StickerView);

        // the frame (320x200) is stretched onto 160x120: the text line runs across the middle
        Bitmap frame = done(activity, "Watermark_");
        Bitmap source = TestMedia.frameAt(video, 1);
        // The band rows 50-70 over columns 20-140 hold 2400 pixels, of which more than 100 must
        // change, while the top 40 rows (6400 pixels) must change in fewer than 20.
        assertTrue(changed(frame, source, 20, 50, 140, 70) > 100);
        assertTrue(changed(frame, source, 0, 0, 160, 40) < 20);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void emojiStickerDraggedAsideLandsThereInTheVideo() throws Exception {
        AddStickerActivity activity = open(AddStickerActivity.class, 10);
        Dialog dialog = click(activity, R.id.btnadd);
        pick(dialog, R.id.gridSmiley, 4);
        View sticker = top(activity);
        assertTrue(sticker instanceof StickerView);
        // a 48 px square centred on the 320x200 frame, dragged 100 right and 50 down
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 100, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 210, 125, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 260, 150, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 260, 150, 0));

        Bitmap frame = done(activity, "Emoji_");
        Bitmap source = TestMedia.frameAt(video, 1);
        // With x scaled by 160/320 = 0.5 and y by 120/200 = 0.6, the new centre (260,150) lands at
        // (130,90) inside this 16x20 box, and the old centre (160,100) at (80,60) inside the box
        // that must stay unchanged.
        assertTrue(changed(frame, source, 122, 80, 138, 100) > 200);
        assertTrue(changed(frame, source, 70, 50, 90, 70) < 20);
    }

    /** The view's left, top, right and bottom in the window. */
    private static List<Integer> bounds(View view) {
        int[] at = new int[2];
        // The window position gives the top-left corner; adding the laid-out width and height
        // gives the right and bottom edges.
        view.getLocationInWindow(at);
        return Arrays.asList(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /**
     * Fails where a shown view lies outside the box, or a shown control is cut shorter than it
     * wants to be; the items of a list may scroll beyond it.
     */
    private static void assertInside(List<Integer> box, View view) {
        // A hidden view is skipped together with everything under it.
        if (!view.isShown()) {
            return;
        }
        List<Integer> b = bounds(view);
        assertTrue(view + " " + b + " outside " + box, b.get(0) >= box.get(0) && b.get(1) >= box.get(1)
                && b.get(2) <= box.get(2) && b.get(3) <= box.get(3));
        if (!(view instanceof ViewGroup)) {
            int height = view.getHeight();
            // Measuring at the laid-out width with an unspecified height yields the height the
            // view wants; more than it was given means its content is cut.
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY), 0);
            assertTrue(view + " cut to " + height, view.getMeasuredHeight() <= height);
        } else if (!(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertInside(box, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void everyToolScreenKeepsItsControlsInTheWindowWithAFullHdVideo() throws Exception {
        // A one second 1920x1080 clip on a 360x640 dp screen at xxhdpi, so a large frame must
        // still leave room for each screen's controls.
        video = TestMedia.makeVideo(TestMedia.storage("DCIM/Camera"), "phone.mp4", 1, 1920, 1080);
        Class<?>[] screens = {ExtractMusicActivity.class, VideoMotionActivity.class, VideoMotionSFActivity.class,
                AddMusicActivity.class, WaterMarkVideoActivity.class, AddStickerActivity.class};
        int[] positions = {1, 0, 12, 14, 9, 10};
        for (int i = 0; i < screens.length; i++) {
            Activity activity = open((Class<? extends Activity>) screens[i], positions[i]);
            // Opening the snap background panel makes its controls visible, so they are checked
            // too.
            if (activity instanceof WaterMarkVideoActivity) {
                click(activity, R.id.ll_snapBG);
            }
            View content = activity.findViewById(android.R.id.content);
            // The content view's own bounds are the box every visible descendant must stay inside.
            assertInside(bounds(content), content);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void emojiAndSnapTextGoOnTheFrameAndSnapBackgroundRecoloursIt() throws Exception {
        video = TestMedia.makeVideo(TestMedia.storage("Movies"), "clip.mp4", 3, 320, 240);
        // The new clip's path needs its own frame at 1 us, since the one registered before the
        // test was for the earlier path.
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1, TestMedia.frameAt(video, 0));
        WaterMarkVideoActivity activity = open(WaterMarkVideoActivity.class, 9);
        // Emoji 0 is added first so the snap text ends up as the newest view on the layer.
        pick(click(activity, R.id.ll_emoji), R.id.gridSmiley, 0);
        assertTrue(top(activity) instanceof StickerView);
        Dialog dialog = click(activity, R.id.ll_snapText);
        ((EditText) dialog.findViewById(R.id.edittext)).setText("Snap");
        dialog.findViewById(R.id.iv_done).performClick();
        shadowOf(getMainLooper()).idle();
        TextView snap = (TextView) top(activity);
        assertEquals("Snap", snap.getText().toString());

        // the marks' layer lies on the timeline's frame, the snap band centred on it; a drag
        // beside the marks reaches the range bar below: its end thumb to the middle
        View frame = activity.findViewById(R.id.timeLine);
        List<Integer> layer = bounds(activity.findViewById(R.id.frm_sticker)), band = bounds(snap);
        // The sticker layer must cover exactly the timeline's frame.
        assertEquals(bounds(frame), layer);
        // Comparing sums of top and bottom compares twice each vertical centre, so a 2 px
        // tolerance is one pixel of centre offset.
        assertEquals(layer.get(1) + layer.get(3), band.get(1) + band.get(3), 2);
        // The range bar is the timeline frame's first child; its vertical middle is where the drag
        // runs.
        View bar = ((ViewGroup) frame).getChildAt(0);
        List<Integer> b = bounds(bar);
        float y = (b.get(1) + b.get(3)) / 2f;
        View window = activity.getWindow().getDecorView();
        // Sending the drag to the decor view, not the bar, checks that a touch beside the marks
        // passes through the layer to the bar: down one pixel inside its right end, then to its
        // middle.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, b.get(2) - 1, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (b.get(0) + b.get(2)) / 2f, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, (b.get(0) + b.get(2)) / 2f, y, 0));
        // The three second clip makes the expected end time about 1.5 s.
        assertEquals(VideoEditorActivity.duration / 2, EditorState.endTime, 0.2);

        click(activity, R.id.ll_snapBG);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.include_snapBg).getVisibility());
        AdapterView<?> colors = (AdapterView<?>) activity.findViewById(R.id.gv_snapcolorlist);
        // A null view is passed because only the position, 12, is needed to pick the colour.
        colors.performItemClick(null, 12, 12);
        ColorDrawable background = (ColorDrawable) snap.getBackground();
        // ORing in 0xff000000 forces full alpha, so only the colour channels are compared with the
        // adapter's item.
        assertEquals(colors.getAdapter().getItem(12), background.getColor() | 0xff000000);
        assertEquals(128, background.getAlpha());
        ((SeekBar) activity.findViewById(R.id.seekbar_snapopacity)).setProgress(200);
        assertEquals(220, background.getAlpha());

        // the band runs across the middle of the output, clear of its top
        Bitmap out = done(activity, "Watermark_");
        Bitmap source = TestMedia.frameAt(video, 1);
        // The left 40 columns of rows 110-130 of the 320x240 output (800 pixels) lie on the band,
        // and more than 400 must change; the top 60 rows must stay nearly untouched.
        assertTrue(changed(out, source, 0, 110, 40, 130) > 400);
        assertTrue(changed(out, source, 0, 0, 320, 60) < 20);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aVideoOfOddSizeEndsWithAnErrorAndNoShareScreen() throws Exception {
        video = TestMedia.makeOddVideo(TestMedia.storage("Movies"));
        // The odd clip also needs its frame registered at 1 us for the screens' preview.
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1, TestMedia.frameAt(video, 0));
        // a text watermark and an emoji sticker: the H.264 encoder refuses 161x121
        Activity[] screens = {open(WaterMarkVideoActivity.class, 9), open(AddStickerActivity.class, 10)};
        // Each screen gets one emoji so done has a mark to burn in and reaches the encoder.
        pick(click(screens[0], R.id.ll_emoji), R.id.gridSmiley, 0);
        pick(click(screens[1], R.id.btnadd), R.id.gridSmiley, 0);
        for (Activity activity : screens) {
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.done));
            // Waiting for the tasks lets the encoder's failure reach the main thread, where the
            // error toast is shown and the share screen is not opened.
            TestMedia.finishTasks();
            assertEquals(activity.getString(R.string.error_something_goes_wrong), ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void keysPressedInATextDialogReachItsField() {
        // the watermark's text dialog, and the sticker screen's own in its text mode
        Object[][] screens = {{WaterMarkVideoActivity.class, R.id.ll_Text}, {AddStickerActivity.class, R.id.btnadd}};
        for (Object[] c : screens) {
            // Both screens are opened with position 9; the second control opens the sticker
            // screen's text dialog.
            Dialog dialog = click(open((Class<? extends Activity>) c[0], 9), (Integer) c[1]);
            EditText field = (EditText) dialog.findViewById(R.id.edittext);
            // Focus and a caret at the end make the delete key remove the last letter of "Snapp".
            field.requestFocus();
            field.setText("Snapp");
            field.setSelection(field.length());
            // The key goes to the dialog, so it must pass the event on to its focused field for
            // the text to become "Snap".
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            assertEquals("Snap", field.getText().toString());
        }
    }

    @Test
    public void doneWithoutTextOrStickerIsRefused() throws Exception {
        WaterMarkVideoActivity activity = open(WaterMarkVideoActivity.class, 9);
        // The dialog's done with an empty field is refused with a toast and adds no sticker.
        click(activity, R.id.ll_Text).findViewById(R.id.iv_done).performClick();
        assertEquals("Enter Text", ShadowToast.getTextOfLatestToast());
        assertTrue(!(top(activity) instanceof StickerView));

        // With no mark on the frame, done shows the "Bitmap null" toast and opens no share screen.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        assertEquals("Bitmap null", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
