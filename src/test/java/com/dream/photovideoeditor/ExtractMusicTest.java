/*
 * Robolectric tests open ExtractMusicActivity the way the gallery does: with a video path and a
 * "position" extra that picks the job. Positions 0, 1, 4, 7 and 15 give sound extraction, trim,
 * reverse, mute and GIF. open records the video and its measured length in fields that the
 * assertions compare against, and sets the static VideoEditorActivity.duration before the screen
 * is built. done presses the done menu item, waits for ffmpeg through TestMedia.finishTasks and
 * returns the single output file. The failure test resets the static EditorState range between
 * cases so each one starts untouched.
 */
package com.dream.photovideoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.EditorState;
import com.dream.photovideoeditor.VideoEditor.Activity.ExtractMusicActivity;
import com.dream.photovideoeditor.VideoEditor.Activity.SavedItemActivity;
import com.dream.photovideoeditor.VideoEditor.Activity.ShareVideoActvity;
import com.dream.photovideoeditor.VideoEditor.Activity.VideoEditorActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * The five jobs of ExtractMusicActivity on a 3.52 s video, each over the range of its timeline,
 * which spans the video's exact length.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtractMusicTest {
    /**
     * The file opened last and its probed length in seconds. Set only by open, and read by the
     * assertions afterwards.
     */
    private File video;
    private double length;

    /** Opens the screen for the operation as the gallery does. */
    private ExtractMusicActivity open(int position) throws Exception {
        TestMedia.grantStorage();
        // A 3.52 s clip, so a full-range result and a cut of it can be told apart by length.
        return open(position, TestMedia.makeVideo(TestMedia.storage("DCIM/Camera"), "clip.mp4", 3.52, 160, 120));
    }

    private ExtractMusicActivity open(int position, File video) throws Exception {
        this.video = video;
        length = TestMedia.duration(video);
        // The static length is set before setup, so the screen's timeline reads the probed length
        // rather than a value left over from another test.
        VideoEditorActivity.duration = (float) length;
        Intent intent = new Intent().putExtra("videofilename", video.getAbsolutePath()).putExtra("position", position);
        return Robolectric.buildActivity(ExtractMusicActivity.class, intent).setup().get();
    }

    /** Presses done, lets ffmpeg run, and returns the one file the job wrote. */
    private File done(ExtractMusicActivity activity, String folder, String prefix) throws Exception {
        // Exactly one file with the prefix must appear, so a job that writes nothing or writes
        // twice fails here.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        TestMedia.finishTasks();
        List<File> out = TestMedia.outputs(folder, prefix);
        assertEquals(1, out.size());
        return out.get(0);
    }

    private static void assertStarted(ExtractMusicActivity activity, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void extractMp3WritesTheAudioAsMp3ShowingProgressAndOpensSavedAudios() throws Exception {
        ExtractMusicActivity activity = open(0);
        // pressDone returns the progress texts shown during the job. TestMedia.percent of them
        // must reach at least 90, so the progress display follows the job nearly to its end.
        List<String> shown = TestMedia.pressDone(activity);
        assertTrue(shown.toString(), TestMedia.percent(shown) >= 90);
        List<File> out = TestMedia.outputs("VideoDirector/Audios", "clip_");
        assertEquals(1, out.size());
        File mp3 = out.get(0);
        assertTrue(mp3.getName().endsWith(".mp3"));
        // ffprobe prints only the stream's codec name, so the file must really be MP3-encoded and
        // not just named .mp3.
        assertEquals("mp3", TestMedia.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name",
                "-of", "csv=p=0", mp3.getAbsolutePath()).trim());
        assertEquals(length, TestMedia.duration(mp3), 0.1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavedItemActivity.class.getName(), next.getComponent().getClassName());
        // Saved sound files open the saved list with the "Value" extra set to 1.
        assertEquals(1, next.getIntExtra("Value", 0));
    }

    @Test
    public void whereFfmpegFailsAnErrorShowsAndNoResultOpens() throws Exception {
        TestMedia.grantStorage();
        File folder = TestMedia.storage("DCIM/Camera");
        // sound extracted from a video without sound; a cut of a video whose PCM sound an MP4
        // can't hold, copied as it is
        File silent = new File(folder, "silent.mp4");
        // Made without a sound stream, so extraction at position 0 has nothing to take.
        TestMedia.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25",
                "-t", "2", "-c:v", "libx264", silent.getAbsolutePath());
        File pcm = new File(folder, "pcm.mkv");
        TestMedia.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25",
                "-f", "lavfi", "-i", "sine", "-t", "2", "-c:v", "libx264", "-c:a", "pcm_s16le", pcm.getAbsolutePath());
        // the reverse of a video of odd size, which the H.264 encoder refuses
        Object[][] cases = {{0, silent}, {1, pcm}, {4, TestMedia.makeOddVideo(folder)}};
        for (Object[] c : cases) {
            TestMedia.register((File) c[1]);
            // Clears the static range and clip length so each case starts from the full range, not
            // the one left by the case before.
            EditorState.startTime = EditorState.endTime = EditorState.clipDuration = 0;
            ExtractMusicActivity activity = open((Integer) c[0], (File) c[1]);
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.done));
            TestMedia.finishTasks();
            assertEquals(activity.getString(R.string.error_something_goes_wrong), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void trimCutsTheRangeDraggedOnTheTimeline() throws Exception {
        ExtractMusicActivity activity = open(1);
        // the range bar is the timeline's first child: drag its start thumb a third along, and
        // its end thumb to the middle and back to the end
        View bar = ((ViewGroup) activity.findViewById(R.id.timeLine)).getChildAt(0);
        TestMedia.drag(bar, 0, 1 / 3f);
        TestMedia.drag(bar, 1, 1 / 2f, 1);
        float start = EditorState.startTime;
        // A third of 3.52 s is about 1.17 s, so a start above 0.5 s shows the drag moved it.
        assertTrue(start > 0.5);
        assertEquals(length, EditorState.endTime, 0.001);
        File cut = done(activity, "VideoDirector/Videos", "Trim_clip_");
        // The cut runs from the dragged start to the end, for a length of length - start to within
        // 0.1 s.
        assertEquals(length - start, TestMedia.duration(cut), 0.1);
        assertStarted(activity, ShareVideoActvity.class);
    }

    @Test
    public void reverseOfTheUntouchedRangeIsTheWholeVideoFromItsLastFrame() throws Exception {
        ExtractMusicActivity activity = open(4);
        File reversed = done(activity, "VideoDirector/Videos", "Reverse_clip_");
        // With the range untouched, the reversed video keeps the whole 3.52 s.
        assertEquals(3.52, TestMedia.duration(reversed), 0.05);
        Bitmap first = TestMedia.frameAt(reversed, 0);
        // The first reversed frame must match the source at 3.48 s, within its last 0.04 s, and
        // differ from the frame at 3 s. This shows the output starts at the source's final frame.
        assertTrue(difference(first, TestMedia.frameAt(video, 3.48)) < 5);
        assertTrue(difference(first, TestMedia.frameAt(video, 3)) > 5);
        assertStarted(activity, ShareVideoActvity.class);
    }

    /** Mean absolute difference of the red, green and blue values of two frames. */
    private static double difference(Bitmap a, Bitmap b) {
        long sum = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                int p = a.getPixel(x, y);
                int q = b.getPixel(x, y);
                for (int shift = 0; shift < 24; shift += 8) {
                    sum += Math.abs((p >> shift & 0xff) - (q >> shift & 0xff));
                }
            }
        }
        return sum / (3.0 * a.getWidth() * a.getHeight());
    }

    @Test
    public void muteDropsTheAudio() throws Exception {
        ExtractMusicActivity activity = open(7);
        File muted = done(activity, "VideoDirector/Videos", "Mute_clip_");
        // Only a video stream remains in the muted file.
        assertEquals(Arrays.asList("video"), TestMedia.streams(muted));
        assertStarted(activity, ShareVideoActvity.class);
    }

    @Test
    public void gifConvertsTheRangeAndRemovesTheTempFolder() throws Exception {
        ExtractMusicActivity activity = open(15);
        // GIF output is named with "GIF_" alone, without the source's name.
        File gif = done(activity, "VideoDirector/Videos", "GIF_");
        assertEquals(length, TestMedia.duration(gif), 0.2);
        // The job's temporary folder under VideoDirector must be gone once it ends.
        assertFalse(new File(TestMedia.storage("VideoDirector"), "temp").exists());
        assertStarted(activity, ShareVideoActvity.class);
    }
}
