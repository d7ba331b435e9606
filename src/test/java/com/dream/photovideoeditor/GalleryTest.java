/*
 * Robolectric tests open the video gallery, the saved list and the share screen, and read what a
 * tap on a grid item starts. start retargets an intent to a screen, builds it and drains the main
 * looper. tap clicks a grid_video cell and returns the intent that screen started. The gallery's
 * "START" extra chooses the destination: "Video Editor" leads to the editor and "Extract Music" to
 * the extraction screen at position 0. The saved list is checked for newest-first order, and the
 * share screen for playing the file and sharing it through a content Uri.
 */
package com.dream.photovideoeditor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.VideoView;

import com.dream.photovideoeditor.VideoEditor.Activity.ExtractMusicActivity;
import com.dream.photovideoeditor.VideoEditor.Activity.SavedItemActivity;
import com.dream.photovideoeditor.VideoEditor.Activity.ShareVideoActvity;
import com.dream.photovideoeditor.VideoEditor.Activity.VideoEditorActivity;
import com.dream.photovideoeditor.VideoEditor.Activity.VideoGalleryActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The video gallery, the saved list and the share screen. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * setup runs create, start and resume, and the idle lets posted loading finish before the grid
     * is read.
     */
    private static Activity start(Class<? extends Activity> screen, Intent intent) {
        Activity activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Taps the item at the position of the screen's video grid. */
    private static Intent tap(Activity activity, int position) {
        // Position doubles as the id. The returned intent is the one the click started, or null if
        // none.
        GridView grid = activity.findViewById(R.id.grid_video);
        grid.performItemClick(grid.getChildAt(position), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void galleryListsCameraVideoAndOpensTheChosenTool() throws Exception {
        TestMedia.grantStorage();
        File video = TestMedia.makeVideo(TestMedia.storage("DCIM/Camera"), "clip.mp4", 3, 160, 120);

        Activity gallery = start(VideoGalleryActivity.class, new Intent().putExtra("START", "Video Editor"));
        assertEquals(1, ((GridView) gallery.findViewById(R.id.grid_video)).getCount());
        // Cleared first, so the 3 s read afterwards can only come from the tap.
        VideoEditorActivity.duration = 0;
        Intent editor = tap(gallery, 0);
        assertEquals(VideoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), editor.getStringExtra("videofilename"));
        // The tap stores the video's length, 3 s to within 0.1 s, in the editor's static field
        // before the editor starts.
        assertEquals(3f, VideoEditorActivity.duration, 0.1f);

        Intent extract = tap(start(VideoGalleryActivity.class, new Intent().putExtra("START", "Extract Music")), 0);
        assertEquals(ExtractMusicActivity.class.getName(), extract.getComponent().getClassName());
        assertEquals(0, extract.getIntExtra("position", -1));
        assertEquals(video.getAbsolutePath(), extract.getStringExtra("videofilename"));
    }

    @Test
    public void galleryWithoutVideoFoldersOpensEmpty() {
        TestMedia.grantStorage();
        // Storage is granted but no video exists, so the gallery opens with an empty grid.
        Activity gallery = start(VideoGalleryActivity.class, new Intent().putExtra("START", "Video Editor"));
        assertEquals(0, ((GridView) gallery.findViewById(R.id.grid_video)).getCount());
    }

    @Test
    public void savedVideosNewestFirstOpenOnShareScreenWhichSharesAContentUri() throws Exception {
        TestMedia.grantStorage();
        File folder = TestMedia.storage("VideoDirector/Videos");
        for (String name : new String[]{"Trim_clip_10-00_01-Jan.mp4", "Mute_clip_10-01_01-Jan.mp4", "Rotate_clip_10-02_01-Jan.mp4"}) {
            TestMedia.makeVideo(folder, name, 2, 160, 120);
        }
        // dated 2, 3 and 1 in the folder's own order: newest first is neither that order nor its reverse
        File[] listed = folder.listFiles();
        for (int i = 0; i < 3; i++) {
            // Each file gets a fixed base time plus 2, 3 or 1 minutes by listing index. The newest
            // is therefore listed[1], then listed[0], then listed[2].
            listed[i].setLastModified(1_700_000_000_000L + new int[]{2, 3, 1}[i] * 60_000L);
        }
        File video = listed[1];

        Activity saved = start(SavedItemActivity.class, new Intent());
        GridView grid = saved.findViewById(R.id.grid_video);
        // The saved grid's items are path strings, ordered by modification time, newest first.
        assertEquals(Arrays.asList(listed[1].getPath(), listed[0].getPath(), listed[2].getPath()),
                Arrays.asList(grid.getItemAtPosition(0), grid.getItemAtPosition(1), grid.getItemAtPosition(2)));
        Intent open = tap(saved, 0);
        assertEquals(ShareVideoActvity.class.getName(), open.getComponent().getClassName());

        Activity share = start(ShareVideoActvity.class, open);
        VideoView player = share.findViewById(R.id.videoShare);
        // The share screen plays the same file the saved list handed it and starts playing at
        // once.
        assertEquals(video.getAbsolutePath(), shadowOf(player).getVideoPath());
        assertTrue(player.isPlaying());

        share.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through a content Uri, not a file path, under the video/mp4 type.
        assertEquals("content", uri.getScheme());
        assertEquals("video/mp4", send.getType());
    }
}
