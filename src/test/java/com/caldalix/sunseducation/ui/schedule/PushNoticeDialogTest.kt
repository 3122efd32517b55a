/*
 * Robolectric test of PushNoticeDialog as DialogOpenHandler opens it. Pressing its start button
 * must dismiss it and start SubjectQuestionActivity with the pushed question ids unchanged, and
 * the dismissed dialog must no longer be registered with EventBus.
 */
package com.caldalix.sunseducation.ui.schedule

import android.app.Activity
import android.view.View
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.TestSupport
import com.caldalix.sunseducation.ui.handler.DialogOpenHandler
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PushNoticeDialogTest {

    @Test
    fun thePushNoticeOpensThePushedQuestionsAndLeavesEventBusWhenDismissed() {
        TestSupport.server()
        TestSupport.signIn()
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The ids q6,q7 must reach the question screen as its tiIds extra.
        DialogOpenHandler.openPushNoticeDialog(screen, "q6,q7", "k1", "c1", "i14", "p1", 1, 0)
        val notice = ShadowDialog.getLatestDialog() as PushNoticeDialog
        notice.findViewById<View>(R.id.iv_start_answer).performClick()
        TestSupport.waitFor("the notice to close") { !notice.isShowing }
        assertEquals("q6,q7", TestSupport.startedActivity(SubjectQuestionActivity::class.java).intent.getStringExtra("tiIds"))
        // A dismissed dialog left registered would still receive EventBus posts.
        assertFalse(EventBus.getDefault().isRegistered(notice))
    }
}
