/*
 * Player activity that takes a video source from the "PATH" intent extra and starts playback as
 * soon as the player is ready.
 */
package com.lorreno.free;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.potyvideo.library.AndExoPlayerView;

public class VideoPlayer extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        AndExoPlayerView andExoPlayerView = findViewById(R.id.videoPlayer);
        String videoPath = getIntent().getStringExtra("PATH");
        andExoPlayerView.setSource(videoPath);
        andExoPlayerView.setPlayWhenReady(true);
    }
}
