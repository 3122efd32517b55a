// Stand-in for GSYVideoPlayer: only the members this app calls.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.R;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;

/**
 * Plays one url through android.media.MediaPlayer into a TextureView in R.id.surface_container;
 * R.id.start toggles play and pause, R.id.title shows the title.
 */
public abstract class GSYVideoView extends FrameLayout {
    protected Context mContext;
    String mUrl, mTitle;
    /**
     * Playback goes through Android's own MediaPlayer, held by this view. The library instead
     * drives its player, ijkplayer by default, through the shared GSYVideoManager.
     */
    private MediaPlayer mMediaPlayer;
    private boolean mPrepared, mPausedByActivity;
    private Surface mSurface;
    private final ViewGroup mTextureViewContainer;
    private final ImageView mStartButton;
    private final TextView mTitleTextView;

    private final TextureView.SurfaceTextureListener mSurfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            mSurface = new Surface(texture);
            if (mMediaPlayer != null) mMediaPlayer.setSurface(mSurface);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            if (mMediaPlayer != null) mMediaPlayer.setSurface(null);
            if (mSurface != null) mSurface.release();
            mSurface = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    public GSYVideoView(Context context) {
        this(context, null);
    }

    public GSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflate(context, getLayoutId(), this);
        mTextureViewContainer = findViewById(R.id.surface_container);
        mStartButton = findViewById(R.id.start);
        mTitleTextView = findViewById(R.id.title);
        mStartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStartIcon();
            }
        });
        updateStartImage();
    }

    protected abstract int getLayoutId();

    /** Takes a new source; cacheWithPlay is not supported here (always streams). */
    public void setUp(String url, boolean cacheWithPlay, String title) {
        release();
        mUrl = url;
        mTitle = title;
        mTitleTextView.setText(title);
    }

    public void startPlayLogic() {
        prepareVideo();
    }

    protected void prepareVideo() {
        addTextureView();
        startPrepare();
    }

    /** Asks before playing over mobile data. */
    protected void showWifiDialog() {
        new AlertDialog.Builder(getActivityContext())
                .setMessage("当前非Wi-Fi网络，是否继续播放？")
                .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPlayLogic();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** Prepares the source asynchronously; onPrepared() follows. */
    protected void startPrepare() {
        release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                GSYVideoView.this.onPrepared();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                GSYVideoView.this.onCompletion();
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // A playback error is only logged, and the player is released. No error state is
                // shown and no callback hears of it, unlike the library, which switches to an
                // error state with a retry option and reports the error to its callback.
                Log.w("GSYVideoView", "playback error " + what + "/" + extra + " for " + mUrl);
                release();
                return true;
            }
        });
        if (mSurface != null) mMediaPlayer.setSurface(mSurface);
        try {
            mMediaPlayer.setDataSource(mUrl);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w("GSYVideoView", "cannot play " + mUrl, e);
            release();
        }
    }

    protected void onPrepared() {
        mPrepared = true;
        mMediaPlayer.start();
        updateStartImage();
    }

    void onCompletion() {
        updateStartImage();
    }

    /** Puts a fresh TextureView into the surface container; the player draws on its surface. */
    protected void addTextureView() {
        mTextureViewContainer.removeAllViews();
        TextureView textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(mSurfaceListener);
        mTextureViewContainer.addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected Context getActivityContext() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    public int getCurrentPositionWhenPlaying() {
        MediaPlayer mp = mMediaPlayer;
        return mp != null && mPrepared ? mp.getCurrentPosition() : 0;
    }

    public int getDuration() {
        MediaPlayer mp = mMediaPlayer;
        return mp != null && mPrepared ? mp.getDuration() : 0;
    }

    public void onVideoPause() {
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mPausedByActivity = true;
            updateStartImage();
        }
    }

    public void onVideoResume() {
        if (mPausedByActivity) {
            mPausedByActivity = false;
            mMediaPlayer.start();
            updateStartImage();
        }
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
        mPausedByActivity = false;
        updateStartImage();
    }

    private void clickStartIcon() {
        if (mMediaPlayer == null) {
            if (NetworkUtils.isWifiConnected(mContext)) startPlayLogic();
            else showWifiDialog();
        } else if (mPrepared) {
            if (mMediaPlayer.isPlaying()) mMediaPlayer.pause();
            else mMediaPlayer.start();
            updateStartImage();
        }
    }

    private void updateStartImage() {
        boolean playing = mPrepared && mMediaPlayer.isPlaying();
        mStartButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
