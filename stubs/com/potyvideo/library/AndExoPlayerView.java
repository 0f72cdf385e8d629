// Stand-in for the AndExoPlayer library (not served by any registry): plays a file with the platform VideoView.
package com.potyvideo.library;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays through the platform VideoView with a MediaController instead of ExoPlayer. Playback
 * starts once the video is prepared and play-when-ready is set, in either order, and setting a new
 * source clears prepared.
 */
public class AndExoPlayerView extends FrameLayout {
    public VideoView videoView;
    public boolean prepared;
    public boolean playWhenReady;

    public AndExoPlayerView(Context context) {
        this(context, null);
    }

    public AndExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AndExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        videoView = new VideoView(context);
        MediaController mediaController = new MediaController(context);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                prepared = true;
                if (playWhenReady) {
                    videoView.start();
                }
            }
        });
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setSource(String path) {
        prepared = false;
        videoView.setVideoPath(path);
    }

    public void setPlayWhenReady(boolean play) {
        playWhenReady = play;
        if (play && prepared) {
            videoView.start();
        }
    }
}
