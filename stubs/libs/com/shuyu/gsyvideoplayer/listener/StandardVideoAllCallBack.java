// Stand-in for GSYVideoPlayer: only the members this app calls.
package com.shuyu.gsyvideoplayer.listener;

/** Player events a detail activity hears; the player reports leaving fullscreen. */
public interface StandardVideoAllCallBack {
    void onQuitFullscreen(String url, Object... objects);
}
