/*
 * Lets the user choose a playback speed for a video and writes a re-timed copy with ffmpeg.
 * onCreate reads the video path from the intent, measures the video's length to size the trim
 * timeline, and fills a wheel whose selection sets the static speedFactor. Tapping done starts
 * MotionVideoTask. The task builds the output path on the UI thread, then runs
 * FfmpegProgress.changeSpeed in the background while copying progress into a shared
 * ProgressDialog. On success it opens the share screen with the new file. The clip window is read
 * from EditorState, and the result path is written back there.
 */
package com.dream.photovideoeditor.VideoEditor.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.dream.photovideoeditor.R;
import com.dream.photovideoeditor.VideoEditor.VideoTrim.VideoLibTrim;
import com.dream.photovideoeditor.Views.Wheel.TextWheelPicker;
import com.BaseActivity;
import com.EditorState;
import com.FfmpegProgress;
import com.WheelPicker;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideoMotionActivity extends BaseActivity {
    int position;
    ProgressDialog progressDialog;
    /**
     * Static, so the value outlives any one instance; onCreate resets it to 1.0 so a speed from an
     * earlier visit does not carry over, and the done handler treats 1.0 as nothing chosen.
     */
    public static float speedFactor = 1.0f;
    float videoDuration;
    /**
     * This initial value is replaced in onCreate by the measured duration.
     */
    float trimDuration = VideoEditorActivity.duration;
    Uri videoUri;
    String videoFileName;
    private String outputFolder;
    private TextWheelPicker wheelPicker;
    private VideoLibTrim timeLine;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videomotion);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent in = getIntent();
        // The result is passed to the share screen under this same extra key.
        videoFileName = in.getStringExtra("videofilename");
        position = in.getIntExtra("position", 0);
        videoUri = Uri.parse(videoFileName);
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(getApplicationContext(), Uri.parse(videoFileName));
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Metadata gives milliseconds, so dividing by 1000.0f gives seconds, e.g. 12700
            // becomes 12.7. If the retriever throws, or the key is absent and parseLong throws
            // NumberFormatException, videoDuration keeps its default of 0.
            videoDuration= Long.parseLong(time)/1000.0f;
            retriever.release();
        } catch (RuntimeException | IOException unused) {
        }
        trimDuration= videoDuration;

        this.timeLine = (VideoLibTrim) findViewById(R.id.timeLine);

        if (this.timeLine != null) {
            // The cast truncates, so 12.7 seconds gives a maximum of 12, and a failed read gives
            // 0.
            this.timeLine.setMaxDuration((int) trimDuration);
            this.timeLine.setVideoURI(videoUri);
            this.timeLine.setVideoInformationVisibility(true);
        }

        this.wheelPicker = (TextWheelPicker) findViewById(R.id.text_wheel_picker);
        List<String> list = new ArrayList();
        list.add("Slow -8x");
        list.add("Slow -6x");
        list.add("Slow -4x");
        list.add("Slow -2x");
        list.add("Select Video Motion");
        list.add("1.5x Fast");
        list.add("2x Fast");
        list.add("4x Fast");
        list.add("6x Fast");
        list.add("8x Fast");
        this.wheelPicker.setTheme(TextWheelPicker.Theme.white);
        this.wheelPicker.setTextList(list);
        // Entry 4 is the neutral item and matches speedFactor 1.0.
        this.wheelPicker.setSelectItem(4);
        speedFactor = 1.0f;
        this.wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            // Maps the selected wheel entry to the playback speed factor
            @Override
            public final void onItemSelected(int index) {
                // Indices follow the order of the list above; the factor, not the label text, is
                // what reaches FfmpegProgress.changeSpeed, so index 0 gives 0.1 and index 9 gives 3.5.
                // changeSpeed runs each factor at its label's speed: 0.1 at 1/8, 3.5 at 8x.
                switch (index) {
                    case 0:
                        VideoMotionActivity.speedFactor = 0.1f;
                        break;
                    case 1:
                        VideoMotionActivity.speedFactor = 0.25f;
                        break;
                    case 2:
                        VideoMotionActivity.speedFactor = 0.5f;
                        break;
                    case 3:
                        VideoMotionActivity.speedFactor = 0.75f;
                        break;
                    case 4:
                        VideoMotionActivity.speedFactor = 1.0f;
                        break;
                    case 5:
                        VideoMotionActivity.speedFactor = 1.5f;
                        break;
                    case 6:
                        VideoMotionActivity.speedFactor = 2.0f;
                        break;
                    case 7:
                        VideoMotionActivity.speedFactor = 2.5f;
                        break;
                    case 8:
                        VideoMotionActivity.speedFactor = 3.0f;
                        break;
                    case 9:
                        VideoMotionActivity.speedFactor = 3.5f;
                        break;
                }
            }
        });
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    protected void onDestroy() {
        super.onDestroy();

    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case R.id.done:
                // 1.0 means no motion was picked, either the neutral entry or no selection since
                // onCreate; only other factors start a task.
                if (speedFactor != 1.0f) {
                    MotionVideoTask motionVideoTask = new MotionVideoTask(VideoMotionActivity.this, videoFileName);
                    motionVideoTask.execute(new String[0]);
                } else {
                    Toast.makeText(this, "Select Motion First !.", Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * outputPath is set in onPreExecute on the UI thread before doInBackground runs, and
     * progressDialog lives in the enclosing activity so every phase and the ffmpeg callback reach
     * the same dialog.
     */
    final class MotionVideoTask extends AsyncTask {
        Context context;
        String videoPath;

        public MotionVideoTask(Context context, String videoPath) {
            this.context = context;
            this.videoPath = videoPath;
        }


        @Override
        protected final Object doInBackground(Object... objects) {

            // speedFactor is read here, when the task runs, so it holds whatever the wheel last
            // set; the start and length come from EditorState, not from this activity's duration
            // fields.
            String[] cmd = FfmpegProgress.changeSpeed(context, EditorState.startTime, EditorState.clipDuration, videoPath, outputPath, speedFactor, new FfmpegProgress.ProgressListener() {
                @Override
                public final void onProgress(final String data) {
                    System.out.println("DD->>" + data);
                    // The dialog is a view: it is changed on the UI thread, not on ffmpeg's.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each progress line from ffmpeg replaces the dialog message.
                            VideoMotionActivity.this.progressDialog.setMessage("Motion Video " + data);
                        }
                    });
                }

            });

            // The progress value is read once, after changeSpeed returns, and goes to onProgressUpdate
            // as the dialog title.
            publishProgress(new String[]{FfmpegProgress.lastLine});
            // changeSpeed returns null when ffmpeg failed.
            return cmd;
        }

        /**
         * Assigned in onPreExecute and read by doInBackground and onPostExecute; a field can be
         * declared after the methods that use it.
         */
        private String outputPath;

        @Override
        protected final void onPostExecute(Object obj) {

            super.onPostExecute(obj);
            // Dismissed before the result check so the dialog closes in both outcomes.
            progressDialog.dismiss();
            if (obj == null) {
                Toast.makeText(context, R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                return;
            }
            // The output path goes to the share screen under the same extra key this activity
            // reads its input from.
            Intent mShareIntent = new Intent(context, ShareVideoActvity.class);
            mShareIntent.putExtra("videofilename", outputPath);
            context.startActivity(mShareIntent);
            ((Activity) context).finish();
            // Publishes the output path in the shared EditorState.
            EditorState.outputPath=  outputPath;
            // The scan makes the new file visible to the media store, which takes its type from
            // the file's extension.
            MediaScannerConnection.scanFile(context, new String[]{new File(outputPath).getPath()}, null, null);
            EditorState.outputPath=   outputPath;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Motion Video");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.show();
            // Builds the app folder named by R.string.folder_name under external storage; mkdirs
            // also creates missing parent folders.
            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/" + context.getResources().getString(R.string.folder_name) + "/");
            String file_path = folder.getAbsolutePath();
            if (!folder.exists()) {
                new File(file_path).mkdirs();
            }
            String videofileName = "Vid";
            try {
                File f = new File(videoPath);
                // Removes one trailing extension from a fixed lowercase set, so holiday.mp4
                // becomes holiday, while clip.MP4 is left as it is because the patterns are
                // case-sensitive. The patterns run in turn, so a.mp4.mkv becomes a.mp4. If
                // anything here throws, the name stays Vid.
                videofileName = f.getName().replaceAll("\\.mp4$", "").replaceAll("\\.mkv$", "").replaceAll("\\.3gp$", "").replaceAll("\\.avi$", "").replaceAll("\\.vob$", "");
            } catch (Exception e) {
            }
            outputFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()).toString() + "/" + context.getResources().getString(R.string.folder_name);
            new File(outputFolder).mkdir();
            // The name takes the form Motion_<name>_<HH-mm>_<dd-MMM>.mp4; Locale.ENGLISH keeps the
            // month abbreviation in English whatever the device language, and the stamp has minute
            // resolution.
            outputPath = outputFolder+ "/Motion_" + videofileName + "_" + new SimpleDateFormat("HH-mm_dd-MMM", Locale.ENGLISH).format(new Date()) + ".mp4";
            System.out.println("DD->" + outputPath);
        }

        @Override
        protected final void onProgressUpdate(Object[] values) {
            // The cast holds because the only publishProgress call passes a String[].
            String[] progress = (String[]) values;
            super.onProgressUpdate(progress);
            // Runs on the UI thread; only the first element is shown.
            VideoMotionActivity.this.progressDialog.setTitle("Motion Video-" + progress[0]);
        }
    }

}
