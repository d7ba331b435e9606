/*
 * Applies one of four ffmpeg edits to the video whose path arrives in the launching Intent: speed
 * up, slow down, scale to a chosen size, or rotate and mirror. The "position" extra picks the
 * effect and the option list shown, and a tap on the horizontal list stores the chosen index. The
 * done menu item then starts the matching AsyncTask. Each task builds its filter and output path
 * in onPreExecute on the UI thread, runs ffmpeg in doInBackground while turning its "time=" lines
 * into a percentage in a progress dialog, and opens ShareVideoActvity when ffmpeg exits with code
 * 0. Clip bounds, output name and path travel through the static EditorState fields.
 */
package com.dream.photovideoeditor.VideoEditor.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.photovideoeditor.R;
import com.dream.photovideoeditor.VideoEditor.VideoTrim.VideoLibTrim;
import com.dream.photovideoeditor.VideoEditor.Views.HorizontalListView;
import com.BaseActivity;
import com.FormatAdapter;
import com.EditorState;
import com.FfmpegProgress;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lets the user reduce speed, raise speed, change video frame size, rotate
 * videos.
 */

public class VideoMotionSFActivity extends BaseActivity {
    /**
     * One dialog field is shared by all four tasks: each onPreExecute replaces it, progress
     * callbacks post text to it from the UI thread, and onPostExecute dismisses it.
     */
    ProgressDialog progressDialog;
    private VideoLibTrim trimTimeline;
    /**
     * Read once when the activity object is created, so a later change to
     * VideoEditorActivity.duration is not seen here; it caps the timeline and stands in for the
     * end time when no trim was set.
     */
    float maxDuration = VideoEditorActivity.duration;
    TextView sizeView;
    String selectedOption;
    String[] options;
    /**
     * Launch-time code from the "position" extra: 2 is fast motion, 3 slow motion, 12 resize and
     * 13 rotate; with any other value options stays unset and the done item starts no task.
     */
    int effectType;
    HorizontalListView optionList;
    Uri videoUri;
    TextView labelView;
    String videoPath;
    /**
     * Index into options. It starts at 0, which matches the first option that onCreate writes to
     * sizeView, so pressing done without a tap uses the first choice; each task maps it to a
     * filter through an if-chain.
     */
    int selectedIndex;
    /**
     * timestamp is set by the done item just before a task starts and becomes the suffix of the
     * output file name.
     */
    String speedFilter, rotateFilter, timestamp,resizeFilter;
    /**
     * Screen size in pixels, captured in onCreate and used only by the DisplayFIT resize option.
     */
    int screenWidth,screenHeight;

    @Override
    public void onBackPressed() {
        // Raises the shared reload flag on VideoEditorActivity before the default back handling
        // finishes this screen; the toolbar home button also routes here.
        VideoEditorActivity.videoNeedsLoad = true;
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motionvideosf);
        // The up arrow arrives as android.R.id.home and is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(
                R.string.title_fastmotion));
        // The same string is used as a plain file path for ffmpeg and parsed as a Uri for the
        // timeline, so it is expected to be a filesystem path.
        Intent extras = getIntent();
        videoPath = extras.getStringExtra("videofilename");
        effectType = extras.getIntExtra("position", 0);
        videoUri = Uri.parse(videoPath);

        labelView = (TextView) findViewById(R.id.txtlable);
        sizeView = (TextView) findViewById(R.id.tv_size);
        // Each branch sets title, label, option list and initial size text, and in each the
        // initial text is the first option, in line with selectedIndex starting at 0.
        if (effectType == 2) {
            getSupportActionBar().setTitle(getResources().getString(
                    R.string.title_fastmotion));
            labelView.setText("Speed is : ");
            sizeView.setText("1.5x");
            options = new String[] { "1.5x", "2x", "3x", "4x", "5x", "6x" };
        } else if (effectType == 3) {
            getSupportActionBar().setTitle(getResources().getString(
                    R.string.title_slowmotion));
            labelView.setText("Speed is : ");
            options = new String[] { "1/2x", "1/3x", "1/4x", "1/5x", "1/6x" };
            sizeView.setText("1/2x");

        } else if (effectType == 12) {
            getSupportActionBar().setTitle(getResources().getString(
                    R.string.title_resize_video));
            labelView.setText("Size is : ");

            // Indexes 0 to 7 map one-to-one to the scale filters in ResizeTask; index 8,
            // DisplayFIT, scales to the screen size read further down.
            options = new String[] {"240x120","480x320","840x420","1080x720","120x240","320x480","420x840","720x1080","DisplayFIT"};
            sizeView.setText("240x120");

        } else if (effectType == 13) {
            getSupportActionBar().setTitle(
                    getResources().getString(R.string.title_rotate_video));
            labelView.setText("Angle is : ");
            options = new String[] { "90", "180", "270", "Mirror" };
            sizeView.setText("90");

        }
        // The timeline view may be absent from the layout; when present it gets the video and the
        // full duration as its limit.
        trimTimeline = (VideoLibTrim) findViewById(R.id.timeLine);
        if (trimTimeline != null) {
            trimTimeline.setMaxDuration((int) maxDuration);
            trimTimeline.setVideoURI(videoUri);
            trimTimeline.setVideoInformationVisibility(true);
        }

        // Read before the list is built so the DisplayFIT option has its size ready when a resize
        // task starts.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth=display.getWidth();
        screenHeight=display.getHeight();
        optionList = (HorizontalListView) findViewById(R.id.hlist_motion);
        optionList.setAdapter(new FormatAdapter(VideoMotionSFActivity.this,
                options));

        optionList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v,
                                            int position, long id) {

                        // Only the index is kept for the tasks; the option text goes to sizeView
                        // for display.
                        selectedIndex = position;
                        selectedOption = options[selectedIndex];
                        sizeView.setText(selectedOption);
                    }
                });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.done:
                // Both bounds at zero are read as no trim chosen, so the whole video becomes the
                // clip. For a 30 s video, clipDuration becomes 30 and ffmpeg runs with -ss 0 -t
                // 30.
                if (EditorState.endTime == 0 && EditorState.startTime == 0) {
                    EditorState.startTime = 0;
                    EditorState.endTime = maxDuration;
                    EditorState.clipDuration = maxDuration;
                }
                // The pattern is hour-minute, an underscore, then day and short month name, so two
                // runs in the same minute of the same day give the same name and ffmpeg's -y
                // overwrites the earlier file.
                SimpleDateFormat df = new SimpleDateFormat("HH-mm_dd-MMM");
                timestamp = df.format(new Date());
                // A new task instance is made for each press because an AsyncTask can be executed
                // only once.
                if (effectType == 2) {
                    new FastMotionTask().execute();
                } else if (effectType == 3) {
                    new SlowMotionTask().execute();
                }
                else if (effectType == 12) {
                    new ResizeTask().execute();
                }
                else if (effectType == 13) {
                    new RotateTask().execute();
                }
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, including ids not handled here.
        return true;
    }

    /**
     * onPreExecute runs on the UI thread and fills speedFilter and EditorState.outputPath before
     * doInBackground reads them. That ordering is why they are fields rather than locals.
     * onPostExecute opens the share screen, or shows an error when ffmpeg failed.
     */
    final class FastMotionTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
            // Runs off the UI thread; the returned path, or null, is handed to onPostExecute.
            return encodeFastMotion();
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is the output path, or null when ffmpeg failed.
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();
            if (result == null) {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                return;
            }
            // No extra is attached here; the output path stays in EditorState.outputPath.
            Intent i = new Intent(getApplicationContext(),
                    ShareVideoActvity.class);
            startActivity(i);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh non-cancelable spinner replaces the shared dialog, so the user cannot
            // dismiss it while ffmpeg runs.
            progressDialog = new ProgressDialog(VideoMotionSFActivity.this);
            progressDialog.setMessage("Speed Video Loading...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // Each factor is the inverse of the shown speed: 1.5x uses 0.667, so a 15 s clip
            // becomes about 10 s of output (15 * 0.667 = 10.005), and newDuration is the length
            // progress is measured against. An index outside 0 to 5 leaves speedFilter and
            // newDuration at their earlier values.
            if (selectedIndex == 0) {
                speedFilter = "setpts=0.667*PTS";
                EditorState.newDuration = (float) (EditorState.clipDuration * 0.667);
            } else if (selectedIndex == 1) {
                speedFilter = "setpts=0.5*PTS";
                EditorState.newDuration = (float) (EditorState.clipDuration * 0.5);
            } else if (selectedIndex == 2) {
                speedFilter = "setpts=0.333*PTS";
                EditorState.newDuration = (float) (EditorState.clipDuration * 0.333);
            } else if (selectedIndex == 3) {
                speedFilter = "setpts=0.25*PTS";
                EditorState.newDuration = (float) (EditorState.clipDuration * 0.25);
            } else if (selectedIndex == 4) {
                speedFilter = "setpts=0.2*PTS";
                EditorState.newDuration = (float) (EditorState.clipDuration * 0.2);
            }else if (selectedIndex == 5) {
                speedFilter = "setpts=0.1667*PTS";
                EditorState.newDuration = (float) (EditorState.clipDuration * 0.1667);
            }
            // Suffix removal is case-sensitive and applied in this order, so clip.mp4 gives clip,
            // clip.MP4 stays as it is, and a.mp4.mkv gives a.mp4. If anything throws, the name
            // falls back to Vid.
            String sourceName = "Vid";
            try {
                File inFile = new File(videoPath);
                String outNAme = inFile.getName();
                outNAme = outNAme.replaceAll("\\.mp4$", "")
                        .replaceAll("\\.mkv$", "").replaceAll("\\.3gp$", "")
                        .replaceAll("\\.avi$", "").replaceAll("\\.vob$", "");
                sourceName = outNAme;
            } catch (Exception e) {
                // keep the default name
            }
            // outputDirectory is joined with no separator, so it must already end with one; the
            // file becomes Fast_, the source name, an underscore, the timestamp and .mp4.
            EditorState.outputName = "Fast_" + sourceName + "_"
                    + timestamp;
            EditorState.outputPath = EditorState.outputDirectory
                    + EditorState.outputName + ".mp4";
        }

        private String encodeFastMotion() {
            // The shared fields are copied into locals once, so the whole run uses the values
            // onPreExecute set.
            String input = videoPath;
            String filter = speedFilter;
            String output = EditorState.outputPath;
            // The listener only forwards text to the dialog; the percentage string itself is built
            // in the read loop below.
            FfmpegProgress.ProgressListener listener = new FfmpegProgress.ProgressListener() {

                @Override
                public void onProgress(final String msg) {
                    // The dialog is a view: it is changed on the UI thread, not on ffmpeg's.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage("Speed Video Loading.." + msg);
                        }
                    });
                }
            };
            // -ss before -i seeks the input to startTime and -t keeps clipDuration seconds; -r 12
            // sets 12 output frames per second, -an drops the audio track, and -y overwrites an
            // existing output file.
            try {
                /** Command to generate the final output video */
                ProcessBuilder pb = new ProcessBuilder("/data/data/com.dream.photovideoeditor/ffmpeg",
                        "-y", "-ss", "" + EditorState.startTime, "-t",
                        "" + EditorState.clipDuration, "-i", input,"-r","12", "-vf", filter,"-an", output);
                // Merging stderr into stdout gives one stream to read, which is where ffmpeg
                // writes its progress lines, and draining that single stream keeps a full pipe
                // from stalling the process.
                Process processVideo = pb.redirectErrorStream(true).start();
                BufferedReader br2 = new BufferedReader(new InputStreamReader(
                        processVideo.getInputStream()));
                String newLine = "";
                Log.v("", "***Starting FFMPEG***");

                // The loop ends only when ffmpeg closes its output, so doInBackground blocks until
                // the encode finishes.
                while ((newLine = br2.readLine()) != null) {
                    Log.d("", "***" + newLine + "***");
                    // lastLine is a static on FfmpegProgress that always holds the newest ffmpeg
                    // line.
                    FfmpegProgress.lastLine = newLine;
                    // A line without time= gives lastIndexOf -1, so the cut starts at index 4, and
                    // short lines then throw StringIndexOutOfBoundsException. Both named
                    // exceptions are RuntimeExceptions, so any parse failure is printed and the
                    // loop moves on to the next line.
                    try {
                        // Each line is expected to carry an 11-character timestamp right after
                        // "time=", a time of the output. If parseTime returns 7500 and the output
                        // lasts newDuration 15 s, the value is (int)(7500 / 15000.0 * 100) = 50,
                        // shown as "50%".
                        listener.onProgress(""
                                + (int) ((FfmpegProgress.parseTime(newLine
                                .substring(
                                        newLine.lastIndexOf("time=") + 5,
                                        newLine.lastIndexOf("time=") + 16))
                                / (EditorState.newDuration * 1000.0)) * 100) + "%");
                    } catch (StringIndexOutOfBoundsException e) {

                        e.printStackTrace();
                    } catch (android.util.TimeFormatException e) {

                        e.printStackTrace();
                    } catch (RuntimeException e) {

                        e.printStackTrace();
                    }
                    // Every line, parsed or not, is echoed to standard output after being logged.
                    System.out.println("DD->" + FfmpegProgress.lastLine);

                } // End of While
                Log.d("Stop", "After While");
                // Only a zero exit code means the output was written.
                if (processVideo.waitFor() == 0) return output;
            } catch (IOException | InterruptedException e) {
                Log.v("", "Catch memory");
                e.printStackTrace();
            }
            // Reached on a nonzero exit, an I/O error or an interrupt; onPostExecute turns this
            // null into the error toast.
            return null;
        }
    }
    /**
     * This follows the same flow as FastMotionTask but stretches timestamps.
     */
    final class SlowMotionTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            // Same flow as FastMotionTask: blocks until ffmpeg ends and returns the output path or
            // null.
            return encodeSlowMotion();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();
            if (result == null) {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent i = new Intent(getApplicationContext(),
                    ShareVideoActvity.class);
            startActivity(i);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same dialog setup as the fast task, with its own message that progress updates
            // extend.
            progressDialog = new ProgressDialog(VideoMotionSFActivity.this);
            progressDialog.setMessage("Slowing Video...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            // A PTS factor above 1 plays slower, by the factor the option shows. At index 0
            // (1/2x, setpts 2.0), a 10 s clip gives an outputDuration of 20 s.
            if (selectedIndex == 0) {
                speedFilter = "setpts=2.0*PTS";
                EditorState.outputDuration = (float) (EditorState.clipDuration * 2.0);
            } else if (selectedIndex == 1) {
                speedFilter = "setpts=3.0*PTS";
                EditorState.outputDuration = (float) (EditorState.clipDuration * 3.0);
            } else if (selectedIndex == 2) {
                speedFilter = "setpts=4.0*PTS";
                EditorState.outputDuration = (float) (EditorState.clipDuration * 4.0);
            } else if (selectedIndex == 3) {
                speedFilter = "setpts=5.0*PTS";
                EditorState.outputDuration = (float) (EditorState.clipDuration * 5.0);
            } else if (selectedIndex == 4) {
                speedFilter = "setpts=6.0*PTS";
                EditorState.outputDuration = (float) (EditorState.clipDuration * 6.0);
            } else if (selectedIndex == 5) {
                speedFilter = "setpts=4.0*PTS";
                EditorState.outputDuration = (float) (EditorState.clipDuration * 4.0);
            }
            String sourceName = "Vid";
            try {
                File inFile = new File(videoPath);
                String outNAme = inFile.getName();
                outNAme = outNAme.replaceAll("\\.mp4$", "")
                        .replaceAll("\\.mkv$", "").replaceAll("\\.3gp$", "")
                        .replaceAll("\\.avi$", "").replaceAll("\\.vob$", "");
                sourceName = outNAme;
            } catch (Exception e) {
                // keep the default name
            }

            // Same naming and directory rule as the fast task, with a Slow_ prefix.
            EditorState.outputName =  "Slow_"+sourceName + "_"
                    + timestamp;
            EditorState.outputPath = EditorState.outputDirectory
                    + EditorState.outputName + ".mp4";
        }

        private String encodeSlowMotion() {
            String input = videoPath;
            String filter = speedFilter;
            String output = EditorState.outputPath;
            FfmpegProgress.ProgressListener listener = new FfmpegProgress.ProgressListener() {

                @Override
                public void onProgress(final String msg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage("Slowing Video.." + msg);
                        }
                    });
                }
            };
            try {
                /** Command to generate the final output video */
                ProcessBuilder pb = new ProcessBuilder("/data/data/com.dream.photovideoeditor/ffmpeg",
                        "-y", "-ss", "" + EditorState.startTime, "-t",
                        "" + EditorState.clipDuration, "-i", input,"-r","12", "-vf", filter,"-an", output);
                Process processVideo = pb.redirectErrorStream(true).start();
                BufferedReader br2 = new BufferedReader(new InputStreamReader(
                        processVideo.getInputStream()));
                String newLine = "";
                Log.v("", "***Starting FFMPEG***");

                while ((newLine = br2.readLine()) != null) {
                    Log.d("", "***" + newLine + "***");
                    FfmpegProgress.lastLine = newLine;
                    try {
                        // Progress divides by outputDuration, the stretched length: a 10 s clip at
                        // 1/2x lasts 20 s, so a parsed time of 5000 gives 5000 / 20000 * 100 =
                        // 25%.
                        listener.onProgress(""
                                + (int) ((FfmpegProgress.parseTime(newLine
                                .substring(
                                        newLine.lastIndexOf("time=") + 5,
                                        newLine.lastIndexOf("time=") + 16))
                                / (EditorState.outputDuration * 1000.0)) * 100) + "%");
                    } catch (StringIndexOutOfBoundsException e) {

                        e.printStackTrace();
                    } catch (android.util.TimeFormatException e) {

                        e.printStackTrace();
                    } catch (RuntimeException e) {

                        e.printStackTrace();
                    }
                    System.out.println("DD->" + FfmpegProgress.lastLine);

                } // End of While
                Log.d("Stop", "After While");
                if (processVideo.waitFor() == 0) return output;
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Scales frames with an ffmpeg scale filter, following the same dialog, naming and result flow
     * as the speed tasks but keeping the audio.
     */
    final class ResizeTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            return encodeResize();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();
            if (result == null) {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent i = new Intent(getApplicationContext(),
                    ShareVideoActvity.class);
            startActivity(i);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(VideoMotionSFActivity.this);
            progressDialog.setMessage("Resizing Video...Sit back and relax."+"This may take Min while, depending on file size.");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            // Values are width then height. Indexes 0 to 7 match the option strings; index 8 uses
            // the screen size from onCreate, so a 1080 by 2340 screen gives scale=1080:2340.
            if (selectedIndex == 0) {
                resizeFilter = "scale=240:120";
            } else if (selectedIndex == 1) {
                resizeFilter = "scale=480:320";
            } else if (selectedIndex == 2) {
                resizeFilter = "scale=840:420";
            } else if (selectedIndex == 3) {
                resizeFilter = "scale=1080:720";
            }
            else if (selectedIndex == 4) {
                resizeFilter = "scale=120:240";
            }
            else if (selectedIndex == 5) {
                resizeFilter = "scale=320:480";
            }
            else if (selectedIndex == 6) {
                resizeFilter = "scale=420:840";
            }
            else if (selectedIndex == 7) {
                resizeFilter = "scale=720:1080";
            }
            else if (selectedIndex == 8) {
                resizeFilter = "scale="+screenWidth+":"+ screenHeight;
            }

            String sourceName = "Vid";
            try {
                File inFile = new File(videoPath);
                String outNAme = inFile.getName();
                outNAme = outNAme.replaceAll("\\.mp4$", "")
                        .replaceAll("\\.mkv$", "").replaceAll("\\.3gp$", "")
                        .replaceAll("\\.avi$", "").replaceAll("\\.vob$", "");
                sourceName = outNAme;
            } catch (Exception e) {
                // keep the default name
            }
            // Same naming and directory rule as the speed tasks, with a Resize_ prefix.
            EditorState.outputName ="Resize_"+ sourceName + "_"
                    + timestamp;
            EditorState.outputPath = EditorState.outputDirectory
                    + EditorState.outputName + ".mp4";
        }

        private String encodeResize() {
            String input = videoPath;
            String filter = resizeFilter;
            String output = EditorState.outputPath;
            FfmpegProgress.ProgressListener listener = new FfmpegProgress.ProgressListener() {

                @Override
                public void onProgress(final String msg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage("Resizing Video.." + msg);
                        }
                    });
                }
            };
            // No -r or -an here: ffmpeg keeps its own frame rate choice and the audio stays;
            // -strict experimental lets ffmpeg use encoders marked experimental.
            try {
                /** Command to generate the final output video */
                ProcessBuilder pb = new ProcessBuilder("/data/data/com.dream.photovideoeditor/ffmpeg",
                        "-y", "-ss", "" + EditorState.startTime, "-t",
                        "" + EditorState.clipDuration, "-i", input, "-vf", filter,"-strict", "experimental", output);
                Process processVideo = pb.redirectErrorStream(true).start();
                BufferedReader br2 = new BufferedReader(new InputStreamReader(
                        processVideo.getInputStream()));
                String newLine = "";
                Log.v("", "***Starting FFMPEG***");

                while ((newLine = br2.readLine()) != null) {
                    Log.d("", "***" + newLine + "***");
                    FfmpegProgress.lastLine = newLine;
                    try {
                        // Scaling does not change length, so progress divides by clipDuration: a
                        // parsed 6000 into a 12 s clip gives 50%.
                        listener.onProgress(""
                                + (int) ((FfmpegProgress.parseTime(newLine
                                .substring(
                                        newLine.lastIndexOf("time=") + 5,
                                        newLine.lastIndexOf("time=") + 16))
                                / (EditorState.clipDuration * 1000.0)) * 100) + "%");
                    } catch (StringIndexOutOfBoundsException e) {

                        e.printStackTrace();
                    } catch (android.util.TimeFormatException e) {

                        e.printStackTrace();
                    } catch (RuntimeException e) {

                        e.printStackTrace();
                    }
                    System.out.println("DD->" + FfmpegProgress.lastLine);

                } // End of While
                Log.d("Stop", "After While");
                if (processVideo.waitFor() == 0) return output;
            } catch (IOException | InterruptedException e) {
                Log.v("", "Catch memory");
                e.printStackTrace();
            }
            return null;
        }
    }
    /**
     * Rotates or mirrors frames with ffmpeg transpose filters and, unlike the other tasks,
     * re-encodes the video with libx264 and hands the output path to the share screen as an extra.
     */
    final class RotateTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            return encodeRotation();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();
            if (result == null) {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent i = new Intent(getApplicationContext(),
                    ShareVideoActvity.class);
            // The extra uses the same key this activity reads its own input path from.
            i.putExtra("videofilename", EditorState.outputPath);
            startActivity(i);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(VideoMotionSFActivity.this);
            progressDialog.setMessage("Rotating Video...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            // transpose=1 turns 90 degrees clockwise and applying it twice gives 180; transpose=2
            // turns 90 degrees counterclockwise, the same as 270 clockwise; transpose=0 followed
            // by transpose=1 gives a mirror image.
            if (selectedIndex == 0) {
                rotateFilter = "transpose=1";
            } else if (selectedIndex == 1) {
                rotateFilter = "transpose=1,transpose=1";
            } else if (selectedIndex == 2) {
                rotateFilter = "transpose=2";
            } else if (selectedIndex == 3) {
                rotateFilter = "transpose=0,transpose=1";
            }
            String sourceName = "Vid";
            try {
                File inFile = new File(videoPath);
                String outNAme = inFile.getName();
                outNAme = outNAme.replaceAll("\\.mp4$", "")
                        .replaceAll("\\.mkv$", "").replaceAll("\\.3gp$", "")
                        .replaceAll("\\.avi$", "").replaceAll("\\.vob$", "");
                sourceName = outNAme;
            } catch (Exception e) {
                // keep the default name
            }

            // Same naming and directory rule as the other tasks, with a Rotate_ prefix.
            EditorState.outputName ="Rotate_"+ sourceName + "_"
                    + timestamp;
            EditorState.outputPath = EditorState.outputDirectory
                    + EditorState.outputName + ".mp4";

        }

        private String encodeRotation() {
            String input = videoPath;
            String filter = rotateFilter;
            String output = EditorState.outputPath;
            FfmpegProgress.ProgressListener listener = new FfmpegProgress.ProgressListener() {

                @Override
                public void onProgress(final String msg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage("Rotating Video.." + msg);
                        }
                    });
                }
            };
            // -r 25 sets 25 output frames per second; libx264 with the ultrafast preset favours
            // encode speed over file size.
            try {
                /** Command to generate the final output video */
                ProcessBuilder pb = new ProcessBuilder("/data/data/com.dream.photovideoeditor/ffmpeg",
                        "-y", "-ss", "" + EditorState.startTime, "-t",
                        "" + EditorState.clipDuration, "-i", input,"-r", "25", "-vf", filter,"-c:v", "libx264", "-preset", "ultrafast", output);
                Process processVideo = pb.redirectErrorStream(true).start();
                BufferedReader br2 = new BufferedReader(new InputStreamReader(
                        processVideo.getInputStream()));
                String newLine = "";
                Log.v("", "***Starting FFMPEG***");

                while ((newLine = br2.readLine()) != null) {
                    Log.d("", "***" + newLine + "***");
                    FfmpegProgress.lastLine = newLine;
                    try {
                        // Rotation keeps the length, so progress divides by clipDuration as in
                        // ResizeTask.
                        listener.onProgress(""
                                + (int) ((FfmpegProgress.parseTime(newLine
                                .substring(
                                        newLine.lastIndexOf("time=") + 5,
                                        newLine.lastIndexOf("time=") + 16))
                                / (EditorState.clipDuration * 1000.0)) * 100) + "%");
                    } catch (StringIndexOutOfBoundsException e) {

                        e.printStackTrace();
                    } catch (android.util.TimeFormatException e) {

                        e.printStackTrace();
                    } catch (RuntimeException e) {

                        e.printStackTrace();
                    }

                    System.out.println("DD->" + FfmpegProgress.lastLine);

                } // End of While
                Log.d("Stop", "After While");
                if (processVideo.waitFor() == 0) return output;
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Adds nothing to the default resume handling.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
