/*
 * Drives AddMusicActivity under Robolectric against real ffmpeg and ffprobe runs. It makes a 4 s
 * video and a 6 s AAC tone on test storage and serves the tone through a content provider
 * registered under test.audio. ShadowMediaPlayer is given the tone's 6000 ms length. The helpers
 * reach the activity's private player, the play button's drawable and the picker result through
 * reflection and shadows. The one test runs done with no audio, a trimmed range, a remove and
 * re-pick, then a WAV source that must fail. Each done deletes its output, so the next call again
 * finds exactly one file.
 */
package com.dream.photovideoeditor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.EditorState;
import com.dream.photovideoeditor.VideoEditor.Activity.AddMusicActivity;
import com.dream.photovideoeditor.VideoEditor.Activity.SavedItemActivity;
import com.dream.photovideoeditor.VideoEditor.Activity.VideoEditorActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Add music: an audio file picked through the system picker, played, trimmed and put on a 4 s
 * video.
 */
@RunWith(RobolectricTestRunner.class)
public class AddMusicTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean playing(AddMusicActivity activity) throws Exception {
        // The field is found by its private name, so renaming it in the activity makes this throw
        // NoSuchFieldException.
        Field player = AddMusicActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        return ((MediaPlayer) player.get(activity)).isPlaying();
    }

    private static int background(AddMusicActivity activity) {
        // getCreatedFromResId gives the resource id the background drawable was loaded from, so it
        // can be compared with R.drawable ids.
        return shadowOf(activity.findViewById(R.id.btnAudioPlay).getBackground()).getCreatedFromResId();
    }

    /** Clicks add and answers the picker with the audio's content Uri. */
    private static void pick(AddMusicActivity activity) {
        activity.findViewById(R.id.btnAddAudioPlayer).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // receiveResult answers the started picker intent, so the activity gets the result with
        // the request code it used.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.audio/media/1")));
        // Runs the work posted to the main looper by the result, such as preparing the player,
        // before anything is asserted.
        shadowOf(getMainLooper()).idle();
    }

    /** Presses done, lets ffmpeg run, and returns the duration of the output's audio stream. */
    private static double done(AddMusicActivity activity) throws Exception {
        List<String> shown = TestMedia.pressDone(activity);
        // Some progress message shown during the run must report at least 90 percent.
        assertTrue(shown.toString(), TestMedia.percent(shown) >= 90);
        List<File> out = TestMedia.outputs("VideoDirector/Videos", "Music_clip_");
        assertEquals(1, out.size());
        File music = out.get(0);
        assertEquals(Arrays.asList("video", "audio"), TestMedia.streams(music));
        // The output lasts the video's 4 s even when the audio is longer.
        assertEquals(4, TestMedia.duration(music), 0.1);
        assertEquals(SavedItemActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        String audio = TestMedia.run("ffprobe", "-v", "error", "-select_streams", "a:0",
                "-show_entries", "stream=duration", "-of", "csv=p=0", music.getAbsolutePath());
        // Deleting the output keeps the one-file check true for the next call.
        music.delete();
        // ffprobe prints a bare number, for example 2.000000 followed by a newline, which trim and
        // parseDouble turn into 2.0.
        return Double.parseDouble(audio.trim());
    }

    @Test
    public void picksPlaysTrimsAndPutsTheAudioOnTheVideo() throws Exception {
        TestMedia.grantStorage();
        File video = TestMedia.makeVideo(TestMedia.storage("DCIM/Camera"), "clip.mp4", 4, 160, 120);
        // Set to the measured length of the 4 s clip before the activity is built.
        VideoEditorActivity.duration = (float) TestMedia.duration(video);
        File audio = new File(TestMedia.storage("Music"), "tone.m4a");
        TestMedia.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=660:duration=6",
                "-c:a", "aac", audio.getAbsolutePath());
        TestMedia.DataProvider.path = audio.getAbsolutePath();
        Robolectric.setupContentProvider(TestMedia.DataProvider.class, "test.audio");
        // MediaInfo(6000, 0) gives a 6000 ms duration with no preparation delay, keyed by the
        // file's path. That length is what shows as 00:06 below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(audio.getAbsolutePath())), new ShadowMediaPlayer.MediaInfo(6000, 0));
        AddMusicActivity activity = Robolectric.buildActivity(AddMusicActivity.class,
                new Intent().putExtra("videofilename", video.getAbsolutePath())).setup().get();

        // Done before any pick must only show the select-audio toast.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        assertEquals(activity.getString(R.string.toast_first_select_audio), ShadowToast.getTextOfLatestToast());

        pick(activity);
        assertEquals("tone.m4a", text(activity, R.id.txtAudioPath));
        assertEquals("00:06", text(activity, R.id.txtRangeEnd));
        assertTrue(playing(activity));
        assertEquals(R.drawable.ic_pause, background(activity));
        View play = activity.findViewById(R.id.btnAudioPlay);
        play.performClick();
        assertFalse(playing(activity));
        assertEquals(R.drawable.ic_play, background(activity));
        play.performClick();
        assertTrue(playing(activity));
        assertEquals(R.drawable.ic_pause, background(activity));

        // The seek bar is the first child of the range layout. On 6 s audio, dragging the thumbs
        // to one and two thirds picks about 2 s to 4 s.
        View bar = ((ViewGroup) activity.findViewById(R.id.layoutRangeSeekbar)).getChildAt(0);
        TestMedia.drag(bar, 0, 1 / 3f);
        TestMedia.drag(bar, 1, 2 / 3f);
        assertNotEquals("00:00", text(activity, R.id.txtRangeStart));
        assertNotEquals("00:06", text(activity, R.id.txtRangeEnd));
        // The output's audio must match EditorState.audioLength within 0.1 s, about 2 s for the
        // range above.
        assertEquals(EditorState.audioLength, done(activity), 0.1);

        activity.findViewById(R.id.btnRemoveAudio).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnAddAudioPlayer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llAudioPlayPart).getVisibility());
        // a new pick takes the whole new audio (cut to the video's 4 s), not the last range
        pick(activity);
        // The whole 6 s tone is cut to the video's 4 s.
        assertEquals(4, done(activity), 0.1);

        // WAV sound, which can't be copied into an MP4: an error, and the saved list stays shut
        File wav = new File(TestMedia.storage("Music"), "tone.wav");
        TestMedia.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=660:duration=6",
                wav.getAbsolutePath());
        TestMedia.DataProvider.path = wav.getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(wav.getAbsolutePath())), new ShadowMediaPlayer.MediaInfo(6000, 0));
        // Removing first brings back the add button that pick clicks.
        activity.findViewById(R.id.btnRemoveAudio).performClick();
        pick(activity);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        // Lets the background task finish, so its toast and any started activity can be checked.
        TestMedia.finishTasks();
        assertEquals(activity.getString(R.string.error_something_goes_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
