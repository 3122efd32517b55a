// Stand-in for ijkplayer: only the members this app calls.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/** Hands every call on to android.media.MediaPlayer. A released player is gone: reset() then does nothing. */
public class IjkMediaPlayer implements IMediaPlayer {
    private MediaPlayer mPlayer = new MediaPlayer();

    public void setWakeMode(Context context, int mode) {
        mPlayer.setWakeMode(context, mode);
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(IjkMediaPlayer.this);
            }
        });
    }

    @SuppressWarnings("deprecation")
    public void setAudioStreamType(int streamType) {
        mPlayer.setAudioStreamType(streamType);
    }

    /** A source that cannot be opened is logged, as ijkplayer reports it later instead of throwing. */
    public void setDataSource(String path) {
        try {
            mPlayer.setDataSource(path);
        } catch (Exception e) {
            Log.w("IjkMediaPlayer", "cannot open " + path, e);
        }
    }

    public void prepareAsync() {
        try {
            mPlayer.prepareAsync();
        } catch (RuntimeException e) {
            Log.w("IjkMediaPlayer", "cannot prepare", e);
        }
    }

    @Override
    public void start() {
        mPlayer.start();
    }

    public void pause() {
        mPlayer.pause();
    }

    @Override
    public void reset() {
        if (mPlayer != null) mPlayer.reset();
    }

    public void release() {
        mPlayer.release();
        mPlayer = null;
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return mPlayer.getDuration();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }
}
