package com.galrelix.tablette.les3suisses.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.tablette.les3suisses.R;

/**
 * Full-screen player for the video URL passed in the "url" extra, with the platform's media
 * controls. It starts playing as soon as the video is opened.
 */
public class VideoPlayerActivity extends Activity {

    public static final String TAG = VideoPlayerActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_player);

        String url = getIntent().getStringExtra("url");
        Log.d(TAG, "video = " + url);

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }
}
