package com.dream.photovideoeditor.VideoEditor.Activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.BaseActivity;
import com.EditorState;
import com.bumptech.glide.Glide;
import com.dream.photovideoeditor.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the device's videos for the home button named in the "START" extra, and opens that
 * button's tool on the tapped video.
 */
public class VideoGalleryActivity extends BaseActivity implements OnItemClickListener {
    ArrayList<String> videos;

    /**
     * The videos in the storage root's DCIM/Camera, Movies and Download, those folders that exist.
     */
    public static ArrayList<String> listVideos() {
        ArrayList<String> videos = new ArrayList<String>();
        for (String folder : new String[]{"DCIM/Camera", "Movies", "Download"}) {
            File dir = new File(EditorState.storageRoot, folder);
            if (dir.exists())
                videos.addAll(EditorState.listVideoFiles(dir));
        }
        return videos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videogallery);
        // Opened only after storage is granted, so the output folders can be made here.
        EditorState.createFolder(EditorState.videosPath);
        EditorState.createFolder(EditorState.audiosPath);
        videos = listVideos();
        GridView grid = (GridView) findViewById(R.id.grid_video);
        grid.setAdapter(new VideoAdapter(this, videos));
        grid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = videos.get(position);
        // The tool screens read the length, in seconds, from the editor's static field.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        VideoEditorActivity.duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000F;

        String start = getIntent().getStringExtra("START");
        Intent intent;
        if (start.equals("Video Editor")) {
            intent = new Intent(this, VideoEditorActivity.class);
        } else if (start.equals("Audio Video Mix")) {
            intent = new Intent(this, AddMusicActivity.class);
        } else if (start.equals("Fast Slow Motion")) {
            intent = new Intent(this, VideoMotionActivity.class);
        } else if (start.equals("Watermark")) {
            intent = new Intent(this, WaterMarkVideoActivity.class);
            intent.putExtra("position", 9);
        } else {
            // "Extract Music" is position 0, "Video Cutter" 1 and "Reverse Video" 4.
            intent = new Intent(this, ExtractMusicActivity.class);
            intent.putExtra("position", start.equals("Reverse Video") ? 4 : start.equals("Video Cutter") ? 1 : 0);
        }
        intent.putExtra("videofilename", path);
        startActivity(intent);
    }

    /**
     * A thumbnail and the file name for each path; the gallery, the saved list and the merge
     * screen show their files with it.
     */
    public static final class VideoAdapter extends ArrayAdapter<String> {
        public VideoAdapter(Context context, ArrayList<String> paths) {
            super(context, R.layout.item_video, R.id.txtName, paths);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            String path = getItem(position);
            ((TextView) view.findViewById(R.id.txtName)).setText(new File(path).getName());
            Glide.with(getContext())
                    .load(path)
                    .placeholder(R.drawable.ic_transparent)
                    .centerCrop()
                    .into((ImageView) view.findViewById(R.id.imgThumb));
            return view;
        }
    }
}
