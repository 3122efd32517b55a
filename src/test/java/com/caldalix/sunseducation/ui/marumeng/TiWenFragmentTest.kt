/*
 * Tests the question tab of MainActivity with two stub users. A pupil with enough points can ask
 * with a photo, which costs 100 points and adds the question to the thread. A server error on
 * reload leaves the thread as it was, and a pupil with 40 points is stopped before the photo
 * picker opens. askTab signs in and waits for the thread list, while thread and dialogText read
 * the list and the message of the newest dialog.
 */
package com.caldalix.sunseducation.ui.marumeng

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.TestSupport
import com.caldalix.sunseducation.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class TiWenFragmentTest {

    @Before
    fun server() = TestSupport.server()

    /** The main screen on the 提问 tab, with the first teacher's thread loaded. */
    private fun askTab(user: String, password: String): ActivityController<MainActivity> {
        TestSupport.signIn(user, password)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<RadioButton>(R.id.rb_three).apply { isPressed = true; performClick() }
        // The wait is for an adapter rather than for rows, so each test can check itemCount
        // itself.
        TestSupport.waitFor("the thread") { thread(main).adapter != null }
        return main
    }

    private fun thread(main: ActivityController<MainActivity>) = main.get().findViewById<RecyclerView>(R.id.tiwen_right_list)

    private fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text.toString()

    @Test
    fun askingWithEnoughPointsAddsTheQuestionToTheThread() {
        val main = askTab("13800000001", "123456")
        assertEquals(2, thread(main).adapter!!.itemCount)
        main.get().findViewById<View>(R.id.tewen_phonne_img).performClick()
        // pickPhoto leads to the upload screen, whose upload button asks for confirmation before
        // anything is sent.
        val upload = TestSupport.pickPhoto()
        upload.findViewById<View>(R.id.rv_selected_image_up).performClick()
        assertEquals("确定消耗100积分(数学)进行提问吗？", dialogText())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        TestSupport.waitFor("the question to be sent") { upload.isFinishing }
        // Pausing and resuming the screen reloads the thread, which then holds the new question as
        // its third item.
        main.pause().resume()
        TestSupport.waitFor("the new question") { thread(main).adapter!!.itemCount == 3 }
        assertEquals("提问成功，消耗100积分", dialogText())
    }

    @Test
    fun aServerErrorKeepsTheThreadShown() {
        val main = askTab("13800000001", "123456")
        // The fault is set after the first load so that only the reload fails.
        StubServer.fault("question/subList", 500, "{}")
        main.pause().resume()
        val loading = main.get().supportFragmentManager.fragments.first { it is TiWenFragment }.view!!.findViewById<View>(R.id.loading_layout)
        TestSupport.waitFor("the reload") { loading.visibility == View.GONE }
        assertEquals(2, thread(main).adapter!!.itemCount)
    }

    @Test
    fun tooFewPointsIsRefused() {
        val main = askTab("13800000002", "abc123")
        main.get().findViewById<View>(R.id.tewen_phonne_img).performClick()
        // The refusal dialog is the one with a queding button, and the ?. covers the time before
        // any dialog exists.
        TestSupport.waitFor("the points check") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.queding) != null }
        assertEquals("积分不足，提问需要100积分，当前积分40", dialogText())
        // The photo picker must not open for a pupil with 40 points.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
