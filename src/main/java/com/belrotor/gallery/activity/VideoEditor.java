/*
 * Plays one video full screen: onCreate gives the VideoView a MediaController for play, pause and
 * seek, sets the path from the "imagePath" extra and starts playback at once.
 */
package com.belrotor.gallery.activity;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.belrotor.gallery.R;

/**
 * Plays the video at "imagePath" full screen.
 */
public class VideoEditor extends BaseActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_editor);

        videoView = findViewById(R.id.video_editor_view);
        MediaController mediaController = new MediaController(this);
        // Anchoring places the controls over the video view; the path is set before start so there
        // is a source to play.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(getIntent().getStringExtra("imagePath"));
        videoView.start();
    }
}
