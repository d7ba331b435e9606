/*
 * Lets the user pick an audio track from the device's audio library, preview it with play, pause
 * and a seek bar, choose a span of it on a range bar, and mux that span into the video named by
 * the "videofilename" extra. onCreate wires the views and shows the video timeline. The add button
 * starts a pick, and onActivityResult loads the chosen file into a MediaPlayer and builds the
 * range bar and playback listeners. The chosen spans live in EditorState's static fields; the done
 * action fills untouched ones with defaults, and FfmpegTask reads them on a worker thread to build
 * the ffmpeg command. A successful run opens SavedItemActivity, and a failure shows an error
 * toast.
 */
package com.dream.photovideoeditor.VideoEditor.Activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TimeFormatException;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.BaseActivity;
import com.EditorState;
import com.FfmpegProgress;
import com.RangeSeekBar;
import com.dream.photovideoeditor.R;
import com.dream.photovideoeditor.VideoEditor.VideoTrim.VideoLibTrim;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The View.OnClickListener interface serves only the add-audio button, which onCreate registers;
 * every other button gets its own anonymous listener in onActivityResult.
 */
public class AddMusicActivity extends BaseActivity implements View.OnClickListener
{
    ImageView addAudioButton;
    /**
     * Holds null before a pick, after a failed path lookup and after remove. The done action
     * starts ffmpeg only while it is non-null.
     */
    String audioPath;
    LinearLayout audioPlayPart;
    SeekBar audioSeekBar;
    private TextView audioPathText;
    /**
     * The picked audio's length in milliseconds, as reported by the player in onActivityResult.
     */
    private long audioDuration = 0;
    private VideoLibTrim timeLine;
    /**
     * Tags the audio pick so that onActivityResult can match its result.
     */
    public final int PICK_AUDIO_REQUEST = 1;
    /**
     * The lower bound of every range bar; nothing in this class changes it from 0.
     */
    float rangeStart = 0;
    LinearLayout rangeSeekbarLayout;
    int playClickCount = 0;
    TextView rangeStartText;
    TextView rangeEndText;
    /**
     * Stays 0 until a pick loads audio, so the done default for the audio length is 0 without one.
     */
    float audioSeconds;
    ProgressDialog progressDialog;
    String videoFileName;
    private TextView timeText;
    private String remainingTime;
    /**
     * Flipped by taps on timeText: an odd tap count shows the remaining time, an even count shows
     * the elapsed time.
     */
    boolean showRemainingTime;
    int toggleClickCount = 0;
    ImageView playButton;
    LinearLayout rangeSeekbarPart;
    /**
     * Copied once from the static VideoEditorActivity.duration when this object is built, so later
     * changes to that field do not reach this screen.
     */
    float videoLength = VideoEditorActivity.duration;
    ImageView removeAudioButton;

    /**
     * Starts as an empty player, so the first pick's release and the isPlaying checks in
     * onBackPressed and done have an object to act on. Each pick replaces it.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    private long currentPosition = 0;
    /**
     * Built on the main thread with the activity, so the seek bar refreshes it posts run on the UI
     * thread.
     */
    private final Handler handler = new Handler();
    Uri videoUri;

    // Resolves the file path of the picked audio; registers it in the media store if it has no "_data" entry.
    private String getAudioPath(Context context, Uri uri)
    {
        Cursor cursor = null;
        try
        {
            // loadInBackground runs the query right here on the calling thread, and it asks only
            // for the "_data" column.
            cursor = new CursorLoader(getApplicationContext(), uri, new String[] { "_data" }, null, null, null).loadInBackground();
            if (cursor != null && cursor.moveToFirst())
            {
                // A missing column throws IllegalArgumentException, which the Throwable catch
                // turns into a null result.
                int column = cursor.getColumnIndexOrThrow("_data");
                cursor.moveToFirst();
                return cursor.getString(column);
            }
            // This fallback applies when the Uri has no "_data" row. It registers the file in the
            // audio media store and returns the file's own path.
            File file = new File(uri.getPath());
            // A Uri whose path names no existing file gives null, and the caller then shows the
            // error toast.
            if (!file.exists())
            {
                return null;
            }
            ContentValues values = new ContentValues();
            // The store row gets the Uri's string form, while the method returns the file's own
            // path.
            values.put("_data", uri.toString());
            context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            return file.getPath();
        }
        catch (NullPointerException bug) {
            return null;
        }
        catch (Throwable throwable) {
            return null;
        }
        finally
        {
            // The finally block closes the cursor on every path, including the early return of the
            // found path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK counts, so a cancelled pick leaves the current state unchanged.
        if ((requestCode == PICK_AUDIO_REQUEST) && (resultCode == RESULT_OK))
        {

            this.audioPath = getAudioPath(getApplicationContext(), data.getData());
            if (this.audioPath == null) {
                // Nothing was loaded, so the audio controls stay hidden.
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                return;
            }
            // Swaps the add button for the player and range panels; the remove button reverses the
            // swap.
            this.addAudioButton.setVisibility(View.GONE);
            this.audioPlayPart.setVisibility(View.VISIBLE);
            this.rangeSeekbarPart.setVisibility(View.VISIBLE);
            try
            {
                if (this.audioPath  != null)
                {
                    // The player of the earlier pick, or the first empty one, is done with.
                    if (this.mediaPlayer != null) {
                        this.mediaPlayer.release();
                    }
                    // MediaPlayer.create returns null when the file cannot be prepared. The
                    // getDuration call after it then throws a NullPointerException, which the
                    // catch below turns into a toast.
                    this.mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(this.audioPath));
                    this.audioPathText.setText(new File(this.audioPath).getName());
                    // This field holds the picked audio's length in whole
                    // seconds. Integer division drops the fraction, so 185400 ms gives 185. The
                    // range bar and the default audio length both use this value.
                    this.audioSeconds = (this.mediaPlayer.getDuration() / 1000);
                    // Before any drag, the end label shows the whole length. For example, 185
                    // seconds gives 185000 ms.
                    this.rangeEndText.setText(EditorState.formatTime((long) (this.audioSeconds *1000)));
                }
            }
            catch (StringIndexOutOfBoundsException e)
            {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
            }
            catch (NumberFormatException e)
            {

            }
            catch (NullPointerException e)
            {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
            }
            // The range bar spans 0 to the audio length in seconds. If no audio could be loaded,
            // that upper bound stays at its previous value.
            // Each pick starts unmoved, so done takes the whole new audio, not an earlier range.
            EditorState.audioStart = EditorState.audioLength = 0;
            // A new bar is built on each pick. Remove clears the layout, so bars from earlier
            // picks do not pile up after a remove.
            final RangeSeekBar rangeSeekBar = new RangeSeekBar(this.rangeStart, this.audioSeconds, this);
            rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.RangeListener()
            {
                // min and max arrive as Floats in seconds. For example, a drag to 12.5 and 40 sets
                // audioStart to 12.5 and audioLength to 27.5, and the labels are formatted from
                // 12500 and 40000 ms.
                public void onRangeChanged(Object min, Object max)
                {
                    Float start = (Float) min;
                    Float end = (Float) max;
                    EditorState.audioStart = start;
                    EditorState.audioLength = end - start;
                    AddMusicActivity.this.rangeStartText.setText(EditorState.formatTime((long) (start * 1000.0F)));
                    AddMusicActivity.this.rangeEndText.setText(EditorState.formatTime((long) (end * 1000.0F)));
                }
            });
            // The layout is looked up again on each pick; remove relies on this field to clear it.
            this.rangeSeekbarLayout = (LinearLayout)findViewById(R.id.layoutRangeSeekbar);
            this.rangeSeekbarLayout.addView(rangeSeekBar);
            try
            {
                // The bar works in milliseconds, the same unit as the player position, so its
                // progress can go straight to seekTo.
                this.audioSeekBar.setMax(this.mediaPlayer.getDuration());
                this.audioDuration = this.mediaPlayer.getDuration();
                this.currentPosition = this.mediaPlayer.getCurrentPosition();
                // Playback starts as soon as a file is picked, and updateSeekBar then begins its
                // one-second refresh chain.
                this.mediaPlayer.start();
                this.playButton.setBackgroundResource(R.drawable.ic_pause);
                updateSeekBar();

                this.audioSeekBar.setOnTouchListener(new View.OnTouchListener()
                {
                    public boolean onTouch(View view, MotionEvent event)
                    {
                        // A touch seeks only while the audio plays. On a paused player the thumb
                        // moves but the play position stays. Returning false lets the SeekBar
                        // handle the touch as well.
                        if (AddMusicActivity.this.mediaPlayer.isPlaying())
                        {
                            AddMusicActivity.this.mediaPlayer.seekTo(((SeekBar) view).getProgress());
                        }
                        return false;
                    }
                });
                this.playButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        int icon;
                        AddMusicActivity.this.playClickCount++;
                        // A press pauses the audio while it plays, and plays it otherwise, also
                        // after it has played to its end.
                        if (AddMusicActivity.this.mediaPlayer.isPlaying())
                        {
                            AddMusicActivity.this.mediaPlayer.pause();
                            // A pending refresh would find the player stopped and reset the bar.
                            AddMusicActivity.this.handler.removeCallbacksAndMessages(null);
                            // Leaves the bar at the paused position, so resuming continues from
                            // where the thumb shows.
                            AddMusicActivity.this.audioSeekBar.setProgress(AddMusicActivity.this.mediaPlayer.getCurrentPosition());
                            icon = R.drawable.ic_play;
                        }
                        else
                        {
                            AddMusicActivity.this.mediaPlayer.start();
                            AddMusicActivity.this.updateSeekBar();
                            icon = R.drawable.ic_pause;
                        }
                        AddMusicActivity.this.playButton.setBackgroundResource(icon);
                    }
                });
                // Remove pauses but keeps the player and leaves the EditorState audio values as
                // they are. The next pick resets them, and done refuses to run while audioPath is
                // null.
                this.removeAudioButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        if (AddMusicActivity.this.mediaPlayer.isPlaying()) {
                            AddMusicActivity.this.mediaPlayer.pause();
                        }
                        AddMusicActivity.this.audioPath = null;
                        AddMusicActivity.this.playClickCount = 0;
                        AddMusicActivity.this.rangeSeekbarLayout.removeAllViews();
                        AddMusicActivity.this.audioPlayPart.setVisibility(View.GONE);
                        AddMusicActivity.this.rangeSeekbarPart.setVisibility(View.GONE);
                        AddMusicActivity.this.addAudioButton.setVisibility(View.VISIBLE);
                    }
                });
                // The display changes at the next one-second refresh, not at the tap itself.
                this.timeText.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        AddMusicActivity.this.toggleClickCount++;
                        if (AddMusicActivity.this.toggleClickCount % 2 != 0)
                        {
                            AddMusicActivity.this.showRemainingTime = true;
                            return;
                        }
                        AddMusicActivity.this.showRemainingTime = false;
                    }
                });
            }
            catch (NumberFormatException e)
            {

            }
            catch (NullPointerException e)
            {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy()
    {
        // The player and its seek bar refresh end with the screen.
        this.handler.removeCallbacksAndMessages(null);
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        super.onDestroy();
    }

    public void onBackPressed()
    {
        // Before leaving, the audio is paused and the static VideoEditorActivity.videoNeedsLoad
        // flag is set.
        if (this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }
        VideoEditorActivity.videoNeedsLoad = true;
        super.onBackPressed();
    }

    /**
     * Only the add-audio button reaches this handler. It asks an app to pick from the external
     * audio store, and a failure to start the pick, such as no app handling it, shows a toast.
     */
    public void onClick(View view)
    {
        if (view.getId() == R.id.btnAddAudioPlayer)
            try {
                Intent intent =
                        new Intent("android.intent.action.PICK", android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, PICK_AUDIO_REQUEST);
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(),R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
            }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addmusic);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Add Music Mp3");

        // The same string serves as a Uri for the timeline, as a file path for ffmpeg and as the
        // base of the output name.
        videoFileName = getIntent().getStringExtra("videofilename");

         videoUri = Uri.parse(videoFileName);
        audioPlayPart = (LinearLayout)findViewById(R.id.llAudioPlayPart);
        rangeSeekbarPart = (LinearLayout) findViewById(R.id.llrangeSeekbar);
        addAudioButton = (ImageView)findViewById(R.id.btnAddAudioPlayer);
        timeText = (TextView)findViewById(R.id.txtTimeSet);
        playButton = (ImageView)findViewById(R.id.btnAudioPlay);
        audioPathText = (TextView)findViewById(R.id.txtAudioPath);
        removeAudioButton = (ImageView)findViewById(R.id.btnRemoveAudio);
        audioSeekBar = (SeekBar)findViewById(R.id.seekAudioBar);
        rangeStartText = (TextView)findViewById(R.id.txtRangeStart);
        rangeEndText = (TextView)findViewById(R.id.txtRangeEnd);

        this.timeLine = ((VideoLibTrim)findViewById(R.id.timeLine));
        if (this.timeLine != null)
        {
            // The timeline gets the video length truncated to an int.
            this.timeLine.setMaxDuration((int)this.videoLength);
            this.timeLine.setVideoURI(this.videoUri);
            this.timeLine.setVideoInformationVisibility(true);
        }
        this.addAudioButton.setOnClickListener(this);
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Menu items not matched below are reported as handled with no action.
        switch (item.getItemId())
        {
            default:
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.done:
                try
                {
                    if (this.mediaPlayer.isPlaying())
                    {
                        this.mediaPlayer.pause();
                    }
                }
                catch (NullPointerException e)
                {
                }
                String sourceName;
                try
                {
                    // Strips one trailing extension, if it is one of the five listed. For example,
                    // "/sd/trip.mkv" gives "trip", while "clip.mov" and "A.MP4" stay unchanged
                    // because the match is exact and case-sensitive. A null file name makes the
                    // File constructor throw, and "Music" is used instead.
                    sourceName = new File(this.videoFileName).getName().replaceAll("\\.mp4$", "").replaceAll("\\.mkv$", "").replaceAll("\\.3gp$", "").replaceAll("\\.avi$", "").replaceAll("\\.vob$", "");
                }
                catch (Exception e)
                {
                    sourceName = "Music";
                }
                // The name is "Music_", the source name, then the hour and minute and the day and
                // month abbreviation, so runs made in the same minute share a name.
                EditorState.outputName = "Music_" + sourceName + "_" + new SimpleDateFormat("HH-mm_dd-MMM").format(new Date());
                EditorState.outputPath = EditorState.outputDirectory + EditorState.outputName + ".mp4";
                // Both values at zero mean no video trim was set, so the whole video is used, from
                // 0 for videoLength seconds.
                if (EditorState.startTime == 0.0F && EditorState.endTime == 0.0F)
                {
                    EditorState.startTime = 0.0F;
                    EditorState.endTime = this.videoLength;
                    EditorState.clipDuration = this.videoLength;
                }
                // An untouched range means the whole audio from 0. onActivityResult zeroes these
                // values on each pick, so a pick with no drag always lands here.
                if (EditorState.audioStart == 0.0F && EditorState.audioLength == 0.0F)
                {
                    EditorState.audioStart = 0.0F;
                    EditorState.audioLength = this.audioSeconds;
                }
                // The check runs after the defaults are written, so EditorState is updated even
                // when no audio is chosen.
                if (this.audioPath != null)
                {
                    new FfmpegTask().execute();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), R.string.toast_first_select_audio, Toast.LENGTH_SHORT).show();
                }
                return true;
        }
    }

    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Sets the bar to the current position. While the audio plays, it posts one refresh a second
     * later, and that refresh calls this method again, so the chain lasts as long as playback
     * does. When the audio has stopped, it pauses and puts the bar back to 0.
     */
    public void updateSeekBar()
    {
        try
        {
            this.audioSeekBar.setProgress(this.mediaPlayer.getCurrentPosition());
            if (this.mediaPlayer.isPlaying())
            {
                Runnable refresh = new Runnable()
                {
                    public void run() {
                        AddMusicActivity.this.updateSeekBar();
                        int position = AddMusicActivity.this.mediaPlayer.getCurrentPosition();
                        AddMusicActivity.this.currentPosition = position;
                        // Position minus duration is zero or negative. For example, 30000 of
                        // 185000 gives -155000. The minus signs are then stripped from the
                        // formatted text, and a single "-" is put in front when the remaining time
                        // is shown.
                        int remaining = position - AddMusicActivity.this.mediaPlayer.getDuration();
                        AddMusicActivity.this.remainingTime = EditorState.formatSignedTime(remaining);
                        String unsignedTime = AddMusicActivity.this.remainingTime.replaceAll("-", "");
                        if (AddMusicActivity.this.showRemainingTime) {
                            AddMusicActivity.this.timeText.setText("-" + unsignedTime);
                        } else {
                            AddMusicActivity.this.timeText.setText(EditorState.formatTime(AddMusicActivity.this.currentPosition));
                        }

                        // When playback ends, the updateSeekBar call at the top of this run has
                        // already reset the bar to 0, and here the icon returns to play.
                        if(!AddMusicActivity.this.mediaPlayer.isPlaying())
                            AddMusicActivity.this.playButton.setBackgroundResource(R.drawable.ic_play);

                    }
                };
                this.handler.postDelayed(refresh, 1000L);
                return;
            } else {
                this.mediaPlayer.pause();
                this.audioSeekBar.setProgress(0);
            }
        } catch (NumberFormatException badEx) {
        }
        catch (NullPointerException e) {
            Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A raw AsyncTask. onPreExecute and onPostExecute run on the UI thread, and doInBackground
     * runs the ffmpeg process on a worker. The result is the output path, or null on failure.
     */
    final class FfmpegTask extends AsyncTask {
        FfmpegTask() {
        }

        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog = new ProgressDialog(AddMusicActivity.this);
            progressDialog.setMessage("Adding Music...");
            progressDialog.setIndeterminate(true);
            // The dialog cannot be cancelled, so the back key cannot dismiss it while ffmpeg runs.
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

        }

        private String mergeAudio() {

            // The paths are read once when the task starts, so later picks do not change this run.
            final String videoFilePath = videoFileName;
            final String audioFilePath = audioPath;
            String outputFilePath = EditorState.outputPath;

            FfmpegProgress.ProgressListener listener = new FfmpegProgress.ProgressListener() {
                @Override
                public void onProgress(final String progress) {
                    // The dialog is a view: it is changed on the UI thread, not on ffmpeg's.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage("Adding Music..." + progress);
                        }
                    });
                }
            };

            try {
                // The video input is cut to clipDuration from startTime, and the audio input to
                // audioLength from audioStart. The first stream of each input is mapped, both are
                // copied without re-encoding, and the output is capped at clipDuration. -y
                // overwrites an existing file. The numbers are Java float strings, such as "12.5".
                ProcessBuilder pb = new ProcessBuilder("/data/data/com.dream.photovideoeditor/ffmpeg",
                        "-y",
					    "-ss", "" + EditorState.startTime,
                        "-t",  "" + EditorState.clipDuration,
                        "-i", videoFilePath,
                        "-ss", "" + EditorState.audioStart,
					    "-t", "" + EditorState.audioLength,
                        "-i", audioFilePath,
                        "-map","0:0",
                        "-map", "1:0",
                        "-acodec", "copy",
                        "-vcodec", "copy",
					    "-ss", "0",
                        "-strict", "-2",
					    "-t", "" + EditorState.clipDuration,
                        outputFilePath);

                Process proc;

                // ffmpeg writes its status lines to stderr, so merging the two streams lets this
                // loop read the progress and keeps the pipe drained.
                proc = pb.redirectErrorStream(true).start();

                BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                String output;
                Log.v("", "***Starting FFMPEG***");
                while ((output = reader.readLine()) != null) {
                    Log.d("DD->", "***" + output + "***");
                    // The shared static lastLine keeps the most recent line of ffmpeg output.
                    FfmpegProgress.lastLine = output;

                    try {
                        try {
                            // Takes the 11 characters after "time=", such as "00:01:30.00". The
                            // division treats the parsed value as milliseconds, so 90000 against a
                            // 180-second clip gives 50%. A line with no "time=" gives k as -1. Any
                            // slice or parse that throws is caught, and that line sends no
                            // progress.
                            int k = output.lastIndexOf("time=");
                            String hh = output.substring(k + 5, k + 16);
                            double time2 = FfmpegProgress.parseTime(hh);
                            double time3 = time2 / (EditorState.clipDuration*1000.0);
                            time3 = time3 * 100.0;
                            int prgs = (int) time3;
                            listener.onProgress(prgs + "%");

                        } catch (StringIndexOutOfBoundsException ex) {
                            ex.printStackTrace();
                        } catch (TimeFormatException ex) {
                            ex.printStackTrace();
                        } catch (RuntimeException ex) {
                            ex.printStackTrace();
                        }

                        System.out.println("DD->" + FfmpegProgress.lastLine);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                }
                Log.d("Stop", "After While");
                // Only a zero exit code means the output was written.
                if (proc.waitFor() == 0) return outputFilePath;

            } catch (IOException | InterruptedException e) {
                Log.v("", "Catch memory");
                e.printStackTrace();
            }
            // null tells onPostExecute that ffmpeg failed or could not run.
            return null;
        }

        /**
         * Runs on the worker thread; its return value reaches onPostExecute.
         */
        protected String doInBackground(Object[] params) {
            return mergeAudio();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // The dialog is closed before the result is checked, so it goes away on failure as
            // well.
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException ex) {
                    // The dialog's window has already gone with the screen.
                    ex.printStackTrace();
                }
            }
            if (result == null) {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                return;
            }

            // The saved-items screen opens when ffmpeg wrote the output.
            Intent st = new Intent(AddMusicActivity.this, SavedItemActivity.class);
            startActivity(st);
        }
    }
}
