/*
 * Checks under Robolectric how the main screen's push banner depends on the age of the stored
 * push. Right after a question push is received, the banner is shown, and tapping it starts the
 * question screen with tiIds q6,q7. Once the only stored push is eleven minutes old, a newly built
 * main screen hides the banner and no stored pushes remain.
 */
package com.caldalix.sunseducation.base

import android.view.View
import cn.jpush.android.api.JPushInterface.ACTION_NOTIFICATION_RECEIVED
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.TestSupport
import com.caldalix.sunseducation.bean.JpushMsg
import com.caldalix.sunseducation.receiver.JPushReceiverTest
import com.caldalix.sunseducation.ui.main.MainActivity
import com.caldalix.sunseducation.ui.schedule.SubjectQuestionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.crud.DataSupport
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushBannerTest {

    @Test
    fun thePushBannerShowsWithinTenMinutesAndNotAfter() {
        TestSupport.server()
        TestSupport.signIn()
        val app = RuntimeEnvironment.getApplication()
        TestSupport.push(ACTION_NOTIFICATION_RECEIVED, JPushReceiverTest.QUES)
        // Robolectric's record of activities started so far is emptied here, so the activity
        // checked after the click is not one started while signing in or handling the push.
        shadowOf(app).clearNextStartedActivities()
        val banner = Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<View>(R.id.iv_push)
        assertTrue(banner.isShown)
        banner.performClick()
        assertEquals("q6,q7", TestSupport.startedActivity(SubjectQuestionActivity::class.java).intent.getStringExtra("tiIds"))

        // Emptying the table first leaves the back-dated record below as the only stored push.
        DataSupport.deleteAll(JpushMsg::class.java)   // the same push, received 11 minutes ago
        // 11 * 60000 ms is 660000 ms, one minute past the ten-minute limit.
        JpushMsg().apply { jpushExtras = JPushReceiverTest.QUES; currentTime = System.currentTimeMillis() - 11 * 60000 }.save()
        assertFalse(Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<View>(R.id.iv_push).isShown)
        assertTrue(DataSupport.order("currentTime desc").find(JpushMsg::class.java).isEmpty())
    }
}
