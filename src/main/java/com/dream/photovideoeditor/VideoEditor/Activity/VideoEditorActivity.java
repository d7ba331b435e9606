/*
 * Shows a chosen video with play and pause controls and a seek bar, and offers a grid of editing
 * tools; most tools open another screen with the video path, while format conversion, splitting
 * and frame capture run here. The path comes from a share intent's stream Uri or from a
 * "videofilename" extra. setupPlayer then creates output folders in EditorState, reads the length
 * into the static duration field, wires playback and installs the ffmpeg binary in the background.
 * On Android M and later setupPlayer waits until both storage permissions are granted, so the
 * views stay unbound until then. Each ffmpeg task names its output in onPreExecute, runs ffmpeg in
 * doInBackground, scales its "time=" lines against duration for the progress dialog, and reports
 * in onPostExecute.
 */
package com.dream.photovideoeditor.VideoEditor.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.TimeFormatException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.AssetCopier;
import com.BaseActivity;
import com.EditorMenuAdapter;
import com.EditorState;
import com.FfmpegProgress;
import com.FormatAdapter;
import android.support.v4.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.StickerDialog;
import com.dream.photovideoeditor.R;
import com.dream.photovideoeditor.VideoEditor.Views.HorizontalListView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Listens to both the tool grid (onItemClick) and the seek bar. The playback fields below are
 * bound only in setupPlayer, which on M and later runs only once both storage permissions are
 * granted.
 */
public class VideoEditorActivity extends BaseActivity implements OnItemClickListener, OnSeekBarChangeListener {


    // Need handler for callbacks to the UI thread
    private final Handler progressHandler = new Handler();
    Uri videoUri;
    ImageView thumbnailImage;
    VideoView videoView;
    ImageButton playButton; 
    GridView menuGrid;
    private SeekBar seekBar;
    private TextView txtTime, txtDuration;
    private EditorState editorState;
    String videoFilePath;
    /**
     * Static; true until the first play touch or click sets the Uri on videoView, so the Glide
     * thumbnail stands in for the video until then.
     */
    public static boolean videoNeedsLoad;
    /**
     * One counter shared by the touch listener and the play button. Odd values start playback and
     * even values pause, so the first interaction plays.
     */
    int touchCount = 0;

    //Create a dialog box which will be shown while an ffmpeg command runs
    ProgressDialog progressDialog;

    //Create a runnable that will be used to post a message to start the progress updates
    private Runnable progressUpdater = new Runnable() {
        // Keeps the seek bar in the same millisecond unit as getCurrentPosition by setting its max
        // to getDuration. It reposts itself every 100 ms until removeCallbacks takes it off the
        // queue.
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            progressHandler.postDelayed(this, 100);
            txtDuration.setText("" + EditorState.formatTime(videoView.getDuration()));
            txtTime.setText("" + EditorState.formatTime(videoView.getCurrentPosition()));
        }
    };
    View rootView;

    /**
     * Shared by both ffmpeg tasks and onDestroy. The isShowing check makes a second call, or a
     * call before any task has built a dialog, do nothing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    //Call this runnable to start progress updates
    final void startProgressUpdates() {
        // The first tick comes 100 ms later; after that the runnable reposts itself.
        progressHandler.postDelayed(progressUpdater, 100);
    }


    /**
     * Stays open after setupPlayer for frame capture (menu item 6) and is released in onDestroy.
     */
    MediaMetadataRetriever metadataRetriever;
    /**
     * The same string serves as the asset name and as the file name under the app's data
     * directory.
     */
    public static String[] ffmpegAssetNames = {"ffmpeg"};


    /**
     * Length in seconds, or 0 when the duration cannot be read.
     */
    public static float duration;
    /**
     * Matched in onRequestPermissionsResult to tell this screen's storage request apart from other
     * requests.
     */
    int permissionRequestCode = 201;
    InterstitialAd interstitialAd;
    /**
     * Static, so the odd/even count of menu clicks carries over between instances of this screen
     * within the process.
     */
    public static int adClickCount;


    /**
     * Requires storage access. It creates the snapshot, format and split folders and keeps their
     * absolute paths, each ending in "/", so the tasks can append a file name directly. It then
     * finds the video path, binds the views and playback, reads the duration, resets EditorState's
     * trim times, installs ffmpeg and shows a thumbnail until playback begins.
     */
    private void setupPlayer() {
        EditorState.storageRoot = new File(Environment.getExternalStorageDirectory().getAbsolutePath()).toString();
        EditorState.createFolder("/" + EditorState.appFolder + "/" + EditorState.snapshotFolder);
        EditorState.createFolder("/" + EditorState.appFolder + "/" + EditorState.formatFolder);
        EditorState.createFolder("/" + EditorState.appFolder + "/" + EditorState.splitFolder);
        EditorState.splitDir = EditorState.storageRoot + "/" + EditorState.appFolder + "/" + EditorState.splitFolder + "/";
        EditorState.snapshotDir = EditorState.storageRoot + "/" + EditorState.appFolder + "/" + EditorState.snapshotFolder + "/";
        EditorState.formatDir = EditorState.storageRoot + "/" + EditorState.appFolder + "/" + EditorState.formatFolder + "/";
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // A share from another app carries a Uri, which is resolved to a file path because ffmpeg
        // is later given this string as an input file.
        if (Intent.ACTION_SEND.equals(intent.getAction())) {

            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    // The query asks only for the DATA column, which holds a media row's file
                    // path.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

//query the Uri to get the file path
                    Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                    if (cursor != null) {
// Move to first row
                        if (cursor.moveToFirst() && cursor.getColumnIndex(filePathColumn[0]) >= 0) {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            videoFilePath = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    }
                    // Without a cursor, a row or a path in it, the Uri's own path is used as the
                    // file path.
                    if (videoFilePath == null) {
                        videoFilePath = uri.getPath();
                    }
                }
            }
        } else {
            // A launch from inside the app passes the path directly in this extra.
            videoFilePath = intent.getStringExtra("videofilename");
        }
        videoView = (VideoView) findViewById(R.id.ivPreview);

        playButton = (ImageButton) findViewById(R.id.btnPlay);
        seekBar = (SeekBar) findViewById(R.id.seekBarVideo);
        txtTime = (TextView) findViewById(R.id.txtTime);
        txtDuration = (TextView) findViewById(R.id.txtDuration);
        thumbnailImage = (ImageView) findViewById(R.id.tempImage);
        // Parsed once here and reused when the first play touch or click loads the video.
        videoUri = Uri.parse(videoFilePath);

        menuGrid = (GridView) findViewById(R.id.grid_menu);
        menuGrid.setAdapter(new EditorMenuAdapter(this));
        menuGrid.setOnItemClickListener(this);

        try {
            try {
                // The retriever is created before setDataSource, so it is non-null even when that
                // call throws and the exception is swallowed below.
                metadataRetriever = new MediaMetadataRetriever();
                metadataRetriever.setDataSource(getApplicationContext(), Uri.parse(videoFilePath));
            } catch (RuntimeException e) {

            }
            // The retriever gives the duration as a millisecond string: "12500" becomes 12.5 s. If
            // setDataSource failed, this value is null and parseLong throws NumberFormatException.
            // That is caught, and duration is 0 rather than an earlier video's length.
            duration = 0;
            String duration1 = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Long.parseLong(duration1) / 1000F;


        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // Converts seconds back to milliseconds for formatTime, so 12.5 becomes 12500.
        txtDuration.setText("" + EditorState.formatTime((long) (duration * 1000)));
        seekBar.setOnSeekBarChangeListener(this);

        // Each touch toggles between playing and paused
        videoView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // touchCount rises once for each event this listener receives. Returning false
                // leaves the event to VideoView's own handling.
                touchCount++;
                // Only the first play touch or click loads the Uri and hides the thumbnail; later
                // ones skip this step.
                if (videoNeedsLoad) {
                    thumbnailImage.setVisibility(View.INVISIBLE);
                    videoView.setVideoURI(videoUri);
                    videoNeedsLoad = false;
                }
                if (touchCount % 2 == 0) {
                    videoView.pause();
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setBackgroundResource(R.drawable.d_playwhite);
                } else {
                    videoView.start();
                    startProgressUpdates(); // Start progress updates
                    playButton.setVisibility(View.GONE);
                }
                return false;
            }
        });

        playButton.setOnClickListener(new OnClickListener() {//play button click

            @Override
            public void onClick(View v) {
                // Uses the same counter as the touch listener, so a tap on the video followed by a
                // button click pauses: 1 starts and 2 pauses.
                touchCount++;
                if (videoNeedsLoad) {
                    thumbnailImage.setVisibility(View.INVISIBLE);
                    videoView.setVideoURI(videoUri);
                    videoNeedsLoad = false;
                }
                if (touchCount % 2 == 0) {
                    videoView.pause();
                    playButton.setVisibility(View.VISIBLE);

                    playButton.setBackgroundResource(R.drawable.d_playwhite);

                } else {
                    videoView.start();
                    startProgressUpdates(); // Start progress updates
                    playButton.setVisibility(View.GONE);
                }

            }
        });

        editorState = new EditorState();

        // Reset to 0 each time setupPlayer runs, before any tool screen is opened from here.
        EditorState.startTime = 0f;
        EditorState.endTime = 0f;
        EditorState.clipDuration = 0f;

        //Install the ffmpeg binary
        new FfmpegInstallTask(this).execute();
        // Loads the thumbnail from the file path with a transparent placeholder; the first play
        // hides it.
        Glide.with(getApplicationContext())
                .load(videoFilePath)
                .placeholder(R.drawable.ic_transparent)
                .centerCrop()
                .into(thumbnailImage);

        // Set last, so the first play touch or click loads the video Uri.
        VideoEditorActivity.videoNeedsLoad = true;
        EditorState.statusText = "";
    }

    /**
     * Also reached from the action bar's home arrow through onOptionsItemSelected.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds the layout and the ad first. Below M it calls setupPlayer directly; on M and later it
     * does so only if both storage permissions are already granted, and otherwise
     * onRequestPermissionsResult calls it after the user answers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editormenu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Edit Video Tools");

        rootView = findViewById(R.id.editor_activity);


        // The ad placement id comes from a string resource.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interestial_id2));
// Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // After the ad closes, it is destroyed and a new load is requested, so an ad can
                // show again on a later odd menu click.
                interstitialAd.destroy();
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
// Ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

// Load the interstitial ad
        interstitialAd.loadAd();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) setupPlayer();

        else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                setupPlayer();
            } else {
                // Requests both permissions at once; the answer comes back to
                // onRequestPermissionsResult with this request code.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        }


    }

    @Override
    protected void onDestroy() {
        // Closes any running task's dialog before the window goes away.
        dismissProgressDialog();
        // The updater reposts itself while it is queued; a closed screen has no views to update.
        progressHandler.removeCallbacks(progressUpdater);
        // Null when setupPlayer never ran, for example when permission was refused.
        if (metadataRetriever != null) {
            try {
                metadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }


    /**
     * Reset to ".avi" each time the format dialog opens and replaced by the chosen item, dot
     * included. ConvertVideoTask reads it to build the output file name.
     */
    String outputExtension;

    //Called when a menu item is clicked
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                            long arg3) {
        // arg2 is the grid position. Positions 0, 1, 4, 7 and 15 all open ExtractMusicActivity,
        // and 2, 3, 12 and 13 all open VideoMotionSFActivity; each group differs only in the
        // position extra. Positions 11 and 14 start their screens right away, and 5, 6 and 8 do
        // their work on this screen.
        Intent intent = null;
        if (arg2 == 0) {
            intent = new Intent(VideoEditorActivity.this, ExtractMusicActivity.class);
        } else if (arg2 == 1) {
            intent = new Intent(VideoEditorActivity.this, ExtractMusicActivity.class);
        } else if (arg2 == 2) {

            intent = new Intent(VideoEditorActivity.this, VideoMotionSFActivity.class);
        } else if (arg2 == 3) {
            intent = new Intent(VideoEditorActivity.this, VideoMotionSFActivity.class);
        } else if (arg2 == 4) {
            intent = new Intent(VideoEditorActivity.this, ExtractMusicActivity.class);
        } else if (arg2 == 5) {
            final Dialog dialog = new StickerDialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ((ViewGroup) dialog.getWindow().getDecorView())
                    .getChildAt(0)
                    .startAnimation(
                            AnimationUtils.loadAnimation(this,
                                    R.anim.anim_slide_up));

            LayoutInflater inflater = getLayoutInflater();
            final View view = inflater.inflate(R.layout.dialog_convertformate,
                    null);
            final TextView valueText = (TextView) view.findViewById(R.id.tv_formatevalue);
            // Listed in the same order as the FormatAdapter items, so a click position indexes
            // this array directly.
            final String items[] = {"avi", "mp4", "mkv", "vob"};
            HorizontalListView listView = (HorizontalListView) view
                    .findViewById(R.id.hlist_convert);

            listView.setAdapter(new FormatAdapter(this, items));
            outputExtension = ".avi";
            listView.setOnItemClickListener(new OnItemClickListener() {

                                                @Override
                                                public void onItemClick(AdapterView<?> arg0, View arg1,
                                                                        int arg2, long arg3) {
                                                    outputExtension = "." + items[arg2];
                                                    valueText.setText(outputExtension);
                                                }
                                            }

            );

            Button okButton = (Button) view.findViewById(R.id.btnDone);
            okButton.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                if (outputExtension == null) outputExtension = ".avi";
                                                System.out.println(outputExtension);
                                                // contains checks the whole path, so choosing ".mp4"
                                                // for /x/clip.mp4 shows the error toast and nothing
                                                // runs. The dialog closes either way.
                                                if (videoFilePath.contains(outputExtension))
                                                    Toast.makeText(getApplicationContext(), R.string.error_dia_format, Toast.LENGTH_SHORT).show();
                                                else
                                                    new ConvertVideoTask().execute();
                                                dialog.dismiss();
                                            }
                                        }

            );

            dialog.setContentView(view);
            dialog.show();


        } else if (arg2 == 6) {
            // Read from the view in milliseconds, so the capture follows either the seek bar or
            // the current playback position.
            currentPosition = videoView.getCurrentPosition();
            Log.e("currentPosition", "" + currentPosition);
            // getFrameAtTime takes microseconds, so a position of 3500 ms becomes 3,500,000.
            Bitmap bitmap = metadataRetriever.getFrameAtTime(currentPosition * 1000L);
            // A null frame means none could be read; in that case an error toast is shown instead.
            if (bitmap != null) {
                // Plays the raw sound resource once while the snapshot preview is shown.
                MediaPlayer.create(this, R.raw.screen).start();
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_capturesnap);
                dialog.setCancelable(true);
                ((ImageView) dialog.findViewById(R.id.imgSnapshot))
                        .setImageBitmap(bitmap);
                dialog.show();
                // The bitmap is also saved through EditorState; the dialog only previews it.
                EditorState.saveSnapshot(bitmap);
                Toast.makeText(this, R.string.toast_capture_snapshot, Toast.LENGTH_SHORT)
                        .show();

                // Created on the UI thread, so the preview closes there after 2000 ms.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 2000);
            } else
                Toast.makeText(this, R.string.error_something_goes_wrong,
                        Toast.LENGTH_LONG).show();
        } else if (arg2 == 7) {
            intent = new Intent(VideoEditorActivity.this, ExtractMusicActivity.class);
        } else if (arg2 == 8) {
            final Dialog dialog = new StickerDialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ((ViewGroup) dialog.getWindow().getDecorView())
                    .getChildAt(0)
                    .startAnimation(
                            AnimationUtils.loadAnimation(this,
                                    R.anim.anim_slide_up));

            LayoutInflater inflater = getLayoutInflater();
            final View view = inflater.inflate(R.layout.dialog_split, null);
            // Part counts run from 2 to 10, and position pos maps to a count of pos + 2, which the
            // if-chain below spells out.
            final String items[] = {"2", "3", "4", "5", "6", "7", "8", "9", "10"};
            Button btnDaialog = (Button) view.findViewById(R.id.btnokk2);
            TextView txtTotal = (TextView) view.findViewById(R.id.txtTimetotal);
            // Shows the duration in whole seconds, truncated, so 25.9 s shows as 25.
            txtTotal.setText("Total Time in(dVideoCurrentTime) : " + (int) duration);
            final TextView valueText = (TextView) view.findViewById(R.id.tv_value);
            HorizontalListView listView = (HorizontalListView) view
                    .findViewById(R.id.hlist_split);

            listView.setAdapter(new FormatAdapter(this, items));
            // Defaults to the first item, 2, for when the user picks nothing.
            splitCount = 2;
            listView.setOnItemClickListener(new OnItemClickListener() {


                                                @Override
                                                public void onItemClick(AdapterView<?> arg0, View arg1,
                                                                        int pos, long arg3) {
                                                    if (pos == 0) splitCount = 2;
                                                    else if (pos == 1) splitCount = 3;
                                                    else if (pos == 2) splitCount = 4;
                                                    else if (pos == 3) splitCount = 5;
                                                    else if (pos == 4) splitCount = 6;
                                                    else if (pos == 5) splitCount = 7;
                                                    else if (pos == 6) splitCount = 8;
                                                    else if (pos == 7) splitCount = 9;
                                                    else if (pos == 8) splitCount = 10;
                                                    valueText.setText(items[pos]);
                                                }
                                            }

            );

            btnDaialog.setOnClickListener(new OnClickListener() {

                                              @Override
                                              public void onClick(View v) {
                                                  // The exact length of each part: 25.0 s split in 2
                                                  // gives 12.5, so ffmpeg makes two files.
                                                  segmentTime = duration / splitCount;
                                                  // Only a duration under one second makes this true,
                                                  // because (int) then gives 0. For 0.8 s in 2 parts,
                                                  // 0 <= 0.4, so only segmentCount is set (to 2 here,
                                                  // or to 0 when duration is 0 and the division gives
                                                  // NaN); no task runs and the dialog stays open. For
                                                  // 25.0 s, 25 > 12.5, so the split starts.
                                                  if ((int) duration <= segmentTime) {
                                                      EditorState.segmentCount = (int) (duration / segmentTime);
                                                  } else {
                                                      new SplitVideoTask().execute();
                                                      dialog.dismiss();
                                                  }
                                              }
                                          }

            );


            dialog.setContentView(view);
            dialog.show();
        } else if (arg2 == 9) {
            // These extras are set here and again, with the same values, by the shared launch
            // below.
            intent = new Intent(VideoEditorActivity.this, WaterMarkVideoActivity.class);

            intent.putExtra("position", arg2);
            intent.putExtra("videofilename", videoFilePath);
        } else if (arg2 == 10) {
            intent = new Intent(VideoEditorActivity.this, AddStickerActivity.class);

            intent.putExtra("position", arg2);
            intent.putExtra("videofilename", videoFilePath);
        } else if (arg2 == 11) {
            // Started here rather than through intent, so the shared launch below adds no position
            // extra.
            Intent mergeIntent = new Intent(VideoEditorActivity.this, MergeVideoActivity.class);
            mergeIntent.putExtra("videofilename", videoFilePath);
            startActivity(mergeIntent);

        } else if (arg2 == 12) {
            intent = new Intent(VideoEditorActivity.this, VideoMotionSFActivity.class);

        } else if (arg2 == 13) {
            intent = new Intent(VideoEditorActivity.this, VideoMotionSFActivity.class);
        } else if (arg2 == 14) {
            Intent musicIntent = new Intent(VideoEditorActivity.this, AddMusicActivity.class);
            musicIntent.putExtra("videofilename", videoFilePath);
            startActivity(musicIntent);

        } else if (arg2 == 15) {
            intent = new Intent(VideoEditorActivity.this, ExtractMusicActivity.class);

        }

        // Reached for every position; for 5, 6, 8, 11 and 14 intent stays null and nothing more is
        // started here.
        if (intent != null) {
            intent.putExtra("videofilename", videoFilePath);
            intent.putExtra("position", arg2);

            startActivity(intent);

        }

        // Counts every menu click, whether a tool opened or not. Clicks 1, 3, 5 and so on show the
        // ad, but only if one has finished loading.
        adClickCount++;
        if (adClickCount % 2 != 0 && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow acts as Back. True is returned for any item, so the event ends here.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Stopping the updater while the user drags keeps it from moving the thumb under the finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //Remove messages from the queue
        progressHandler.removeCallbacks(progressUpdater);
    }

    /**
     * Progress is in milliseconds once progressUpdater has set max to getDuration, so seekTo takes
     * it as is. Before any update, the bar keeps its default or layout max.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //Remove messages from the queue
        progressHandler.removeCallbacks(progressUpdater);

        //Jump to the new position
        videoView.seekTo(this.seekBar.getProgress());

        //Start the progress updates based on video postion
        startProgressUpdates();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    /**
     * Millisecond position of the last frame capture.
     */
    int currentPosition;

    /**
     * Seconds per part, passed to ffmpeg as -segment_time in String.valueOf form, such as "12.5".
     */
    float segmentTime;

    /**
     * Number of parts chosen in the split dialog, from 2 to 10.
     */
    int splitCount;


    /**
     * Other request codes go to the superclass. setupPlayer runs when two results came back and
     * the first one, write access, was granted. Otherwise a Snackbar shows on rootView and
     * playback stays unbound.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode != permissionRequestCode) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;

        }

        if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED)

            setupPlayer();

        else Snackbar.make(rootView, "Allow Permission First !", Snackbar.LENGTH_LONG).show();
    }

    /**
     * Puts the ffmpeg binary into app-private storage, where every job runs it from a fixed path.
     * The application runs it at start too, for the tools opened from home.
     */
    public static final class FfmpegInstallTask extends AsyncTask<Object, Object, String> {
        /**
         * Used for getAssets; it holds the activity passed in from setupPlayer until the task
         * ends.
         */
        final Context context;

        public FfmpegInstallTask(Context context) {
            this.context = context;
        }

        @Override
        protected final String doInBackground(Object... arg0) {
            return this.installFfmpegBinary();
        }

        /**
         * Copies the asset only when the file is missing, then runs chmod 755 every time so the
         * file can be executed. The result is always null, and this task does not override
         * onPostExecute.
         */
        private String installFfmpegBinary() {
            // A fixed app data path; both ffmpeg tasks below start the binary from this same path.
            File ffmpegFile = new File("/data/data/com.dream.photovideoeditor/ffmpeg");
            if (!ffmpegFile.exists()) {
                // A failed copy is only printed, and chmod still runs afterwards.
                try {
                    new AssetCopier(context.getAssets().open(ffmpegAssetNames[0]),
                            "/data/data/com.dream.photovideoeditor/" + ffmpegAssetNames[0]).copy();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            try {
                ProcessBuilder builder = new ProcessBuilder("/system/bin/chmod", "755", "/data/data/com.dream.photovideoeditor/ffmpeg");
                Process chmodProcess = builder.start();
                try {
                    // Waits for chmod to exit before destroying the process, so the mode is set by
                    // the time this background run returns.
                    chmodProcess.waitFor();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                chmodProcess.destroy();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    /**
     * A non-static inner task: it reads videoFilePath, segmentTime and duration from the activity
     * and shares the progressDialog field with it. onPreExecute on the UI thread builds the dialog
     * and the output pattern, splitVideo runs ffmpeg in the background, and onPostExecute closes
     * the dialog and shows a toast chosen by whether a path came back.
     */
    final class SplitVideoTask extends AsyncTask<Object, Object, String> {
        @Override
        protected final String doInBackground(Object... arg0) {
            return this.splitVideo();
        }


        @Override
        protected final void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            Toast.makeText(getApplicationContext(), result == null ? R.string.error_something_goes_wrong : R.string.toast_done, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(VideoEditorActivity.this);
            progressDialog.setMessage("Creating Videos...");
            progressDialog.setIndeterminate(true);
            // Not cancelable, so it stays up until onPostExecute or onDestroy dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progressDialog.show();
            // Gives hour-minute, then the day and the short month name in the default locale, with
            // no ':' in the file name.
            DateFormat outputFormat = new SimpleDateFormat("HH-mm_dd-MMM");
            String time = outputFormat.format(new Date());

            // Kept when the name cannot be read; for example, new File(null) throws
            // NullPointerException for a null path. Otherwise one of the listed extensions is cut
            // from the end, so "trip.mp4" becomes "trip".
            String sourceNameOnly = "Vid";
            try {
                sourceNameOnly = new File(videoFilePath).getName().replaceAll("\\.mp4$",
                        "").replaceAll("\\.mkv$", "").replaceAll("\\.3gp$", "").replaceAll("\\.avi$", "").replaceAll("\\.vob$", "");
            } catch (Exception e) {
            }


            // The literal %d is left for ffmpeg's segment muxer, which replaces it with the part
            // number starting at 0: Series_0_trip_<time>.mp4, Series_1_..., and so on.
            EditorState.outputName = "Series_%d_" + sourceNameOnly + "_" + time;
            EditorState.outputPath = EditorState.splitDir + EditorState.outputName + ".mp4";
        }

        private String splitVideo() {
            String workingFile = videoFilePath;

            String segmentLength = String.valueOf(segmentTime);

            String outputFilepath = EditorState.outputPath;

            //ProgressListener listens to the changes in the progress of ffmpeg command execution
            FfmpegProgress.ProgressListener progressListener = new FfmpegProgress.ProgressListener() {

                @Override
                public void onProgress(final String progress) {
                    // The dialog is a view: it is changed on the UI thread, not on ffmpeg's.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage("Creating Videos.." + progress);
                        }
                    });
                }
            };

            // With stream copy, ffmpeg can only cut at keyframes, so parts can run longer than
            // segmentTime and their count can differ from splitCount. -reset_timestamps makes each
            // part start at 0, and -map 0 keeps every input stream.
            try {
                // Cut the video into segments of the chosen length without re-encoding
                ProcessBuilder processBuilder = new ProcessBuilder(
                        "/data/data/com.dream.photovideoeditor/ffmpeg", "-y", "-i",
                        workingFile, "-f", "segment", "-segment_time",
                        segmentLength, "-reset_timestamps", "1", "-c", "copy", "-map", "0",
                        outputFilepath);

                //Redirect the error stream and feed the ffmpeg output to progressListener to update the dialog box periodically
                final Process process = processBuilder.redirectErrorStream(true).start();
                // Because the error stream is merged, ffmpeg's status lines arrive here. The loop
                // reads until ffmpeg closes its output, which keeps the background thread busy for
                // the whole run.
                final BufferedReader bis = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line1;
                Log.v("", "***Starting FFMPEG***");
                while ((line1 = bis.readLine()) != null) {
                    Log.d("", "***" + line1 + "***");
                    // Overwritten with each new line, so it holds the most recent ffmpeg output.
                    FfmpegProgress.lastLine = line1;
                    try {
                        try {
                            // Reads the 11 characters after the last "time=", e.g. "00:00:06.00".
                            // The divisor is in milliseconds: 6000 against a duration of 12 s
                            // gives 50%. Lines without a usable time throw and are skipped.
                            progressListener
                                    .onProgress((int) (FfmpegProgress.parseTime(line1.substring(
                                            line1.lastIndexOf("time=") + 5,
                                            line1.lastIndexOf("time=") + 16)) / (duration * 1000.0) * 100.0) + "%");
                        } catch (StringIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        } catch (TimeFormatException e) {
                            e.printStackTrace();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                        System.out.println("DD->" + FfmpegProgress.lastLine);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                Log.d("Stop", "After While");

                // The output path when ffmpeg succeeded, null when it failed.
                return process.waitFor() == 0 ? outputFilepath : null;
            } catch (IOException | InterruptedException e1) {
                // This includes ffmpeg failing to start, such as a missing binary. The result is
                // then null, and onPostExecute shows the error toast.
                Log.v("", "Catch memory");
                e1.printStackTrace();
            }

            return null;
        }

    }

    /**
     * Built like SplitVideoTask, but it re-encodes into the container named by outputExtension
     * and, on success, opens ShareVideoActvity.
     */
    final class ConvertVideoTask extends AsyncTask<Object, Object, String> {
        @Override
        protected final String doInBackground(Object... arg0) {
            return this.convertVideo();
        }


        @Override
        protected final void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            if (result == null) {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                return;
            }
            // No extras are sent; EditorState.outputPath still holds this job's path, set in
            // onPreExecute.
            startActivity(new Intent(getApplicationContext(), ShareVideoActvity.class));
            Toast.makeText(getApplicationContext(), R.string.toast_done, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(VideoEditorActivity.this);
            progressDialog.setMessage("Converting...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progressDialog.show();
            DateFormat outputFormat = new SimpleDateFormat("HH-mm_dd-MMM");
            String time = outputFormat.format(new Date());

            String sourceNameOnly = "Vid";
            try {
                // Uses the same name stripping as the split task, so "clip.avi" becomes "clip".
                sourceNameOnly = new File(videoFilePath).getName().replaceAll("\\.mp4$",
                        "").replaceAll("\\.mkv$", "").replaceAll("\\.3gp$", "").replaceAll("\\.avi$", "").replaceAll("\\.vob$", "");
            } catch (Exception e) {
            }


            EditorState.outputName = "Format_" + sourceNameOnly + "_" + time;
            // Written to formatDir with the chosen extension, which ffmpeg uses to pick the
            // container.
            EditorState.outputPath = EditorState.formatDir + EditorState.outputName + outputExtension;
        }

        private String convertVideo() {
            String workingFile = videoFilePath;

            String outputFilepath = EditorState.outputPath;

            //ProgressListener listens to the changes in the progress of ffmpeg command execution
            FfmpegProgress.ProgressListener progressListener = new FfmpegProgress.ProgressListener() {

                @Override
                public void onProgress(final String progress) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage("Converting..." + progress);
                        }
                    });
                }
            };

            // Only the video codec is set; the audio codec follows ffmpeg's default for the output
            // extension. -y overwrites an existing file with the same minute-stamped name.
            try {
                // Re-encode the video with x264 into the chosen container format
                ProcessBuilder processBuilder = new ProcessBuilder(
                        "/data/data/com.dream.photovideoeditor/ffmpeg", "-y", "-i",
                        workingFile, "-c:v", "libx264", "-preset", "ultrafast", outputFilepath);

                //Redirect the error stream and feed the ffmpeg output to progressListener to update the dialog box periodically
                final Process process = processBuilder.redirectErrorStream(true).start();
                final BufferedReader bis = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line1;
                Log.v("", "***Starting FFMPEG***");
                while ((line1 = bis.readLine()) != null) {
                    Log.d("", "***" + line1 + "***");
                    FfmpegProgress.lastLine = line1;
                    try {
                        try {
                            // Computes the percentage as in the split task. With a duration of 0
                            // the divisor is 0, so the quotient is infinite and the int cast shows
                            // 2147483647%.
                            progressListener
                                    .onProgress((int) (FfmpegProgress.parseTime(line1.substring(
                                            line1.lastIndexOf("time=") + 5,
                                            line1.lastIndexOf("time=") + 16)) / (duration * 1000.0) * 100.0) + "%");
                        } catch (StringIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        } catch (TimeFormatException e) {
                            e.printStackTrace();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                        System.out.println("DD->" + FfmpegProgress.lastLine);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                Log.d("Stop", "After While");

                // Exit code 0 counts as success; any other code returns null, and onPostExecute
                // then shows the error toast.
                return process.waitFor() == 0 ? outputFilepath : null;
            } catch (IOException | InterruptedException e) {
                Log.v("", "Catch memory");
                e.printStackTrace();
            }

            return null;
        }

    }

}
