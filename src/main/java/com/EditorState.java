/*
 * Holds the editor's shared state in static fields and offers static helpers around it: time
 * formatting, listing and cleaning video and audio files on external storage, saving snapshots,
 * creating and deleting folders, and showing an interstitial ad. There is no instance state, so
 * every screen reads and writes the same fields. sortAndCollect and collectAudio append into
 * videoFiles and audioFiles, and the path fields are built once from the folder names when the
 * class loads.
 */
package com;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.dream.photovideoeditor.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public final class EditorState {
	
	public static String videosFolder = "Videos";
	public static String audiosFolder = "Audios";
	public static String imagesFolder = "Images";

	public static String videoPath;
	public static String audioPath;
	
	public static float valueA;
	public static float valueB;
	public static float valueC;
	public static float valueE;
	public static float valueF;
	
	public static float clipStart;
	public static float clipDuration;
	public static float startTime;
	public static float endTime;
	public static float newDuration;
	public static float outputDuration;
	public static int segmentCount;
	/**
	 * The chosen audio range of the add-music screen, in seconds.
	 */
	public static float audioStart;
	public static float audioLength;
	public static String appFolder = "VideoDirector";

	/**
	 * Video paths that sortAndCollect adds, newest first. Nothing here clears it, so a second call
	 * appends the same paths again.
	 */
	public static ArrayList<String> videoFiles = new ArrayList<String>();
	public static int counter;
	/**
	 * Built once at class load, giving "/VideoDirector/Videos/". Changing appFolder or
	 * videosFolder later does not update this string, appPath or audiosPath, because they hold
	 * copies of the joined text.
	 */
	public static String videosPath = "/"+appFolder + "/"+ videosFolder+"/";
	public static String appPath = "/"+appFolder+"/";
	public static String audiosPath = "/"+appFolder + "/"+ audiosFolder+"/";
	public static String imagePath;
	public static ArrayList<String> largeFiles = new ArrayList<String>();
	/**
	 * Audio paths that collectAudio adds, in listing order. Like videoFiles, it only grows here.
	 */
	public static ArrayList<String> audioFiles = new ArrayList<String>();
	public static  boolean isEnabled;
	public static String outputPath;
	public static String exportPath;
	public static String projectPath;
	public static String tempPath;
	/**
	 * The external storage path, and the videos folder under it ending in "/". Both are set when
	 * the application starts.
	 */
	public static String storageRoot;
	public static String outputDirectory;
	public static String outputName;
	public static String statusText;
	public static boolean pendingFlag;
	/**
	 * Folder names under appFolder. Split parts and converted videos go to the videos folder.
	 */
	public static String splitFolder = videosFolder;
	/**
	 * These copy the folder name at class load, so reassigning videosFolder afterwards leaves
	 * splitFolder and formatFolder unchanged.
	 */
	public static String formatFolder = videosFolder;
	public static String snapshotFolder = imagesFolder;
	public static String splitDir;
	public static String snapshotDir;
	public static String formatDir;

	
		
	/**
	 * Turns milliseconds into "MM:SS", or "H:MM:SS" once there is a full hour, and drops partial
	 * seconds. 155,000 ms gives minutes 2 and seconds 35, so "02:35". 3,725,000 ms gives 1 hour
	 * and a 125,000 ms remainder, so "1:02:05". Hours are not padded.
	 */
	public static String formatTime(long timeMs) {
	    int hours   = (int) (timeMs / 3600000L);
	    long remainder = timeMs % 3600000L;
	    // The cast applies to remainder before the division. That is fine because the remainder is
	    // below 3,600,000 and fits an int.
	    int minutes = (int) remainder / 60000;
	    int seconds = (int) (remainder % 60000L / 1000L);
	    String text = (hours > 0) ? hours + ":" : "";
	    text += (minutes < 10) ? "0" + minutes : minutes;
	    text += ":"+((seconds < 10) ? "0" + seconds : seconds);
	    return text;
	}
	
	/**
	 * Lists the files directly inside rootDir without entering subfolders. It keeps those whose
	 * names contain ".mp4", ".avi", ".mkv" or ".vob" anywhere and whose size is above 1024 bytes,
	 * then reverses the order that listFiles returned.
	 */
	public static ArrayList<String> listVideoFiles(File rootDir)
	{
       
		ArrayList<String> videos = new ArrayList<String>();
        
	       
        //Finally, list the File's inside current folder.
	        File fileInfoList[] = rootDir.listFiles();
	       
	        if(fileInfoList.length > 0)
	        {
            for(int j=0; j<fileInfoList.length; j++)
            {
                if(fileInfoList[j].isFile())
                {
                    System.out.println("File "+fileInfoList[j].getName());
                    // This uses contains rather than endsWith, so a name such as "clip.mp4.part"
                    // also matches.
                    if(fileInfoList[j].getName().contains(".mp4") || fileInfoList[j].getName().contains(".avi") || fileInfoList[j].getName().contains(".mkv") || fileInfoList[j].getName().contains(".vob"))
                    {
                    	
        		        File file = new File(fileInfoList[j].getPath().toString());
        		        // Files of 1024 bytes or less are skipped here, not deleted as
        		        // sortAndCollect does.
        		        if(file.length() > 1024){
                    	videos.add(fileInfoList[j].getPath());
        		        }
                    }
                }
                else if (fileInfoList[j].isDirectory())
                {
                    System.out.println("Directory "+fileInfoList[j].getName());
                }
            }
           
	        	// Reverses the order that listFiles gave. File does not define that order, so this
	        	// is not a sort by name or date.
	        	Collections.reverse(videos);
	        }
		  
		        return videos;
	}
	
	/**
	 * Same listing as the File overload, for a folder given relative to the external storage root,
	 * such as videosPath.
	 */
	public static ArrayList<String> listVideoFiles(String DIRECTORY)
	{
		
		ArrayList<String> videos = new ArrayList<String>();

		File dir = new  File(Environment.getExternalStorageDirectory(), "" + "/"  + DIRECTORY + "");
        
	       
        //Finally, list the File's inside current folder.
	        File fileInfoList[] = dir.listFiles();
	       
	        if(fileInfoList.length > 0)
	        {
            for(int j=0; j<fileInfoList.length; j++)
            {
                if(fileInfoList[j].isFile())
                {
                    System.out.println("File "+fileInfoList[j].getName());
                    if(fileInfoList[j].getName().contains(".mp4") || fileInfoList[j].getName().contains(".avi") || fileInfoList[j].getName().contains(".mkv") || fileInfoList[j].getName().contains(".vob"))
                    {
                    	
        		        File file = new File(fileInfoList[j].getPath().toString());
        		        if(file.length() > 1024){
                    	videos.add(fileInfoList[j].getPath());
        		        }
                    }
                }
                else if (fileInfoList[j].isDirectory())
                {
                    System.out.println("Directory "+fileInfoList[j].getName());
                }
            }
           
	        	Collections.reverse(videos);
	        }
		  
		        return videos;
	}
	
	
	/**
	 * Builds an interstitial from the ad unit id in resources and loads it. The listener shows the
	 * ad as soon as it loads, so it appears whenever loading finishes. A failed load reaches
	 * onError, which does nothing, so no ad is shown and no error reaches the caller.
	 */
	public static void showInterstitialAd(final Context context) {
        final InterstitialAd interstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.fb_interestial_id));

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(final Ad ad) {
                // Show the interstitial as soon as it has loaded
                interstitialAd.show();

            }

            @Override
            public void onAdClicked(Ad ad) {

                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {

                // Ad impression logged callback
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                // Interstitial dismissed callback
            }
        });
        interstitialAd.loadAd();
    }
	
		
	/**
	 * Writes the bitmap as a JPEG at quality 80 into the Images folder under appFolder on external
	 * storage. The name is "SnapShot_" plus the current hour, minute, second, day and short month
	 * name. Two saves within the same second share a name, so the older file is deleted and
	 * replaced. Errors are only printed.
	 */
	public static void saveSnapshot(Bitmap b) {
		
		SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss_dd-MMM");
		String dateStr = sdf.format(new Date());
		File dir = new File(Environment.getExternalStorageDirectory()+ "" +"/" + appFolder +"" + "/" + imagesFolder +"" +  "/");
		
	    if (!dir.exists()) {
	        dir.mkdirs();
	    }

	    File myPath = new File(dir, String.format("SnapShot_" +dateStr+".jpg"));

	    if(myPath.exists()){
	      myPath.delete();  
	    }
	    try {
	       FileOutputStream fos = new FileOutputStream(myPath);
	      b.compress(Bitmap.CompressFormat.JPEG, 80, fos);
	      fos.flush();
	        fos.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	}	
	
	
	
	/**
	 * Children go first because File.delete removes a directory only when it is empty. A path that
	 * does not exist is ignored.
	 */
	public static void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.exists()) {
	    if (fileOrDirectory.isDirectory()) {
	          for (File child : fileOrDirectory.listFiles()) {
		    deleteRecursive(child);
	          }
	      }
	      fileOrDirectory.delete();
	    }
	}

	
	/**
	 * Returns true when the folder under external storage already exists, or exists after mkdirs.
	 * The result of mkdirs is not used; the second exists check decides.
	 */
	public static boolean createFolder (String fileName) {

	    boolean flag = false;
	    
	    File direct = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), fileName);
	    if(direct.exists()) {
	    	flag = true;
	    }
	    else {
	    	direct.mkdirs();

	    if(direct.exists()) {
	        //Directory Was Created
	    	Log.v("Done directory ","Path - "+fileName);
	        flag = true;
	    } else {
	        //Problem, Couldn't Create Folder!
	      Log.e("Problem :: ", "Problem creating Image folder");  
	        flag = false;
	    }
	    }
	    
	    return flag;
	}
	
	/**
	 * Like formatTime, with a leading "-" for a negative time: -155,000 ms gives "-02:35".
	 */
	public static String formatSignedTime(int timeMs) {
		return (timeMs < 0 ? "-" : "") + formatTime(Math.abs((long) timeMs));
	}

	/**
	 * Same computation as formatTime, so it gives the same text for every input.
	 */
	public static String formatTimeAlt(long timeMs) {
	    int hours   = (int) (timeMs / 3600000L);
	    long remainder = timeMs % 3600000L;
	    int minutes = (int) remainder / 60000;
	    int seconds = (int) (remainder % 60000L / 1000L);
	    String text = (hours > 0) ? hours + ":" : "";
	    text += (minutes < 10) ? "0" + minutes : minutes;
	    text += ":"+((seconds < 10) ? "0" + seconds : seconds);
	    return text;
	}
	
	 
	/**
	 * Sorts the folder's entries newest first by lastModified. Each entry over 1024 bytes is
	 * appended to videoFiles and the rest are deleted with deleteRecursive. A null listing, which
	 * comes from a missing or unreadable folder, only prints "Empty Folder".
	 */
	public static void sortAndCollect(File parentDirectory)
	 {
		
		 File[] tmpFiles = parentDirectory.listFiles();

		 if (tmpFiles != null && tmpFiles.length > 1 ) 
		 Arrays.sort(tmpFiles, new Comparator<File>(){
			  public int compare(File f1, File f2)
			  {
				  // Long.compare with f2 first gives descending times, so the most recently
				  // modified file comes first.
				  return Long.compare(f2.lastModified(), f1.lastModified());
			  } 
			}); 
		 
		 if(tmpFiles != null){
		 for (int i = 0; i < tmpFiles.length; i++)
		 {
			 String p =  tmpFiles[i].toString();
			 File file = new File(p);
		        if(file.length() > 1024){
         	videoFiles.add(p);
		        }else{
		        	deleteRecursive(file);
		        }
			
			System.out.println(p);
		 }
		 }
		 else
			 System.out.println("Empty Folder");
	 }
	
	/**
	 * Works like sortAndCollect for audio, with a 100-byte threshold and no sorting: entries keep
	 * the order listFiles gave, and entries of 100 bytes or less are deleted.
	 */
	public static void collectAudio(File parentDirectory)
	 {
		 File[] tmpFiles = parentDirectory.listFiles();
		
		 if(tmpFiles != null){
		 for (int i = 0; i < tmpFiles.length; i++)
		 {
			 String p =  tmpFiles[i].toString();
        	
			 File file = new File(p);
		        if(file.length() > 100){
        	audioFiles.add(p);
		        }else{
		        	deleteRecursive(file);
		        }
			
			System.out.println(p);
		 }
		 }
		 else
			 System.out.println("Empty Folder");
	 }
	 

	 
}
