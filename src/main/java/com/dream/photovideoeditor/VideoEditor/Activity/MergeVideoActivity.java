package com.dream.photovideoeditor.VideoEditor.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.Toast;

import com.BaseActivity;
import com.EditorState;
import com.FfmpegProgress;
import com.dream.photovideoeditor.R;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Joins the video in "videofilename" and the videos picked from the gallery's list, in that order,
 * into one video in the videos folder, then opens the share screen.
 */
public class MergeVideoActivity extends BaseActivity {
    ProgressDialog progressDialog;
    String videoFilePath;
    ArrayList<String> videos;
    GridView videoGrid;
    /**
     * The first video followed by the picked ones, fixed on the UI thread before the task runs.
     */
    ArrayList<String> mergePaths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videogallery);
        videoFilePath = getIntent().getStringExtra("videofilename");
        videos = VideoGalleryActivity.listVideos();
        videoGrid = (GridView) findViewById(R.id.grid_video);
        // A tap picks or unpicks a video; picked items show activated.
        videoGrid.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        videoGrid.setAdapter(new VideoGalleryActivity.VideoAdapter(this, videos));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            if (videoGrid.getCheckedItemCount() == 0)
                Toast.makeText(this, R.string.toast_select_video, Toast.LENGTH_SHORT).show();
            else
                new MergeVideoTask().execute();
        }
        return true;
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Encodes each video at the first one's frame size into a clip under the app folder's temp/,
     * lists the clips for ffmpeg's concat demuxer and joins them with stream copy into
     * Merge_<name>_<time>.mp4.
     */
    final class MergeVideoTask extends AsyncTask<Object, Object, String> {
        @Override
        protected final String doInBackground(Object... arg0) {
            return this.mergeVideos();
        }

        @Override
        protected final void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            if (result == null) {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(new Intent(getApplicationContext(), ShareVideoActvity.class));
            Toast.makeText(getApplicationContext(), R.string.toast_done, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MergeVideoActivity.this);
            progressDialog.setMessage("Merging Videos...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progressDialog.show();
            DateFormat outputFormat = new SimpleDateFormat("HH-mm_dd-MMM");
            String time = outputFormat.format(new Date());

            String sourceNameOnly = new File(videoFilePath).getName().replaceAll("\\.mp4$",
                    "").replaceAll("\\.mkv$", "").replaceAll("\\.3gp$", "").replaceAll("\\.avi$", "").replaceAll("\\.vob$", "");

            EditorState.outputName = "Merge_" + sourceNameOnly + "_" + time;
            EditorState.outputPath = EditorState.outputDirectory + EditorState.outputName + ".mp4";

            mergePaths.clear();
            mergePaths.add(videoFilePath);
            SparseBooleanArray checked = videoGrid.getCheckedItemPositions();
            for (int i = 0; i < videos.size(); i++) {
                if (checked.get(i)) mergePaths.add(videos.get(i));
            }
        }

        private String mergeVideos() {
            // convertClip needs the clip folder to exist; writeListFile puts its list there too.
            String tempDir = EditorState.storageRoot + EditorState.appPath + "temp/";
            new File(tempDir).mkdirs();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoFilePath);
            String size = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + "x"
                    + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Seconds of all inputs together, the base of the progress percentage.
            float totalDuration = 0;
            ArrayList<String> clips = new ArrayList<String>();
            for (int i = 0; i < mergePaths.size(); i++) {
                retriever.setDataSource(mergePaths.get(i));
                float clipLength = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000F;
                totalDuration += clipLength;
                String clip = tempDir + "clip" + i + ".mp4";
                // A clip that failed would leave an earlier merge's clip in its place.
                if (!FfmpegProgress.convertClip(mergePaths.get(i), "0", String.valueOf(clipLength), size, clip)) {
                    return null;
                }
                clips.add(clip);
            }

            String outputFilepath = EditorState.outputPath;

            //ProgressListener listens to the changes in the progress of ffmpeg command execution
            FfmpegProgress.ProgressListener progressListener = new FfmpegProgress.ProgressListener() {

                @Override
                public void onProgress(final String progress) {
                    // The dialog is a view: it is changed on the UI thread, not on ffmpeg's.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage("Merging Videos.." + progress);
                        }
                    });
                }
            };

            try {
                // Join the clips in list order without re-encoding
                if (FfmpegProgress.run(Arrays.asList(
                        "/data/data/com.dream.photovideoeditor/ffmpeg", "-y", "-f", "concat", "-safe", "0",
                        "-i", FfmpegProgress.writeListFile(clips), "-c", "copy", outputFilepath),
                        totalDuration * 1000.0, progressListener)) return outputFilepath;
            } catch (IOException | InterruptedException e) {
                Log.v("", "Catch memory");
                e.printStackTrace();
            }

            return null;
        }

    }
}
