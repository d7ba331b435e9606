package com.dream.photovideoeditor.VideoEditor.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.VideoView;

import com.BaseActivity;
import com.EditorState;
import com.dream.photovideoeditor.R;

import java.io.File;

/**
 * Plays a result (the "videofilename" extra, else the last job's output path) and offers it to
 * other apps through the FileProvider.
 */
public class ShareVideoActvity extends BaseActivity {
    String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharevideo);
        videoPath = getIntent().getStringExtra("videofilename");
        if (videoPath == null) videoPath = EditorState.outputPath;
        VideoView videoView = (VideoView) findViewById(R.id.videoShare);
        videoView.setVideoPath(videoPath);
        videoView.start();

        findViewById(R.id.btnShare).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A file:// Uri is refused from target SDK 24 on, so a content Uri is shared.
                Uri uri = FileProvider.getUriForFile(ShareVideoActvity.this, "com.dream.photovideoeditor.fileprovider", new File(videoPath));
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType(getContentResolver().getType(uri));
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, getString(R.string.btn_share)));
            }
        });
    }
}
