/*
 * Runs the ffmpeg binary from the app's data folder as a child process to overlay, convert,
 * speed-change and reverse clips. It turns the "time=" values ffmpeg prints into percentages for a
 * ProgressListener. Each runner merges stderr into stdout, reads every line until ffmpeg closes
 * its output, keeps the latest line in lastLine, then waits for the exit code. overlayVideo and
 * reverseClip take their trim and progress total from EditorState.startTime and clipDuration, so
 * those must be set before either is called. writeListFile prepares a list file in ffmpeg's concat
 * format.
 */
package com;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.util.TimeFormatException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public final class FfmpegProgress
{
	/**
	 * Set by changeSpeed from its duration argument, in whole milliseconds.
	 */
	private static long durationMs;
	/**
	 * After a run, this holds the last line that run printed, unless another run has written
	 * since. Every runner shares it.
	 */
	public static String lastLine;

	/**
	 * Parses "HH:MM:SS.cc" into milliseconds by adding the three parts as decimals: "00:01:30.50"
	 * gives 0 + 60,000 + 30,500 = 90,500. Fewer than three colon-separated parts throws
	 * ArrayIndexOutOfBoundsException, and text that is not a number throws NumberFormatException;
	 * the runners catch both.
	 */
	public static long parseTime(String s) {
		String[] time = s.split(":");
		return (long) ((Double.parseDouble(time[0].trim())*60*60*1000) + (Double.parseDouble(time[1].trim())*60*1000) + (Double.parseDouble(time[2].trim())*1000));
	}
	
	/**
	 * Writes one "file '<path>'" line per entry to temp/sample.txt under appFolder on external
	 * storage, creating the folder first. It overwrites any earlier list and returns the file's
	 * absolute path, or "/" when opening or writing failed.
	 */
	public static String writeListFile(ArrayList<String> paths) throws IOException {
		Writer out=null;
		File target=new File(Environment.getExternalStorageDirectory().getPath()+"/"+EditorState.appFolder+"/temp/sample.txt");
		
		target.getParentFile().mkdirs();
		
		try {
			out=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(target)));
			
			for (String s : paths) {
				// quote single quotes for ffmpeg's concat list format
				String escaped = s.replace("'", "'\\''");
				out.write("file '"+escaped+"'\n");	
				Log.d("", "Writing to list file: file '"+escaped+"'");
			}
			
			try {
				out.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			
			Log.d("Wrote list file to " + target.getAbsolutePath(), "");
			
			return(target.getAbsolutePath());
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			try {
                if(out != null){
                    out.close();
                }else {
                    // out is null only when opening the stream threw, so the method returns "/".
                    return "/";
                }
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "/";
	}
	
	/**
	 * Returns true when ffmpeg wrote the output, false when it could not run or failed.
	 */
	public static boolean overlayVideo(String inputVideoPath, String overlayVideoPath, String outputVideoPath, ProgressListener progressListener) {
		try {
			// -ss and -t come before the first -i, so only that input is trimmed to startTime and
			// clipDuration seconds.
			ProcessBuilder builder = new ProcessBuilder("/data/data/com.dream.photovideoeditor/ffmpeg", "-y", "-ss", EditorState.startTime+"", "-t", EditorState.clipDuration+"", "-i", inputVideoPath, "-i", overlayVideoPath, "-filter_complex", "'overlay'", "-pix_fmt","yuv420p","-c:v","libx264","-preset","ultrafast", outputVideoPath);
			// ffmpeg prints its progress to stderr, so it must be merged into the stream read
			// below for the time= lines to be seen.
			builder.redirectErrorStream(true);
			Process process = builder.start();

			String line;
			BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()));
			Log.v("","***Starting FFMPEG***");
			// The output must be drained until ffmpeg closes it. A full pipe would otherwise stall
			// ffmpeg, and waitFor would never return.
			while ((line = r.readLine()) != null) {
				Log.d("", "***" + line + "***");
			
				lastLine = line;
				try {
					double progressValue;
					try {
                        // The slice takes the 11 characters after "time=", the width of
                        // "HH:MM:SS.cc". A line whose slice or parse throws is skipped by the
                        // catches below, so only lines with a parseable time report progress.
                        int i = line.lastIndexOf("time=");
                        String substring = line.substring(i + 5, i + 16);
                        // This is the percentage of the trimmed clip. With clipDuration 20,
                        // "time=00:00:05.00" gives 5,000 / 20,000 × 100 = 25, reported as "25%".
                        // The cast truncates instead of rounding.
                        progressValue = FfmpegProgress.parseTime(substring) / (EditorState.clipDuration * 1000.0) * 100.0;
                        progressListener.onProgress((int) progressValue + "%");
						
					} catch (StringIndexOutOfBoundsException e)
					{
						e.printStackTrace();
					} catch (TimeFormatException e) {
						e.printStackTrace();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					System.out.println("DD->"+lastLine);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			Log.d("Stop", "After While");
			return process.waitFor() == 0;
		}
		catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * Returns true when ffmpeg wrote the clip, false when it could not run or failed.
	 */
	public static boolean convertClip(String inputVideoPath, String  starttime,String timeslice,String size,String outputVideoPath){
		try {
			Log.i("original", "original");
			// -ss, -t and -r come before -i, so they apply to the input: starttime and timeslice
			// are in seconds, such as "12.5", and -r 25 sets the input frame rate. -s resizes the
			// output to size, such as "640x480", and -strict -2 lets ffmpeg use encoders marked
			// experimental.
			ProcessBuilder builder = new ProcessBuilder("/data/data/com.dream.photovideoeditor/ffmpeg", "-y", "-ss", starttime, "-t", timeslice, "-r", "25" , "-i", inputVideoPath,"-s",size ,"-c:v", "h264", "-preset", "ultrafast", "-strict", "-2", outputVideoPath);
			builder.redirectErrorStream(true);
			Process process = builder.start();
			String line;
			BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()));
			Log.v("","***Starting FFMPEG***");
			// The output is drained only for logging; this method reports no progress.
			while ((line = r.readLine()) != null) {
				Log.v("", "***" + line + "***");
			}
			Log.v("","***Ending FFMPEG***");
			return process.waitFor() == 0;
		}
		catch (IOException | InterruptedException e) {
			Log.v("","Catch memory");
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * Trims duration seconds starting at starttime, changes the speed by the factor that slowrate
	 * selects, and reports progress against the stretched length. The setpts factor stretches the
	 * video timestamps, and the chained atempo values multiply to change the audio by the same
	 * factor, so both streams stay in step.
	 */
	public static String[] changeSpeed(Context context, float starttime, float duration, String inputVideoPath, String outputVideoPath, float slowrate, final ProgressListener listener) {
		String[] cmd = new String[0];
		durationMs = (long) (duration * 1000);
		// This is the progress base: the duration of the trimmed span that ffmpeg reads, stretched
		// as setpts stretches it, so 10,000 ms at 2.0f (setpts 0.5) gives 5,000 ms. Each slowrate
		// gives the speed that the motion wheel's label shows: 0.1f is 1/8 speed, 3.5f is 8x.
		float currentvideoduration = 0;

		// Each branch compares with == against an exact float constant. A slowrate that matches
		// none leaves cmd as the empty array.
		if (slowrate == 0.1f) {
			// slow by 8x
			currentvideoduration = durationMs*8;
			
			cmd = new String[] {"/data/data/" + context.getPackageName() + "/ffmpeg", "-y", "-ss", String
					.valueOf(starttime), "-t", String
					.valueOf(duration), "-i", inputVideoPath, "-filter_complex", "[0:v]setpts=8.0*PTS[v];[0:a]atempo=0.5,atempo=0.5,atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-preset", "ultrafast", outputVideoPath};
		}
		else if (slowrate == 0.25f) {
			// slow by 6x
			currentvideoduration = durationMs*6;
			
			// Chained atempo values multiply: 0.5 × 0.5 × 0.6667 gives audio at 1/6 speed, as setpts
			// 6.0 stretches the video 6 times.
			cmd = new String[] {"/data/data/" + context.getPackageName() + "/ffmpeg", "-y", "-ss", String
					.valueOf(starttime), "-t", String
					.valueOf(duration), "-i", inputVideoPath, "-filter_complex", "[0:v]setpts=6.0*PTS[v];[0:a]atempo=0.5,atempo=0.5,atempo=0.6667[a]", "-map", "[v]", "-map", "[a]", "-preset", "ultrafast", outputVideoPath};
		}
		else if (slowrate == 0.5f) {
			// slow by 4x
			currentvideoduration = durationMs*4;
			
			cmd = new String[] {"/data/data/" + context.getPackageName() + "/ffmpeg", "-y", "-ss", String
					.valueOf(starttime), "-t", String
					.valueOf(duration), "-i", inputVideoPath, "-filter_complex", "[0:v]setpts=4.0*PTS[v];[0:a]atempo=0.5,atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-preset", "ultrafast", outputVideoPath};
		}
		else if (slowrate == 0.75f) {
			// slow by 2x
			currentvideoduration = durationMs*2;
			
			cmd = new String[] {"/data/data/" + context.getPackageName() + "/ffmpeg", "-y", "-ss", String
					.valueOf(starttime), "-t", String
					.valueOf(duration), "-i", inputVideoPath, "-filter_complex", "[0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-preset", "ultrafast", outputVideoPath};
			}

		else if (slowrate == 1.5f) {
			// speed up by 1.5x
			currentvideoduration = (float) (durationMs/1.5);
			
			// setpts 0.667 is 1/1.5 rounded, so the video runs 1.5 times faster to match atempo
			// 1.5.
			cmd = new String[] {"/data/data/" + context.getPackageName() + "/ffmpeg", "-y", "-ss", String
					.valueOf(starttime), "-t", String
					.valueOf(duration), "-i", inputVideoPath, "-filter_complex", "[0:v]setpts=0.667*PTS[v];[0:a]atempo=1.5[a]", "-map", "[v]", "-map", "[a]", "-preset", "ultrafast", outputVideoPath};
			}
		else if (slowrate == 2.0f) {
			// speed up by 2x
currentvideoduration = (float) (durationMs/2);
			
			cmd = new String[] {"/data/data/" + context.getPackageName() + "/ffmpeg", "-y", "-ss", String
					.valueOf(starttime), "-t", String
					.valueOf(duration), "-i", inputVideoPath, "-filter_complex", "[0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]", "-map", "[v]", "-map", "[a]", "-preset", "ultrafast", outputVideoPath};
			}
		else if (slowrate == 2.5f) {
			// speed up by 4x
			currentvideoduration = (float) (durationMs/4);
			
			cmd = new String[] {"/data/data/" + context.getPackageName() + "/ffmpeg", "-y", "-ss", String
					.valueOf(starttime), "-t", String
					.valueOf(duration), "-i", inputVideoPath, "-filter_complex", "[0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]", "-map", "[v]", "-map", "[a]", "-preset", "ultrafast", outputVideoPath};
			}
		else if (slowrate == 3.0f) {
			// speed up by 6x
			currentvideoduration = (float) (durationMs/6);
			
			// 2.0 × 3.0 gives 6x audio, which matches setpts 0.1667, about 1/6.
			cmd = new String[] {"/data/data/" + context.getPackageName() + "/ffmpeg", "-y", "-ss", String
					.valueOf(starttime), "-t", String
					.valueOf(duration), "-i", inputVideoPath, "-filter_complex", "[0:v]setpts=0.1667*PTS[v];[0:a]atempo=2.0,atempo=3.0[a]", "-map", "[v]", "-map", "[a]", "-preset", "ultrafast", outputVideoPath};
			}
		else if (slowrate == 3.5f) {
			// speed up by 8x
			currentvideoduration = (float) (durationMs/8);
			
			cmd = new String[] {"/data/data/" + context.getPackageName() + "/ffmpeg", "-y", "-ss", String
					.valueOf(starttime), "-t", String
					.valueOf(duration), "-i", inputVideoPath, "-filter_complex", "[0:v]setpts=0.125*PTS[v];[0:a]atempo=2.0,atempo=2.0,atempo=2.0[a]", "-map", "[v]", "-map", "[a]", "-preset", "ultrafast", outputVideoPath};
			}
		System.out.println("DD->>>"+currentvideoduration);
		Process process = null;
		try {
			ProcessBuilder builder = new ProcessBuilder(cmd);
			
			builder.redirectErrorStream(true);
			process = builder.start();
			
			process.getOutputStream();
			
			String line;
			BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()));
			Log.v("Ads","---Starting FFMPEG---");
			while ((line = r.readLine()) != null) {
				
				lastLine = line;
				try {
					double progressValue;
					try {
						int i = line.lastIndexOf("time=");
						String substring = line.substring(i + 5, i + 16);
						// With duration 10 and slowrate 0.5f the base is 40,000 ms, so
						// "time=00:00:20.00" reports 20,000 / 40,000 × 100 = 50%.
						progressValue = ((double) FfmpegProgress.parseTime(substring) / currentvideoduration) * 100.0;
						listener.onProgress((int) progressValue + "%");

					} catch (StringIndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (TimeFormatException e) {
						e.printStackTrace();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					System.out.println("DD->" + lastLine);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Log.v("Ads","---Ending FFMPEG---");
			// A failed run wrote no output: null tells the caller.
			if (process.waitFor() != 0) cmd = null;
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
			cmd = null;
		}
		
		if(process !=null){
			// destroy ends ffmpeg if a failure left it running and releases its streams.
			process.destroy();
		}
		
		// Returns the argument array that was run, or null when ffmpeg could not run or failed.
		return cmd;
	}

	/**
	 * Reverses the video and audio of the clip set by EditorState.startTime and clipDuration. The
	 * reverse filters hold the whole trimmed clip in memory, so long clips need a lot of it.
	 * Returns the argument array that was run, or null when ffmpeg could not run or failed.
	 */
	public static String[] reverseClip(Context context,String inputVideoPath,String outputVideoPath, final ProgressListener listener) {
		String[] cmd = new String[] {"/data/data/" + context.getPackageName() + "/ffmpeg", "-y", "-ss", String
				.valueOf(EditorState.startTime), "-t", String
				.valueOf(EditorState.clipDuration), "-i", inputVideoPath, "-vf", "reverse", "-af", "areverse", outputVideoPath};
		
	
		
		Process process = null;
		try {
			ProcessBuilder builder = new ProcessBuilder(cmd);
			
			builder.redirectErrorStream(true);
			process = builder.start();
			
			process.getOutputStream();
			
			String line;
			BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()));
			Log.v("DDD->","---Starting FFMPEG---");
			while ((line = r.readLine()) != null) {

				lastLine = line;
				try {
					double progressValue;
					try {
						int i = line.lastIndexOf("time=");
						String substring = line.substring(i + 5, i + 16);
						// Same base as overlayVideo: the trimmed clip length in milliseconds.
						progressValue = FfmpegProgress.parseTime(substring) / (EditorState.clipDuration * 1000.0) * 100.0;
						listener.onProgress((int) progressValue + "%");
						

					} catch (StringIndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (TimeFormatException e) {
						e.printStackTrace();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					System.out.println("DD->" + lastLine);

				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("DD->" + line);
			}
			System.out.println("DD->" + line);
			Log.v("DDD->","---Ending FFMPEG---");
			if (process.waitFor() != 0) cmd = null;
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
			cmd = null;
		}
		
		if(process !=null){
			process.destroy();
		}
		
		return cmd;
	}
	
	/**
	 * Runs the command and reports the "time=" of each output line to the listener as a
	 * percentage of totalMs, until ffmpeg closes its output. Returns true when ffmpeg succeeded.
	 */
	public static boolean run(List<String> cmd, double totalMs, ProgressListener listener) throws IOException, InterruptedException {
		// Unlike the other runners, this one lets IOException and InterruptedException reach the
		// caller, and the caller builds the whole argument list. A totalMs of 0 makes the
		// percentage infinite or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
		Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line;
		while ((line = r.readLine()) != null) {
			lastLine = line;
			// Lines without a parseable time throw inside this try and are only printed, so
			// progress comes from the time= lines alone.
			try {
				int i = line.lastIndexOf("time=");
				listener.onProgress((int) (parseTime(line.substring(i + 5, i + 16)) / totalMs * 100.0) + "%");
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			System.out.println("DD->" + lastLine);
		}
		return process.waitFor() == 0;
	}

	/**
	 * onProgress is called on the thread that runs the ffmpeg method, once per parseable line,
	 * with text such as "25%". Nothing here caps the value at 100.
	 */
	public interface ProgressListener {
		void onProgress(String progress);
	}
}
