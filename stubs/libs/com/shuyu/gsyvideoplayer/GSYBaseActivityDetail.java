// Stand-in for GSYVideoPlayer: only the members this app calls.
package com.shuyu.gsyvideoplayer;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/** An activity around one player: forwards pause/resume/destroy to it and handles its fullscreen button. */
public abstract class GSYBaseActivityDetail extends AppCompatActivity implements StandardVideoAllCallBack {
    protected OrientationUtils orientationUtils;

    public abstract GSYBaseVideoPlayer getGSYVideoPlayer();

    public abstract GSYVideoOptionBuilder getGSYVideoOptionBuilder();

    public abstract void clickForFullScreen();

    public abstract boolean getDetailOrientationRotateAuto();

    /**
     * The option builder is never used here. The library's initVideo builds the player from
     * getGSYVideoOptionBuilder and registers this activity as its callback.
     */
    public void initVideo() {
        orientationUtils = new OrientationUtils(this, getGSYVideoPlayer());
        getGSYVideoPlayer().getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationUtils.resolveByClick();
                clickForFullScreen();
            }
        });
    }

    @Override
    public void onQuitFullscreen(String url, Object... objects) {
        if (orientationUtils != null) orientationUtils.backToProtVideo();
    }

    @Override
    public void onBackPressed() {
        if (orientationUtils != null && orientationUtils.backToProtVideo()) return;
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GSYBaseVideoPlayer player = getGSYVideoPlayer();
        if (player != null) player.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GSYBaseVideoPlayer player = getGSYVideoPlayer();
        if (player != null) player.onVideoResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GSYBaseVideoPlayer player = getGSYVideoPlayer();
        if (player != null) player.release();
    }
}
