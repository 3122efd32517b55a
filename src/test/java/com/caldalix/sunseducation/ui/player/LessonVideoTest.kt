/*
 * Robolectric tests of the lesson video path. SubjectDetailActivity opens SubjectVideoActivity,
 * whose row starts VideoLandDetailActivity, and the player awards points when the video is watched
 * near to its end. Each activity is built from the intent that the previous one started, so the
 * chain runs without a launcher. Other tests cover a video list reply that lacks data, and a link
 * opened through PlayerTransferActivity, which sends a user who is not signed in to login first.
 */
package com.caldalix.sunseducation.ui.player

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.LinearLayout
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.TestSupport
import com.caldalix.sunseducation.bean.User
import com.caldalix.sunseducation.ui.schedule.SubjectDetailActivity
import com.caldalix.sunseducation.ui.schedule.SubjectVideoActivity
import com.caldalix.sunseducation.ui.user.UserLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LessonVideoTest {

    @Before
    fun server() = TestSupport.server()

    @Test
    fun aLessonVideoPlayedToItsEndEarnsThePointsOnce() {
        TestSupport.signIn()
        // media returns the URL that the list row is expected to pass on as videoPlayUrl.
        val url = TestSupport.media("files/video/v1.mp4", 10000)
        val lesson = Intent(RuntimeEnvironment.getApplication(), SubjectDetailActivity::class.java).putExtra("cid", "c1").putExtra("title", "第一讲 有理数")
            .putExtra("tid", "k1").putExtra("type", 1).putExtra("planId", "p1").putExtra("gradeId", "g1").putExtra("subjectId", "s1")
        val detail = Robolectric.buildActivity(SubjectDetailActivity::class.java, lesson).setup().get()
        // Six rows are the lesson's items; the first one opens its video list.
        TestSupport.waitFor("the items") { detail.findViewById<LinearLayout>(R.id.lin_detail).childCount == 6 }
        detail.findViewById<LinearLayout>(R.id.lin_detail).getChildAt(0).performClick()
        val list = Robolectric.buildActivity(SubjectVideoActivity::class.java, shadowOf(detail).nextStartedActivity).setup()
        val rows = list.get().findViewById<LinearLayout>(R.id.lin_videos)
        TestSupport.waitFor("the videos") { rows.childCount == 2 }
        rows.getChildAt(0).performClick()
        val started = shadowOf(list.get()).nextStartedActivity
        assertEquals(url, started.getStringExtra("videoPlayUrl"))
        // The list is paused while the player runs; its later resume is where the earned-points
        // dialog appears.
        list.pause()
        Robolectric.buildActivity(VideoLandDetailActivity::class.java, started).setup()
        // AlertDialog.BUTTON_POSITIVE is the dialog's confirm button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()   // not on Wi-Fi: play anyway
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(8000))
        // Points go from 150 to 155, the 5 named in the dialog.
        TestSupport.waitFor("the points") { TestSupport.points() == 155 }
        Thread.sleep(1500)    // more checks while the video stays 2 s before its end
        shadowOf(getMainLooper()).idle()
        // Still 155 after the further end checks, so the award is made once and not on every
        // check.
        assertEquals(155, TestSupport.points())
        list.resume()
        assertEquals(listOf("观看完成，获得5积分", "确定"), TestSupport.texts(ShadowDialog.getLatestDialog().window!!.decorView))
    }

    @Test
    fun aVideoListReplyWithoutDataShowsTheEmptyText() {
        TestSupport.signIn()
        // A success reply with no data field must show tv_empty and not fail.
        StubServer.fault("course/getVideoList", 200, """{"success":true}""")
        val lesson = Intent(RuntimeEnvironment.getApplication(), SubjectVideoActivity::class.java).putExtra("videoType", "preview").putExtra("itemCode", "i11")
            .putExtra("tid", "k1").putExtra("cid", "c1").putExtra("gradeId", "g1").putExtra("type", 1).putExtra("planId", "p1")
        val list = Robolectric.buildActivity(SubjectVideoActivity::class.java, lesson).setup().get()
        TestSupport.waitFor("the empty text") { list.findViewById<View>(R.id.tv_empty).visibility == View.VISIBLE }
    }

    @Test
    fun theVideoLinkOpensThePlayer() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("http://qrcode.example/v/v1.mp4"))
        val app = RuntimeEnvironment.getApplication()
        // The manifest must route the link's ACTION_VIEW intent to PlayerTransferActivity.
        assertEquals(PlayerTransferActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        User.getInstance().userid = ""    // nobody signed in
        Robolectric.buildActivity(PlayerTransferActivity::class.java, link).setup()
        // With no user, the transfer screen starts login in place of the player.
        TestSupport.startedActivity(UserLoginActivity::class.java)
        TestSupport.signIn()
        Robolectric.buildActivity(PlayerTransferActivity::class.java, link).setup()
        val player = TestSupport.startedActivity(VideoLandDetailActivity::class.java)
        // Once signed in, the link's URL reaches the player unchanged, with from set to scan.
        assertEquals("http://qrcode.example/v/v1.mp4", player.videoPlayUrl)
        assertEquals("scan", player.from)
    }
}
