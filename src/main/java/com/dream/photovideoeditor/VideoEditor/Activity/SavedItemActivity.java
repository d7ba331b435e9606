package com.dream.photovideoeditor.VideoEditor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.BaseActivity;
import com.EditorState;
import com.dream.photovideoeditor.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists what the jobs saved: the videos folder, or the audio folder when the int extra "Value" is
 * 1. A tap opens the file on the share screen.
 */
public class SavedItemActivity extends BaseActivity implements OnItemClickListener {
    ArrayList<String> files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videogallery);
        // Both helpers append to their static list, so it is cleared first.
        if (getIntent().getIntExtra("Value", 0) == 1) {
            EditorState.audioFiles.clear();
            EditorState.collectAudio(new File(EditorState.storageRoot + EditorState.audiosPath));
            files = EditorState.audioFiles;
        } else {
            EditorState.videoFiles.clear();
            EditorState.sortAndCollect(new File(EditorState.outputDirectory));
            files = EditorState.videoFiles;
        }
        GridView grid = (GridView) findViewById(R.id.grid_video);
        grid.setAdapter(new VideoGalleryActivity.VideoAdapter(this, files));
        grid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ShareVideoActvity.class);
        intent.putExtra("videofilename", files.get(position));
        startActivity(intent);
    }
}
