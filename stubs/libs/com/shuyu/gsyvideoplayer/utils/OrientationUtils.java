// Stand-in for GSYVideoPlayer: only the members this app calls.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/** Fullscreen by turning the activity to landscape and stretching the player over its parent. */
public class OrientationUtils {
    private final Activity mActivity;
    private final GSYBaseVideoPlayer mPlayer;
    private int mWidth, mHeight;

    public OrientationUtils(Activity activity, GSYBaseVideoPlayer player) {
        mActivity = activity;
        mPlayer = player;
    }

    public void resolveByClick() {
        setLand(!isLand());
    }

    /** Returns to portrait; false when the screen was not in fullscreen. */
    public boolean backToProtVideo() {
        if (!isLand()) return false;
        setLand(false);
        return true;
    }

    private boolean isLand() {
        return mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    private void setLand(boolean land) {
        mActivity.setRequestedOrientation(land ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ViewGroup.LayoutParams lp = mPlayer.getLayoutParams();
        if (land) {
            mWidth = lp.width;
            mHeight = lp.height;
        }
        lp.width = land ? ViewGroup.LayoutParams.MATCH_PARENT : mWidth;
        lp.height = land ? ViewGroup.LayoutParams.MATCH_PARENT : mHeight;
        mPlayer.setLayoutParams(lp);
        mPlayer.getFullscreenButton().setImageResource(land ? mPlayer.getShrinkImageRes() : mPlayer.getEnlargeImageRes());
    }
}
