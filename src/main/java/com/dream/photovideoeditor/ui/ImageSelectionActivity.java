/*
 * Scans three folders under EditorState.storageRoot once in onCreate, lists every picture in a
 * grid, and keeps selectedImages in tap order. Each badge shows the picture's place in that order.
 * Done starts MakeVideoTask. Its onPreExecute sets EditorState.outputName and outputPath before
 * doInBackground builds the ffmpeg command, because the command writes to that path. Progress text
 * is posted back to the dialog on the UI thread. onPostExecute either shows an error toast or
 * opens ShareVideoActvity on the same path. The grid adapter, the click listener and the task all
 * read the two path lists.
 */
package com.dream.photovideoeditor.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BaseActivity;
import com.EditorState;
import com.FfmpegProgress;
import com.bumptech.glide.Glide;
import com.dream.photovideoeditor.R;
import com.dream.photovideoeditor.VideoEditor.Activity.ShareVideoActvity;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Video Maker: lists the pictures of the usual picture folders, the user picks several in order,
 * and done makes one video showing each picture two seconds in that order.
 */
public class ImageSelectionActivity extends BaseActivity {
    /**
     * Created in onPreExecute, updated by the progress listener and dismissed in onPostExecute, so
     * it exists only while a task runs.
     */
    ProgressDialog progressDialog;
    /**
     * Every picture found, folder by folder in listFiles order; a grid position is an index into
     * this list.
     */
    ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * Chosen paths in tap order, which is the order of the video; a path is held at most once
     * because a second tap removes it.
     */
    ArrayList<String> selectedImages = new ArrayList<String>();
    ImageAdapter imageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageselection);
        // Only files directly inside each folder are read, not subfolders; a missing folder makes
        // listFiles return null and is skipped.
        for (String folder : new String[]{"DCIM/Camera", "Pictures", "Download"}) {
            File[] files = new File(EditorState.storageRoot, folder).listFiles();
            if (files != null) {
                for (File file : files) {
                    // Lower-cased so that names such as IMG.JPG also match.
                    String name = file.getName().toLowerCase();
                    if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                        imagePaths.add(file.getPath());
                    }
                }
            }
        }
        GridView gridImages = (GridView) findViewById(R.id.grid_images);
        imageAdapter = new ImageAdapter();
        gridImages.setAdapter(imageAdapter);
        gridImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                // A second tap takes the picture out of the selection; the others move up.
                String path = imagePaths.get(position);
                // remove returns false when the path is not selected, and only then is it
                // appended; with [a, b, c], tapping b gives [a, c] and c's badge becomes 2.
                if (!selectedImages.remove(path)) {
                    selectedImages.add(path);
                }
                // Every visible badge is redrawn, since a removal shifts the numbers of the
                // pictures after it.
                imageAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            // An empty selection never reaches MakeVideoTask, so the command always has at least
            // one input.
            if (selectedImages.isEmpty()) {
                Toast.makeText(this, R.string.toast_select_images, Toast.LENGTH_SHORT).show();
            } else {
                new MakeVideoTask().execute();
            }
        }
        return true;
    }

    /**
     * Shows each picture with its place in the selection, if it is selected.
     */
    final class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return imagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view may still show another picture and badge, so the image, text and
            // visibility are all set again below.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_image, parent, false);
            }
            Glide.with(getApplicationContext())
                    .load(imagePaths.get(position))
                    .placeholder(R.drawable.ic_transparent)
                    .centerCrop()
                    .into((ImageView) convertView.findViewById(R.id.iv_image));
            TextView orderText = (TextView) convertView.findViewById(R.id.tv_order);
            // indexOf is -1 for a picture not selected, which hides the badge; the third picked
            // has index 2 and shows "3".
            int order = selectedImages.indexOf(imagePaths.get(position));
            orderText.setText("" + (order + 1));
            orderText.setVisibility(order < 0 ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }

    /**
     * Joins the selected pictures through ffmpeg's concat filter, two seconds each, into one video
     * in the videos folder, then opens the share screen on it.
     */
    final class MakeVideoTask extends AsyncTask<Object, Object, String> {
        @Override
        protected final String doInBackground(Object... arg0) {
            // Runs off the UI thread and returns outputPath on success or null.
            return this.makeVideo();
        }

        @Override
        protected final void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before either outcome, so the spinner never stays up.
            progressDialog.dismiss();
            if (result == null) {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(ImageSelectionActivity.this, ShareVideoActvity.class);
            intent.putExtra("videofilename", EditorState.outputPath);
            startActivity(intent);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ImageSelectionActivity.this);
            progressDialog.setMessage("Creating Video...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progressDialog.show();
            // The name uses hour, minute, day and month: 14:05 on 3 March gives
            // Slideshow_14-05_03-Mar. Two videos made in the same minute share the path, and -y
            // lets ffmpeg replace the file.
            DateFormat outputFormat = new SimpleDateFormat("HH-mm_dd-MMM");
            EditorState.outputName = "Slideshow_" + outputFormat.format(new Date());
            // The name follows outputDirectory with no separator added here.
            EditorState.outputPath = EditorState.outputDirectory + EditorState.outputName + ".mp4";
        }

        private String makeVideo() {
            // Two seconds for each picture.
            double videoLength = selectedImages.size() * 2;

            FfmpegProgress.ProgressListener progressListener = new FfmpegProgress.ProgressListener() {

                @Override
                public void onProgress(final String progress) {
                    // The dialog is a view: it is changed on the UI thread, not on ffmpeg's.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each update replaces the whole message with the fixed prefix and the
                            // latest progress text.
                            progressDialog.setMessage("Creating Video.." + progress);
                        }
                    });
                }
            };

            try {
                // Each picture is its own input, looped for two seconds, so each keeps its own
                // decoder; each is fitted into 640x360 with its aspect kept and padded, and the
                // concat filter joins them in the order chosen.
                ArrayList<String> command = new ArrayList<String>(Arrays.asList(
                        "/data/data/com.dream.photovideoeditor/ffmpeg", "-y"));
                String filter = "";
                String labels = "";
                // With two pictures the filter becomes
                // [0:v]…[v0];[1:v]…[v1];[v0][v1]concat=n=2:v=1:a=0. setsar=1 gives every scaled
                // stream the same sample aspect ratio, which concat requires.
                for (int i = 0; i < selectedImages.size(); i++) {
                    // Options before -i apply only to that input. -loop 1 repeats the single
                    // image, and -t 2 cuts it to two seconds.
                    command.addAll(Arrays.asList("-loop", "1", "-t", "2", "-i", selectedImages.get(i)));
                    filter += "[" + i + ":v]scale=640:360:force_original_aspect_ratio=decrease,"
                            + "pad=640:360:(ow-iw)/2:(oh-ih)/2,setsar=1[v" + i + "];";
                    labels += "[v" + i + "]";
                }
                // a=0 makes the output video-only; yuv420p is the pixel format most players
                // decode.
                command.addAll(Arrays.asList("-filter_complex",
                        filter + labels + "concat=n=" + selectedImages.size() + ":v=1:a=0", "-pix_fmt", "yuv420p",
                        "-c:v", "libx264", "-preset", "ultrafast", EditorState.outputPath));
                // A false result, like a caught exception, falls through to return null.
                if (FfmpegProgress.run(command, videoLength * 1000.0, progressListener)) return EditorState.outputPath;
            } catch (IOException | InterruptedException e1) {
                Log.v("", "Catch memory");
                e1.printStackTrace();
            }

            // Null makes onPostExecute show the error toast instead of opening the share screen.
            return null;
        }
    }
}
