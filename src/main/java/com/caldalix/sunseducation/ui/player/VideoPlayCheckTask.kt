/*
 * A timer task that, on each run, starts a new thread running PlayCheckRunnable on itself.
 */
package com.caldalix.sunseducation.ui.player

import java.util.TimerTask

 class VideoPlayCheckTask(activity: VideoLandDetailActivity) : TimerTask() {
     var activity: VideoLandDetailActivity? = activity
     override fun run() {
         val thread = Thread(PlayCheckRunnable(this));
         thread.start();

     }

}
