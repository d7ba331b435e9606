/*
 * Lets the user pick a time range on a video timeline and then runs one ffmpeg job on that video,
 * chosen by the "position" code from the launching intent: extract MP3 audio, trim, reverse, mute,
 * or make a GIF. onCreate reads the video path and code, sets the title and feeds the timeline;
 * the done menu item fills in a whole-video range when none is set and starts the matching
 * AsyncTask. Each task's onPreExecute shows the shared progressDialog and writes the output name
 * and path into the static EditorState. Its background step runs ffmpeg and reads "time=" progress
 * from its output, and onPostExecute dismisses the dialog and opens a result screen or shows an
 * error toast. The GIF job is two chained tasks sharing palettePath, followed by a temp-folder
 * cleanup task.
 */
package com.dream.photovideoeditor.VideoEditor.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TimeFormatException;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.dream.photovideoeditor.R;
import com.dream.photovideoeditor.VideoEditor.VideoTrim.VideoLibTrim;
import com.BaseActivity;
import com.EditorState;
import com.FfmpegProgress;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The inner tasks are non-static inner classes, so they read and write this activity's fields
 * directly: videoPath as input, timeStamp for names, palettePath for the GIF passes, and the
 * single progressDialog.
 */
public class ExtractMusicActivity extends BaseActivity
{
    /**
     * One dialog field serves every task: each onPreExecute except GifConvertTask's replaces it
     * with a new dialog. The GIF job creates it in GifPaletteTask and dismisses it in
     * GifConvertTask.
     */
    ProgressDialog progressDialog;
    /**
     * Set from the intent's "position" extra, defaulting to 0, which selects MP3 extraction. Only
     * 0, 1, 4, 7 and 15 set a title in onCreate or start a task in onOptionsItemSelected.
     */
    int operation;
    /**
     * This is read once when the activity object is created, so later changes to
     * VideoEditorActivity.duration are not seen here. It is used in the same units as startTime
     * and endTime.
     */
    float maxDuration = VideoEditorActivity.duration;
    /**
     * timeStamp is set on each press of the done item and goes into output names. palettePath is
     * set by GifPaletteTask.onPreExecute and read by both GIF passes.
     */
    String timeStamp,palettePath;
    Uri videoUri;
    /**
     * Passed unchanged as the "-i" input path to ffmpeg and to FfmpegProgress.reverseClip;
     * videoUri is parsed from it only for the timeline view.
     */
    String videoPath;
    private VideoLibTrim timeLine;

    /**
     * Sets VideoEditorActivity.videoNeedsLoad before the default back handling finishes this
     * screen. The action bar's up arrow also goes through this method, so both exits set the flag.
     */
    @Override
    public void onBackPressed() {
        VideoEditorActivity.videoNeedsLoad = true;
        super.onBackPressed();
    }

    /**
     * The inflated menu holds the done item that onOptionsItemSelected uses to start the chosen
     * job; returning true lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
    /**
     * The timeline is set up from maxDuration and the video URI, while the selected range is left
     * in EditorState, where onOptionsItemSelected reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extractmusic);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        videoPath=intent.getStringExtra("videofilename");
        operation=intent.getIntExtra("position", 0);
        videoUri=Uri.parse(videoPath);
        System.out.println("VIDEOFILE->"+videoUri.toString());
        // Any other operation code keeps the activity's default title.
        if(operation==0)
            getSupportActionBar().setTitle(R.string.title_extract_mp3);
        else if(operation==1)
            getSupportActionBar().setTitle(R.string.title_trim_video);
        else if(operation==4)
            getSupportActionBar().setTitle(R.string.title_reverse_video);
        else if(operation==7)
            getSupportActionBar().setTitle(R.string.title_mute_video);
        else if(operation==15)
            getSupportActionBar().setTitle(R.string.title_gif);
        // findViewById returns null when the layout has no view with this id, which is why every
        // use below is guarded.
        timeLine=findViewById(R.id.timeLine);

        if (timeLine!=null){
            // The cast drops the fraction, so a duration of 12.7 reaches the timeline as 12.
            timeLine.setMaxDuration((int)maxDuration);
            timeLine.setVideoURI(videoUri);
            timeLine.setVideoInformationVisibility(true);
        }


    }

    /**
     * Extracts the selected range's audio to an MP3 under the audio folder, then renames it after
     * the source video and opens the saved-items screen.
     */
    @SuppressLint("StaticFieldLeak")
    final class ExtractMp3Task extends AsyncTask {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // A fresh dialog per run; the previous one, if any, is only reachable through this
            // field until it is replaced here.
            progressDialog=new ProgressDialog(ExtractMusicActivity.this);
            progressDialog.setMessage("Extracting Mp3...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.show();
            // timeStamp was set in onOptionsItemSelected just before execute(), which calls
            // onPreExecute on the UI thread before returning, so the name is always built from the
            // current press. This "Audio_" path is only temporary; onPostExecute renames the file.
            EditorState.outputName = "Audio_" + timeStamp;
            EditorState.outputPath = (EditorState.storageRoot + EditorState.audiosPath) + EditorState.outputName + ".mp3";

        }
        /**
         * Runs ffmpeg synchronously on the calling thread and returns the output path when ffmpeg
         * exits with code 0, or null on a non-zero exit, an I/O error or an interruption.
         */
        private String extractAudio()
        {
            String input = videoPath;
            String output = EditorState.outputPath;

            FfmpegProgress.ProgressListener progressListener=new FfmpegProgress.ProgressListener() {
                @Override
                public void onProgress(final String progress) {
                    // The dialog is a view: it is changed on the UI thread, not on ffmpeg's.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage("Extracting Mp3.." + progress);
                        }
                    });

                }

            };
            // "-ss" and "-t" come before "-i", so they seek in and limit the input. "-vn" drops
            // video and "-acodec libmp3lame" encodes the audio stream to MP3, whatever the
            // source's codec. "-y" overwrites an existing output.
            String[] command={"/data/data/com.dream.photovideoeditor/ffmpeg", "-y", "-ss",""+ EditorState.startTime,"-t",""+EditorState.clipDuration,"-i", input, "-y", "-vn", "-acodec", "libmp3lame", "-strict", "experimental", output};
            try {
                ProcessBuilder processBuilder = new ProcessBuilder(command);
                // ffmpeg writes its progress lines to stderr, so merging stderr into stdout lets
                // the one reader below see them. Draining that single stream also keeps ffmpeg
                // from blocking on a full pipe.
                processBuilder.redirectErrorStream(true);
                Process process = processBuilder.start();

                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                // readLine returns null only once ffmpeg closes its output, normally when it
                // exits, so this method returns after the output is written.
                while ((line = reader.readLine()) != null) {
                    Log.d("", "***" + line + "***");
                    // A static field, so it holds the last line from whichever ffmpeg run wrote
                    // most recently.
                    FfmpegProgress.lastLine = line;

                    try {
                        // The 11 characters after "time=" are divided by clipDuration in
                        // milliseconds, so parseTime's result is treated as milliseconds. If
                        // "00:00:05.00" parses to 5000 against a 10 second range, the message
                        // shows 5000 / 10000 * 100 = "50%".
                        try {
                            // ffmpeg reports the position as "time=HH:MM:SS.ss"
                            progressListener.onProgress((int) ((FfmpegProgress.parseTime(line.substring(line.lastIndexOf("time=") + 5, line.lastIndexOf("time=") + 5 + 11)))
                                    / (EditorState.clipDuration * 1000.0) * 100) + "%");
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
                // Only a zero exit code means the output was written.
                if (process.waitFor() == 0) return output;

            } catch (IOException | InterruptedException e) {
                Log.v("", "Catch memory");
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on AsyncTask's worker thread, so the blocking read loop does not stall the UI;
            // the returned path or null is handed to onPostExecute.
            return extractAudio();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The dialog is dismissed before the result is checked, so it closes on success and on
            // failure alike.
            if(progressDialog!=null)
                progressDialog.dismiss();
            if (o == null) {
                // ffmpeg failed: there is no output to show.
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                return;
            }

            // "Audio" survives only if reading the name throws. new File(null) throws
            // NullPointerException, so a missing path ends up here.
            String name="Audio";
            try{name=new File(videoPath).getName();

                //Get base filename without extension
                name=name.replaceAll("\\.mp4$","");
                // The patterns are anchored at the end and case-sensitive. For example,
                // "holiday.mp4" becomes "holiday", while "holiday.MP4" keeps its extension.
                name=name.replaceAll("\\.mkv$","");
                name=name.replaceAll("\\.3gp$","");
                name=name.replaceAll("\\.avi$","");
                name=name.replaceAll("\\.vob$","");

            }catch (Exception e){}

            // The pattern gives hour-minute then day and abbreviated month, with no year or
            // seconds. Two extractions of the same source within one minute therefore get the same
            // target name.
            String date= new SimpleDateFormat("HH-mm_dd-MMM").format(new Date());
            EditorState.outputName=name+"_"+date;
            File file=new File(EditorState.outputPath);
            File rename=new File((EditorState.storageRoot + EditorState.audiosPath)+EditorState.outputName+".mp3");
            // outputPath still holds the "Audio_" path set in onPreExecute, while outputName has
            // just been replaced. This moves that file to "<name>_<date>.mp3" in the audio folder.
            // renameTo's result is not checked; when it returns false the file stays at the old
            // path.
            file.renameTo(rename);
            Intent intent=new Intent(ExtractMusicActivity.this,SavedItemActivity.class);
            // Value 1 is passed as the "Value" extra to the saved-items screen.
            intent.putExtra("Value",1);
            startActivity(intent);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            String[] progress=(String[])values;
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }
    }



    /**
     * Cuts the selected range into a new MP4 in the output directory by stream copy, then opens
     * the share screen.
     */
    @SuppressLint("StaticFieldLeak")
    final class TrimVideoTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new ProgressDialog(ExtractMusicActivity.this);
            progressDialog.setMessage("Cutting Video...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // Stays "Vid" only if reading the file name throws, as with a null videoPath.
            String name="Vid";
            try{
                name=new File(videoPath).getName();

                //Get base filename without extension
                name=name.replaceAll("\\.mp4$","");
                name=name.replaceAll("\\.mkv$","");
                name=name.replaceAll("\\.3gp$","");
                name=name.replaceAll("\\.avi$","");
                name=name.replaceAll("\\.vob$","");

            }catch (Exception e){}

            // For "holiday.mp4", this gives "Trim_holiday_" followed by the timestamp; the path
            // adds ".mp4".
            EditorState.outputName="Trim_"+name+"_"+timeStamp;
            EditorState.outputPath = EditorState.outputDirectory + EditorState.outputName+".mp4";

        }

        /**
         * Same process handling as extractAudio: it returns the output path on exit code 0, and
         * null on a non-zero exit, an I/O error or an interruption.
         */
        private String trimVideo()
        {
            String input = videoPath;
            String output = EditorState.outputPath;

            FfmpegProgress.ProgressListener progressListener=new FfmpegProgress.ProgressListener() {
                @Override
                public void onProgress(final String progress) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage("Progress Video.." + progress);
                        }
                    });

                }

            };
            // "-c copy" copies streams without re-encoding. With "-ss" before "-i", the cut start
            // lands on a keyframe, so the clip may begin slightly before startTime.
            String[] command={"/data/data/com.dream.photovideoeditor/ffmpeg", "-y", "-ss",""+ EditorState.startTime,"-t",""+EditorState.clipDuration,"-i", input,"-c","copy", "-strict", "experimental", output};
            try {
                ProcessBuilder processBuilder = new ProcessBuilder(command);
                processBuilder.redirectErrorStream(true);
                Process process = processBuilder.start();

                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                Log.v("", "***Starting FFMPEG***");
                // Each line is parsed for "time=" exactly as in extractAudio, with the same caught
                // exceptions for lines that do not carry a position.
                while ((line = reader.readLine()) != null) {
                    Log.d("", "***" + line + "***");
                    FfmpegProgress.lastLine = line;

                    try {
                        try {
                            progressListener.onProgress((int) ((FfmpegProgress.parseTime(line.substring(line.lastIndexOf("time=") + 5, line.lastIndexOf("time=") + 5 + 11)))
                                    / (EditorState.clipDuration * 1000.0) * 100) + "%");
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
                // A non-zero exit code, for example from an unreadable input, skips this and
                // returns null.
                if (process.waitFor() == 0) return output;

            } catch (IOException | InterruptedException e) {
                Log.v("", "Catch memory");
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return trimVideo();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if(progressDialog!=null)
                progressDialog.dismiss();
            if (o == null) {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                return;
            }

            // Reached only when trimVideo returned a path; the share screen is opened without
            // extras.
            startActivity(new Intent(ExtractMusicActivity.this,ShareVideoActvity.class));
        }
    }


    /**
     * Reverses the source video through FfmpegProgress.reverseClip, writing an MP4 named
     * "Reverse_<name>_<timeStamp>", then opens the share screen.
     */
    @SuppressLint("StaticFieldLeak")
    final class ReverseVideoTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new ProgressDialog(ExtractMusicActivity.this);
            // Unlike the other tasks, this dialog shows a title plus a longer message, and the
            // progress text then replaces the message.
            progressDialog.setTitle("Reversing Video...");
            progressDialog.setMessage("Sit back and relax.. This may take min while, depending on file size.");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // Here the fallback "Vid" is assigned in the catch and the exception is printed. The
            // result is the same as in the other tasks, where "Vid" is the initial value.
            String name;
            try{
                name=new File(videoPath).getName();

                //Get base filename without extension
                name=name.replaceAll("\\.mp4$","");
                name=name.replaceAll("\\.mkv$","");
                name=name.replaceAll("\\.3gp$","");
                name=name.replaceAll("\\.avi$","");
                name=name.replaceAll("\\.vob$","");

            }catch (Exception e){
                name="Vid";
                e.printStackTrace();
            }

            EditorState.outputName="Reverse_"+name+"_"+timeStamp;
            EditorState.outputPath = EditorState.outputDirectory + EditorState.outputName+".mp4";

        }



        @Override
        protected Object doInBackground(Object[] params) {
            // The output path comes from onPreExecute, which always runs before this on the same
            // task. reverseClip returns null when ffmpeg fails.
            return FfmpegProgress.reverseClip(ExtractMusicActivity.this,videoPath,EditorState.outputPath, new FfmpegProgress.ProgressListener() {
                @Override
                public void onProgress(final String progress) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage("Reversing.." + progress);
                        }
                    });
                }
            });
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if(progressDialog!=null)
                progressDialog.dismiss();
            // reverseClip's null result means failure; any other value is taken as success.
            if (o == null) {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(new Intent(ExtractMusicActivity.this,ShareVideoActvity.class));
        }
    }


    /**
     * Writes the selected range as an MP4 with the video copied and no audio track, then opens the
     * share screen.
     */
    @SuppressLint("StaticFieldLeak")
    final class MuteVideoTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new ProgressDialog(ExtractMusicActivity.this);
            progressDialog.setMessage("Mutting Video...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            String name="Vid";
            try{
                name=new File(videoPath).getName();

                //Get base filename without extension
                name=name.replaceAll("\\.mp4$","");
                name=name.replaceAll("\\.mkv$","");
                name=name.replaceAll("\\.3gp$","");
                name=name.replaceAll("\\.avi$","");
                name=name.replaceAll("\\.vob$","");

            }catch (Exception e){}

            // For "holiday.mp4", this gives "Mute_holiday_" followed by the timestamp; the path
            // adds ".mp4".
            EditorState.outputName="Mute_"+name+"_"+timeStamp;
            EditorState.outputPath = EditorState.outputDirectory + EditorState.outputName+".mp4";

        }

        /**
         * Same process handling and progress parsing as the other tasks. It returns the output
         * path only when ffmpeg exits with code 0.
         */
        private String muteVideo() {
            String input = videoPath;
            String output = EditorState.outputPath;

            FfmpegProgress.ProgressListener progressListener=new FfmpegProgress.ProgressListener() {
                @Override
                public void onProgress(final String progress) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage("Mute Video.." + progress);
                        }
                    });

                }

            };
            // "-vcodec copy" keeps the video stream without re-encoding and "-an" leaves out every
            // audio stream. As in the trim command, the copied video starts at a keyframe at or
            // before startTime.
            String[] command={"/data/data/com.dream.photovideoeditor/ffmpeg", "-y", "-ss",""+ EditorState.startTime,"-t",""+EditorState.clipDuration,"-i", input,"-vcodec","copy","-an", output};
            try {
                ProcessBuilder processBuilder = new ProcessBuilder(command);
                processBuilder.redirectErrorStream(true);
                Process process = processBuilder.start();

                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                Log.v("", "***Starting FFMPEG***");
                while ((line = reader.readLine()) != null) {
                    Log.d("", "***" + line + "***");
                    FfmpegProgress.lastLine = line;

                    try {
                        try {
                            progressListener.onProgress((int) ((FfmpegProgress.parseTime(line.substring(line.lastIndexOf("time=") + 5, line.lastIndexOf("time=") + 5 + 11)))
                                    / (EditorState.clipDuration * 1000.0) * 100) + "%");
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
                if (process.waitFor() == 0) return output;

            } catch (IOException | InterruptedException e) {
                Log.v("", "Catch memory");
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return muteVideo();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if(progressDialog!=null)
                progressDialog.dismiss();
            if (o == null) {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                return;
            }

            // Launched from the application context rather than from the activity, unlike the trim
            // and reverse tasks.
            startActivity(new Intent(getApplicationContext(),ShareVideoActvity.class));
        }
    }



    /**
     * First of the two GIF passes: it builds a colour palette image from the selected range, and
     * only if that succeeds does it start GifConvertTask.
     */
    @SuppressLint("StaticFieldLeak")
    final class GifPaletteTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new ProgressDialog(ExtractMusicActivity.this);
            progressDialog.setMessage("Converting Gif...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // mkdir creates only the last folder, so storageRoot/appFolder must already exist for
            // temp to be created.
            if(!new File(EditorState.storageRoot+"/"+EditorState.appFolder+"/temp/").exists())
                new File(EditorState.storageRoot+"/"+EditorState.appFolder+"/temp/").mkdir();
            // A fixed file name: each GIF run writes the same palette.png, and "-y" lets ffmpeg
            // overwrite it.
            palettePath=EditorState.storageRoot+"/"+EditorState.appFolder+"/temp/"+"palette.png";
        }

        /**
         * Runs the palette pass and returns palettePath when ffmpeg exits with code 0, or null
         * otherwise.
         */
        private String generatePalette() {

            String input = videoPath;
            String output = palettePath;

            FfmpegProgress.ProgressListener progressListener=new FfmpegProgress.ProgressListener() {
                @Override
                public void onProgress(final String progress) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage("Converting Gif..." + progress);
                        }
                    });

                }

            };
            // The filter keeps 10 frames per second and scales to 320 pixels wide, with "-1"
            // keeping the aspect ratio, using lanczos. palettegen then writes one palette image
            // for those frames. The convert pass repeats the same fps and scale, so the palette
            // matches the frames it is applied to.
            String[] command={"/data/data/com.dream.photovideoeditor/ffmpeg","-y","-ss",""+ EditorState.startTime,"-t",""+EditorState.clipDuration,"-i", input,"-vf","fps=10,scale=320:-1:flags=lanczos,palettegen", output};
            try {
                ProcessBuilder processBuilder = new ProcessBuilder(command);
                processBuilder.redirectErrorStream(true);
                Process process = processBuilder.start();

                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                Log.v("", "***Starting FFMPEG***");
                while ((line = reader.readLine()) != null) {
                    Log.d("", "***" + line + "***");
                    FfmpegProgress.lastLine = line;

                    try {
                        try {
                            progressListener.onProgress((int) ((FfmpegProgress.parseTime(line.substring(line.lastIndexOf("time=") + 5, line.lastIndexOf("time=") + 5 + 11)))
                                    / (EditorState.clipDuration * 1000.0) * 100) + "%");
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
                if (process.waitFor() == 0) return output;

            } catch (IOException | InterruptedException e) {
                Log.v("", "Catch memory");
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return generatePalette();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The convert pass starts only from here, after palette generation has returned,
            // because it reads palette.png. progressDialog stays open across both passes, and
            // GifConvertTask dismisses it; when this pass failed, there is nothing to convert.
            if (o != null) {
                new GifConvertTask().execute();
                return;
            }
            // Only the failure path dismisses the dialog here; on success it stays open for the
            // convert pass.
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Second GIF pass: it maps the selected range onto palette.png to write the GIF, then starts
     * the temp cleanup. It creates no dialog of its own and closes the palette pass's dialog.
     */
    @SuppressLint("StaticFieldLeak")
    final class GifConvertTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike the other outputs, the GIF name carries no part of the source file name, only
            // the timestamp.
            EditorState.outputName = "GIF_" + timeStamp;
            EditorState.outputPath = EditorState.outputDirectory + EditorState.outputName + ".gif";
        }

        /**
         * Returns the GIF path when ffmpeg exits with code 0, or null otherwise. It reads
         * palettePath, which GifPaletteTask set before this task was created.
         */
        private String convertGif() {
            String input = videoPath;
            String palette=palettePath;
            String output = EditorState.outputPath;

            FfmpegProgress.ProgressListener progressListener=new FfmpegProgress.ProgressListener() {
                @Override
                public void onProgress(String progress) {


                }

            };
            // "-ss" and "-t" come before the first "-i", so they apply only to the video, which
            // becomes input 0, while the palette is input 1. The graph scales input 0 into [x],
            // and paletteuse maps [x] onto the colours of [1:v].
            String[] command={"/data/data/com.dream.photovideoeditor/ffmpeg","-y","-ss",""+ EditorState.startTime,"-t",""+EditorState.clipDuration,"-i", input,"-i",palette,"-filter_complex","fps=10,scale=320:-1:flags=lanczos[x];[x][1:v]paletteuse", output};
            try {
                ProcessBuilder processBuilder = new ProcessBuilder(command);
                processBuilder.redirectErrorStream(true);
                Process process = processBuilder.start();

                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                Log.v("", "***Starting FFMPEG***");
                while ((line = reader.readLine()) != null) {
                    Log.d("", "***" + line + "***");
                    FfmpegProgress.lastLine = line;

                    try {
                        try {
                            progressListener.onProgress((int) ((FfmpegProgress.parseTime(line.substring(line.lastIndexOf("time=") + 5, line.lastIndexOf("time=") + 5 + 11)))
                                    / (EditorState.clipDuration * 1000.0) * 100) + "%");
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
                if (process.waitFor() == 0) return output;

            } catch (IOException | InterruptedException e) {
                Log.v("", "Catch memory");
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return convertGif();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The cleanup starts before the result is checked, so the temp folder with palette.png
            // is cleared after both a successful and a failed conversion.
            new ClearTempTask().execute();
            if(progressDialog!=null)

                progressDialog.dismiss();
            if (o == null) {
                Toast.makeText(getApplicationContext(), R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                return;
            }


            startActivity(new Intent(getApplicationContext(),ShareVideoActvity.class));
        }
    }

    /**
     * Passes the whole temp folder to EditorState.deleteRecursive off the UI thread. Nothing waits
     * for its result.
     */
    final class ClearTempTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            File file=new File(EditorState.storageRoot+"/"+EditorState.appFolder+"/temp/");
            EditorState.deleteRecursive(file);
            return null;
        }
    }
    /**
     * Returns true for every item, including ids not handled by the switch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Routing the up arrow through onBackPressed makes it set videoNeedsLoad just as the
            // back key does.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.done:
                // A new timestamp on every press; each task's onPreExecute reads it synchronously
                // when execute() is called below.
                timeStamp= new SimpleDateFormat("HH-mm_dd-MMM").format(new Date());
                // No range selected: use the whole video
                if (EditorState.startTime == 0.0f && EditorState.endTime == 0.0f) {
                    // This runs only when both ends are zero; any other range keeps whatever
                    // start, end and clipDuration already hold. Every ffmpeg command passes
                    // clipDuration as "-t".
                    EditorState.startTime = 0;
                    // For a 30-unit video with no range chosen, ffmpeg then gets "-ss" 0 and "-t"
                    // 30, the whole video.
                    EditorState.endTime = maxDuration;
                    EditorState.clipDuration = maxDuration;


                }
                // An operation code other than these five starts no task, so pressing done only
                // updates timeStamp and, for an unset range, the EditorState times.
                if(operation==0){
                    new ExtractMp3Task().execute();
                }
                else if(operation==1){
                    new TrimVideoTask().execute();
                }
                else if(operation==4){
                    new ReverseVideoTask().execute();
                }
                else if(operation==7){
                    new MuteVideoTask().execute();
                }
                else if(operation==15){
                    new GifPaletteTask().execute();
                }


        }

        return true;
    }

    /**
     * Adds nothing to the default resume handling.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }


}
