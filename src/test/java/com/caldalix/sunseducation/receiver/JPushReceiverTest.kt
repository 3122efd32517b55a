/*
 * Drives push broadcasts of the ques, message, live, dayi, pyResult and zyResult types through the
 * receiver and checks which screen each one starts, which extras that screen gets, and how the
 * unread badge follows a message push. Every test starts with the stub server running and a user
 * signed in. Each test then posts one payload with TestSupport.push and checks the activities
 * recorded as started on the application. QUES in the companion object names two question ids, and
 * the first test's question pager expects one page for each.
 */
package com.caldalix.sunseducation.receiver

import android.app.Notification
import android.app.NotificationManager
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import cn.jpush.android.api.JPushInterface.ACTION_NOTIFICATION_OPENED
import cn.jpush.android.api.JPushInterface.ACTION_NOTIFICATION_RECEIVED
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.TestSupport
import com.caldalix.sunseducation.http.NewsService
import com.caldalix.sunseducation.ui.main.MainActivity
import com.caldalix.sunseducation.ui.main.PushTransActivity
import com.caldalix.sunseducation.ui.marumeng.ZhiBoVideoActivity
import com.caldalix.sunseducation.ui.reflection.ErrorAnalysisActivity
import com.caldalix.sunseducation.ui.schedule.SubjectQuestionActivity
import com.caldalix.sunseducation.ui.user.UserMainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JPushReceiverTest {
    /**
     * The application context is where the assertNull checks look for any second start after the
     * expected one.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        TestSupport.server()
        TestSupport.signIn()
    }

    @Test
    fun aQuesPushOpensPushTransActivityOnceAndATapOpensThePushedQuestions() {
        val tray = app.getSystemService(NotificationManager::class.java)
        // A notification with id 7 is placed in the tray first so the test can check afterwards
        // that opening the pushed questions clears the tray down to 0.
        tray.notify(7, Notification())
        TestSupport.push(ACTION_NOTIFICATION_RECEIVED, QUES)
        val notice = TestSupport.startedActivity(PushTransActivity::class.java)
        // Nothing else may be started after the notice screen, so a received ques push opens
        // PushTransActivity exactly once.
        assertNull(shadowOf(app).nextStartedActivity)
        // Tapping the start view on the notice is the only step between the push and the question
        // screen.
        notice.findViewById<View>(R.id.iv_start).performClick()
        assertEquals(0, shadowOf(tray).size())
        val questions = TestSupport.startedActivity(SubjectQuestionActivity::class.java)
        // Two pages match the two ids q6,q7 in QUES, and the safe call covers the time before the
        // pager has an adapter.
        TestSupport.waitFor("the pushed questions") { questions.findViewById<ViewPager>(R.id.view_pager).adapter?.count == 2 }
    }

    @Test
    fun aMessagePushUpdatesTheUnreadCount() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Setting isPressed before performClick makes the change count as a user tap, and rb_four
        // is the tab that hosts UserMainFragment.
        main.findViewById<RadioButton>(R.id.rb_four).apply { isPressed = true; performClick() }
        val me = main.supportFragmentManager.fragments.first { it is UserMainFragment }
        val count = me.view!!.findViewById<TextView>(R.id.tv_msg_num)
        // The badge has to be shown and read 2 before the server side is changed, so the later
        // drop to 1 can only come from the push.
        TestSupport.waitFor("the unread count") { count.isShown && count.text.toString() == "2" }
        NewsService.getInstance().changeNewsStatus("n2").execute()   // the server's count changes: n2 was read elsewhere
        // The payload carries no count, so the badge can only reach 1 if the push makes the app
        // ask the server again.
        TestSupport.push(ACTION_NOTIFICATION_RECEIVED, """{"type":"message","title":"期中考试安排"}""")
        TestSupport.waitFor("the new count") { count.text.toString() == "1" }
    }

    @Test
    fun anOpenedLivePushWithinItsTimeOpensTheLiveClass() {
        // The time is in epoch seconds, like the payload's begin and end fields; with now at 1000,
        // begin is 940 and end is 4600, which puts now inside the window.
        val now = System.currentTimeMillis() / 1000
        TestSupport.push(ACTION_NOTIFICATION_OPENED,
            """{"type":"live","meetingId":"m1","url":"rtmp://live.example/m1","begin":"${now - 60}","end":"${now + 3600}"}""")
        val live = TestSupport.startedActivity(ZhiBoVideoActivity::class.java).intent
        // The player must get the stream url, the meeting id and a live_type of 0, read back in
        // that order.
        assertEquals(listOf("rtmp://live.example/m1", "m1", "0"), listOf("video_url", "meetingid", "live_type").map { live.getStringExtra(it) })
    }

    @Test
    fun openedAnswerAndResultPushesPlayTheirVideo() {
        // These three types carry only a url when opened, and each of them must start the same
        // video player with that url as video_url.
        for (type in listOf("dayi", "pyResult", "zyResult")) {
            TestSupport.push(ACTION_NOTIFICATION_OPENED, """{"type":"$type","url":"http://v.example/$type.mp4"}""")
            assertEquals("http://v.example/$type.mp4", TestSupport.startedActivity(ZhiBoVideoActivity::class.java).intent.getStringExtra("video_url"))
        }
    }

    @Test
    fun aPyResultPushOpensTheErrorAnalysisOnce() {
        // A received pyResult push that carries a problem id goes to error analysis, while the
        // opened pyResult push in the test above plays its url instead.
        TestSupport.push(ACTION_NOTIFICATION_RECEIVED, """{"type":"pyResult","problemId":"q4","wrongCode":"w1","corrResult":1,"tiIndex":"1"}""")
        assertEquals("w1", TestSupport.startedActivity(ErrorAnalysisActivity::class.java).intent.getStringExtra("wrongCode"))
        // A second start here would mean the push was handled twice.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    companion object {
        /**
         * tiIds holds two comma-separated ids, which is why the question pager in the first test
         * waits for a count of 2.
         */
        const val QUES = """{"type":"ques","tiIds":"q6,q7","courseId":"k1","cId":"c1","itemCode":"i14","planId":"p1","subject":"数学","gradeId":"g1"}"""
    }
}
