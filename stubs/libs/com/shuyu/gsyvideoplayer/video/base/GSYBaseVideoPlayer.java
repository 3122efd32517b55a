// Stand-in for GSYVideoPlayer: only the members this app calls.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.R;
import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;

/** Adds the back and fullscreen buttons (R.id.back, R.id.fullscreen) and the activity callback. */
public abstract class GSYBaseVideoPlayer extends GSYVideoView {
    private final ImageView mBackButton, mFullscreenButton;
    private int mEnlargeImageRes, mShrinkImageRes;
    private StandardVideoAllCallBack mCallBack;

    public GSYBaseVideoPlayer(Context context) {
        this(context, null);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackButton = findViewById(R.id.back);
        mFullscreenButton = findViewById(R.id.fullscreen);
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public int getEnlargeImageRes() {
        return mEnlargeImageRes;
    }

    /** The fullscreen button's image outside fullscreen. */
    public void setEnlargeImageRes(int res) {
        mEnlargeImageRes = res;
        mFullscreenButton.setImageResource(res);
    }

    public int getShrinkImageRes() {
        return mShrinkImageRes;
    }

    /** The fullscreen button's image in fullscreen. */
    public void setShrinkImageRes(int res) {
        mShrinkImageRes = res;
    }

    // This plain player has no touch seeking, rotation sensor or fullscreen animation: these settings change nothing.
    public void setIsTouchWiget(boolean isTouchWiget) {
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
    }

    public void setLockLand(boolean lockLand) {
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
    }

    public void setNeedLockFull(boolean needLockFull) {
    }

    public void setStandardVideoAllCallBack(StandardVideoAllCallBack callBack) {
        mCallBack = callBack;
    }

    /** At the end of a video shown in fullscreen (landscape) the activity is told to leave fullscreen. */
    @Override
    void onCompletion() {
        super.onCompletion();
        Context context = getActivityContext();
        if (mCallBack != null && context instanceof Activity
                && ((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mCallBack.onQuitFullscreen(mUrl, mTitle);
        }
    }
}
