/*
 * Checks on each timer tick how many whole seconds of video are left; near the end it reports the
 * view record or the points once, marks the activity as counted and cancels the timer.
 */
package com.caldalix.sunseducation.ui.player

import com.cylalor.mvpretrofitrxdemo.view.player.BaseVideoPlayer
import com.caldalix.sunseducation.R

 internal class PlayCheckRunnable(private val task: VideoPlayCheckTask) : Runnable {
     override fun run() {
         //判断总时间与当前时间
         try {
             val duration = task.activity!!.findViewById<BaseVideoPlayer>(R.id.video_player).duration / 1000
             val current = task.activity!!.findViewById<BaseVideoPlayer>(R.id.video_player).currentPositionWhenPlaying / 1000
             // Both values are cut to whole seconds, e.g. 125900 and 123100 become 125 - 123 = 2,
             // which is inside the 1..3 window.
             val a = duration - current
             if (1 <= a && 3 >= a && !task.activity!!.isHasCount) {
                 if (task.activity!!.from == "Preview")
                     task.activity!!.getCourseSaveVideoRecord()
                 if (task.activity!!.from == "home")
                     task.activity!!.addJiFen()
                 task.activity!!.isHasCount = true
                 //任务完成后取消任务
                 task.activity!!.playTimer!!.cancel()
             }

         } catch (e: Exception) {
             e.printStackTrace()
         }
     }

}
