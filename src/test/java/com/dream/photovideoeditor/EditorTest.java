/*
 * Robolectric tests drive VideoEditorActivity and MergeVideoActivity through their views, as a
 * user would. Each test first writes real video files with TestMedia, then opens a screen with the
 * file's path in the "videofilename" extra. The helpers follow one sequence: tool taps a cell of
 * the editor's grid, choose picks an entry in the dialog that tap opened and presses its button,
 * and TestMedia.finishTasks waits for the background job. Results are read from the output
 * folders, the latest toast and the next activity the screen started. Several tests then repeat
 * the job on an odd-sized video to reach the error path.
 */
package com.dream.photovideoeditor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.EditorState;
import com.dream.photovideoeditor.VideoEditor.Activity.MergeVideoActivity;
import com.dream.photovideoeditor.VideoEditor.Activity.ShareVideoActvity;
import com.dream.photovideoeditor.VideoEditor.Activity.VideoEditorActivity;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The editor hub's preview, its own jobs (convert, snapshot, split) and the merge screen. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * Retargets the intent's component to the given screen, so a bare intent or one captured from
     * another screen's start both work. setup runs create, start and resume, and the looper idle
     * runs posted work before the test reads any view.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Passes the absolute path, because the screen opens the file from the string extra alone.
     */
    private static VideoEditorActivity editor(File video) {
        return start(VideoEditorActivity.class, new Intent().putExtra("videofilename", video.getAbsolutePath()));
    }

    /** Taps a tool of the editor's grid. */
    private static void tool(Activity editor, int position) {
        // Clicks with the grid's laid-out child at that index and passes the position as both
        // position and id. Idling afterwards lets the dialog or the next screen that the tool
        // opens appear before the caller continues.
        GridView grid = editor.findViewById(R.id.grid_menu);
        grid.performItemClick(grid.getChildAt(position), position, position);
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the item of the latest dialog's horizontal list, then its button. */
    private static void choose(int list, int item, int button) {
        // Reads the most recently shown dialog, so it must follow the tool tap that opened it.
        // Both the list and the button are looked up by id inside that dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(list)).getChildAt(item).performClick();
        dialog.findViewById(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Grants storage before writing, then makes a 160 by 120 clip of the given length in the
     * camera folder, where the screens look for input.
     */
    private static File video(String name, int seconds) throws Exception {
        TestMedia.grantStorage();
        return TestMedia.makeVideo(TestMedia.storage("DCIM/Camera"), name, seconds, 160, 120);
    }

    /**
     * The length label shows minutes and seconds, so a 3 s clip reads "00:03". The play button
     * hides while playing and shows again on pause.
     */
    @Test
    public void editorShowsLengthAndPlaysAndPausesAndStopsUpdatingWhenClosed() throws Exception {
        File video = video("clip.mp4", 3);
        // Built through a controller rather than start, so the test can later drive the lifecycle
        // down to destroy.
        ActivityController<VideoEditorActivity> controller = Robolectric.buildActivity(VideoEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoEditorActivity.class)
                        .putExtra("videofilename", video.getAbsolutePath())).setup();
        VideoEditorActivity editor = controller.get();
        assertEquals("00:03", ((TextView) editor.findViewById(R.id.txtDuration)).getText().toString());
        VideoView player = editor.findViewById(R.id.ivPreview);
        View play = editor.findViewById(R.id.btnPlay);
        play.performClick();
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, play.getVisibility());
        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());

        // played, then closed: the seek bar's updater stops with the screen
        play.performClick();
        // Playback is running when the screen is torn down, so any periodic seek-bar update would
        // still be scheduled.
        controller.pause().stop().destroy();
        TextView time = editor.findViewById(R.id.txtTime);
        // A marker text survives a full second of looper time only if no update posted after
        // destroy rewrites the time label.
        time.setText("closed");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("closed", time.getText().toString());
    }

    /**
     * Tool 5 opens the format dialog. On this mp4 input, entry 1 ends in the format error toast,
     * while entry 2 writes an mkv.
     */
    @Test
    public void convertWritesMkvAndRefusesTheVideosOwnFormat() throws Exception {
        VideoEditorActivity editor = editor(video("clip.mp4", 2));
        tool(editor, 5);
        choose(R.id.hlist_convert, 1, R.id.btnDone);
        assertEquals(editor.getString(R.string.error_dia_format), ShadowToast.getTextOfLatestToast());

        tool(editor, 5);
        choose(R.id.hlist_convert, 2, R.id.btnDone);
        // The converted file is named with the "Format_" prefix and the source's base name, and
        // exactly one such file is expected.
        TestMedia.finishTasks();
        List<File> out = TestMedia.outputs("VideoDirector/Videos", "Format_clip_");
        assertEquals(1, out.size());
        assertTrue(out.get(0).getName().endsWith(".mkv"));
        // The conversion must keep the 2 s length to within 0.2 s.
        assertEquals(2, TestMedia.duration(out.get(0)), 0.2);
        assertEquals(ShareVideoActvity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // a video of odd size, which the H.264 encoder refuses: an error, no share screen
        editor = editor(TestMedia.makeOddVideo(TestMedia.storage("DCIM/Camera")));
        tool(editor, 5);
        choose(R.id.hlist_convert, 2, R.id.btnDone);
        TestMedia.finishTasks();
        assertEquals(editor.getString(R.string.error_something_goes_wrong), ShadowToast.getTextOfLatestToast());
        // On failure the screen shows the error toast and never opens the share screen.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    /**
     * A fixed 360 by 640 dp screen with native graphics gives real layout sizes. This lets the
     * test check that the last format, at index 3, is not clipped at the edge of the horizontal
     * list.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void convertToVobTheLastFormatShownWhole() throws Exception {
        VideoEditorActivity editor = editor(video("clip.mp4", 2));
        tool(editor, 5);
        View vob = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.hlist_convert)).getChildAt(3);
        Rect shown = new Rect();
        assertTrue(vob.getGlobalVisibleRect(shown));
        // getGlobalVisibleRect returns true as soon as any part of the view is visible. Comparing
        // widths is what proves the whole entry is on screen.
        assertEquals(vob.getWidth(), shown.width());
        choose(R.id.hlist_convert, 3, R.id.btnDone);
        TestMedia.finishTasks();
        List<File> out = TestMedia.outputs("VideoDirector/Videos", "Format_clip_");
        assertEquals(1, out.size());
        assertTrue(out.get(0).getName().endsWith(".vob"));
    }

    @Test
    public void snapshotSavesJpegOfTheFrame() throws Exception {
        VideoEditorActivity editor = editor(video("clip.mp4", 2));
        // The shutter sound plays from the raw resource.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Tool 6 takes the snapshot. No background task is awaited, so the image must already
        // exist once the tap and the looper idle finish.
        tool(editor, 6);
        List<File> out = TestMedia.outputs("VideoDirector/Images", "SnapShot_");
        assertEquals(1, out.size());
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(out.get(0))) {
            in.read(head);
        }
        // FF D8 is the JPEG start-of-image marker, so the saved file starts as a JPEG.
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
    }

    @Test
    public void splitMakesTheChosenNumberOfPartsRunAfterRunOnOneVideo() throws Exception {
        // Tool 8 opens the split dialog, and list entry parts - 2 selects the count: entry 0 means
        // two parts. Part i is written to EditorState.outputPath formatted with i, from 0 to parts
        // - 1.
        VideoEditorActivity editor = editor(video("clip.mp4", 6));
        // 6 s in 2, 3, then 4 parts within one minute: each run replaces the parts of the one
        // before; parts of 1.5 s end at the keyframes after 1.5, 3 and 4.5 s
        for (int parts = 2; parts <= 4; parts++) {
            tool(editor, 8);
            choose(R.id.hlist_split, parts - 2, R.id.btnokk2);
            TestMedia.finishTasks();
            double total = 0;
            for (int i = 0; i < parts; i++) {
                double length = TestMedia.duration(new File(String.format(EditorState.outputPath, i)));
                // For two and three parts, each piece is checked against 6 / parts: 3 s and 2 s.
                // Four parts cut at keyframes give uneven pieces, so only their sum is checked.
                if (parts < 4) {
                    assertEquals(6.0 / parts, length, 0.1);
                }
                total += length;
            }
            assertEquals(6, total, 0.2);
            // No file beyond the chosen count may exist. For example, after the three-part run,
            // index 3 must be absent.
            assertFalse(new File(String.format(EditorState.outputPath, parts)).exists());
        }

        // parts of a video whose PCM sound an MP4 can't hold, copied as it is: an error
        File pcm = new File(TestMedia.storage("DCIM/Camera"), "pcm.mkv");
        // Builds a 2 s mkv with H.264 video and 16-bit PCM sound from ffmpeg's generated test
        // sources.
        TestMedia.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25",
                "-f", "lavfi", "-i", "sine", "-t", "2", "-c:v", "libx264", "-c:a", "pcm_s16le", pcm.getAbsolutePath());
        TestMedia.register(pcm);
        editor = editor(pcm);
        tool(editor, 8);
        choose(R.id.hlist_split, 0, R.id.btnokk2);
        TestMedia.finishTasks();
        // Splitting this file fails inside ffmpeg, and the only visible result is the generic
        // error toast.
        assertEquals(editor.getString(R.string.error_something_goes_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mergeJoinsThePickedVideoAfterTheFirstAtTheFirstsSize() throws Exception {
        // The first video is 160 by 120 in the Edit folder. The picked one is 320 by 240 in the
        // camera folder, so the merge must rescale one of them.
        File first = TestMedia.makeVideo(TestMedia.storage("Edit"), "first.mp4", 2, 160, 120);
        TestMedia.grantStorage();
        File picked = TestMedia.makeVideo(TestMedia.storage("DCIM/Camera"), "picked.mp4", 3, 320, 240);
        VideoEditorActivity editor = editor(first);
        // Tool 11 starts the merge screen. That screen is then built from the intent the editor
        // started.
        tool(editor, 11);
        MergeVideoActivity merge = start(MergeVideoActivity.class, shadowOf(editor).getNextStartedActivity());

        // Done with nothing picked only shows a toast asking for a video.
        merge.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        assertEquals(merge.getString(R.string.toast_select_video), ShadowToast.getTextOfLatestToast());

        GridView grid = merge.findViewById(R.id.grid_video);
        // The grid's first entry is the picked camera video. Selecting it enables the merge on
        // Done.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        merge.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        TestMedia.finishTasks();
        List<File> out = TestMedia.outputs("VideoDirector/Videos", "Merge_first_");
        assertEquals(1, out.size());
        // The joined length is the sum of both inputs: 2 s plus 3 s gives about 5 s, within 0.2 s.
        assertEquals(TestMedia.duration(first) + TestMedia.duration(picked), TestMedia.duration(out.get(0)), 0.2);
        // frameSizes returns the set of size entries found in the frames. A set holding only 160
        // and 120 means every frame, including those of the 320 by 240 input, took the first
        // video's size.
        assertEquals(new HashSet<String>(Arrays.asList("width=160", "height=120")), TestMedia.frameSizes(out.get(0)));
        assertEquals(ShareVideoActvity.class.getName(), shadowOf(merge).getNextStartedActivity().getComponent().getClassName());

        // a first video of odd size, which the H.264 encoder refuses: an error, no share screen
        editor = editor(TestMedia.makeOddVideo(TestMedia.storage("Edit")));
        tool(editor, 11);
        merge = start(MergeVideoActivity.class, shadowOf(editor).getNextStartedActivity());
        grid = merge.findViewById(R.id.grid_video);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        merge.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        TestMedia.finishTasks();
        assertEquals(merge.getString(R.string.error_something_goes_wrong), ShadowToast.getTextOfLatestToast());
        // The failed merge starts no share screen.
        assertNull(shadowOf(merge).getNextStartedActivity());
    }

    @Test
    public void refusedStorageShowsThePermissionSnackbar() throws Exception {
        // The path names no real file, because this test only checks the permission result.
        VideoEditorActivity editor = start(VideoEditorActivity.class, new Intent().putExtra("videofilename", "/none.mp4"));
        // Request code 201 with both storage permissions denied brings up the permission snackbar.
        editor.onRequestPermissionsResult(201, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        assertEquals("Allow Permission First !", ((TextView) editor.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void videoSharedFromAnotherAppOpensInTheEditor() throws Exception {
        // DataProvider answers the content Uri query with this static path. The editor must
        // resolve the shared Uri to that file.
        TestMedia.DataProvider.path = video("shared.mp4", 2).getAbsolutePath();
        Robolectric.setupContentProvider(TestMedia.DataProvider.class, "other.app.videos");
        VideoEditorActivity editor = start(VideoEditorActivity.class, new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://other.app.videos/video/7")));
        // Tool 0 starts another screen, and its "videofilename" extra carries the path the editor
        // resolved.
        tool(editor, 0);
        assertEquals(TestMedia.DataProvider.path, shadowOf(editor).getNextStartedActivity().getStringExtra("videofilename"));

        // a provider that answers without a path: the Uri's own path is used
        TestMedia.DataProvider.path = null;
        editor = start(VideoEditorActivity.class, new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://other.app.videos/video/8")));
        tool(editor, 0);
        // With no path in the provider's answer, the Uri's own path "/video/8" becomes the file
        // name.
        assertEquals("/video/8", shadowOf(editor).getNextStartedActivity().getStringExtra("videofilename"));
    }
}
