package com.dream.photovideoeditor;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * Test media made with this machine's ffmpeg, its facts read back with ffprobe, and the shadows
 * of the device's media framework told the real values of each input file.
 */
public final class TestMedia {
    private TestMedia() {
    }

    /** Runs a command, returns its output (stderr merged); fails on a non-zero exit. */
    public static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
        }
        if (process.waitFor() != 0) {
            throw new IOException(Arrays.toString(command) + " failed:\n" + out);
        }
        return out.toString();
    }

    /** The external storage folder of this test, created. */
    public static File storage(String relative) {
        File dir = new File(Environment.getExternalStorageDirectory(), relative);
        dir.mkdirs();
        return dir;
    }

    /**
     * A video with sound: lavfi testsrc at 25 fps with a keyframe each second, a sine tone, AAC.
     * Its duration and first frame are registered with the retriever shadow.
     */
    public static File makeVideo(File dir, String name, double seconds, int width, int height) throws Exception {
        File out = new File(dir, name);
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=25",
                "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100", "-t", String.valueOf(seconds),
                "-g", "25", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",
                "-c:a", "aac", "-shortest", out.getAbsolutePath());
        register(out);
        return out;
    }

    /**
     * A two second MPEG-4 video of odd size, 161x121, which the H.264 encoder refuses; registered
     * with the retriever shadow.
     */
    public static File makeOddVideo(File dir) throws Exception {
        File out = new File(dir, "odd.avi");
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=161x121:rate=25",
                "-f", "lavfi", "-i", "sine", "-t", "2", "-c:v", "mpeg4", out.getAbsolutePath());
        register(out);
        return out;
    }

    /** Tells the retriever shadow the file's real duration, size and first frame. */
    public static void register(File file) throws Exception {
        String path = file.getAbsolutePath();
        Context context = RuntimeEnvironment.getApplication();
        String durationMs = String.valueOf(Math.round(duration(file) * 1000));
        Bitmap frame = frameAt(file, 0);
        for (DataSource source : Arrays.asList(DataSource.toDataSource(path),
                DataSource.toDataSource(context, Uri.parse(path)))) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(frame.getWidth()));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(frame.getHeight()));
        }
        ShadowMediaMetadataRetriever.addFrame(path, 0, frame);
        ShadowMediaMetadataRetriever.addFrame(context, Uri.parse(path), 0, frame);
    }

    /** The frame of the file at the given second, decoded from a PNG that ffmpeg writes. */
    public static Bitmap frameAt(File file, double seconds) throws Exception {
        File png = File.createTempFile("frame", ".png");
        run("ffmpeg", "-y", "-loglevel", "error", "-ss", String.valueOf(seconds), "-i", file.getAbsolutePath(),
                "-frames:v", "1", png.getAbsolutePath());
        Bitmap bitmap = BitmapFactory.decodeFile(png.getAbsolutePath());
        png.delete();
        return bitmap;
    }

    /** The container duration in seconds. */
    public static double duration(File file) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getAbsolutePath()).trim());
    }

    /** The codec types of the file's streams, such as [video, audio]. */
    public static List<String> streams(File file) throws Exception {
        List<String> types = new ArrayList<String>();
        for (String line : run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", file.getAbsolutePath()).split("\n")) {
            if (!line.trim().isEmpty()) {
                types.add(line.trim());
            }
        }
        return types;
    }

    /** Width x height of the first video stream, such as "160x120". */
    public static String size(File file) throws Exception {
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height",
                "-of", "csv=p=0:s=x", file.getAbsolutePath()).trim();
    }

    /** The distinct sizes of all the video's frames, as lines such as "width=160" and "height=120". */
    public static Set<String> frameSizes(File file) throws Exception {
        return new HashSet<String>(Arrays.asList(run("ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "frame=width,height", "-of", "default=nw=1", file.getAbsolutePath()).split("\n")));
    }

    /**
     * A finger down on the view at the first fraction of its width, moved through each fraction,
     * and up at the last.
     */
    public static void drag(View view, float... fractions) {
        long t = SystemClock.uptimeMillis();
        int w = view.getWidth();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fractions[0] * w, 10, 0));
        for (float f : fractions) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, f * w, 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, fractions[fractions.length - 1] * w, 10, 0));
    }

    /** Grants the storage permissions the screens ask for. */
    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Waits until every AsyncTask queued so far on the serial executor has run, running the main
     * looper between waits so that onPostExecute and the tasks it starts run too.
     */
    public static void finishTasks() throws Exception {
        for (int round = 0; round < 10; round++) {
            FutureTask<Void> marker = new FutureTask<Void>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            marker.get(120, TimeUnit.SECONDS);
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Presses the menu's done and lets ffmpeg run, watching the message of the dialog it shows as
     * the user sees it: the texts it takes from changes made on the main thread, the one thread
     * where a view may be changed.
     */
    public static List<String> pressDone(Activity activity) throws Exception {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        final List<String> shown = new ArrayList<String>();
        watch(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    shown.add(text.toString());
                }
            }

            @Override public void beforeTextChanged(CharSequence text, int start, int count, int after) { }
            @Override public void afterTextChanged(Editable text) { }
        });
        finishTasks();
        return shown;
    }

    /** Adds the watcher to each message view in the tree: a progress dialog has two. */
    private static void watch(View view, TextWatcher watcher) {
        if (view.getId() == android.R.id.message) {
            ((TextView) view).addTextChangedListener(watcher);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            watch(((ViewGroup) view).getChildAt(i), watcher);
        }
    }

    /** The percentage that the last of the messages to show one ends with, or -1 where none does. */
    public static int percent(List<String> messages) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            Matcher matcher = Pattern.compile("(\\d+)%$").matcher(messages.get(i));
            if (matcher.find()) {
                return Integer.parseInt(matcher.group(1));
            }
        }
        return -1;
    }

    /** The files in a folder under storage whose names start with the prefix. */
    public static List<File> outputs(String folder, String prefix) {
        List<File> found = new ArrayList<File>();
        File[] files = storage(folder).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith(prefix)) {
                    found.add(f);
                }
            }
        }
        return found;
    }

    /**
     * A content provider of another app, such as the media picker: every Uri's "_data" column is
     * the file at path; with no path, it answers no row.
     */
    public static final class DataProvider extends ContentProvider {
        public static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            if (path != null) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        // the rest is not used
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
