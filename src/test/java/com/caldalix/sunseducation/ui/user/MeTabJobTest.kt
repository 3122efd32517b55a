/*
 * Robolectric tests of the screens reached from the me tab, each built against TestSupport's
 * server with a signed-in user. StubServer.fault makes one endpoint give a chosen reply until
 * clearFault, so a test can check how a screen handles an empty or failed reply and then recovers.
 * The tests cover the user shown on the tab and the screen each item opens, reading and paging
 * messages, a failed about page, editing the nickname, replies without a message, sending feedback
 * and clearing the cache. Helpers switch tabs and read a TextView's text, which is null when the
 * current layout has no such view.
 */
package com.caldalix.sunseducation.ui.user

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.TestSupport
import com.caldalix.sunseducation.http.MyUserService
import com.caldalix.sunseducation.ui.main.LeaderBoardActivity
import com.caldalix.sunseducation.ui.main.MainActivity
import com.caldalix.sunseducation.ui.schedule.MyScheduleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MeTabJobTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        TestSupport.server()
        TestSupport.signIn()
    }

    /**
     * The button is marked pressed, as a real touch would leave it, and then clicked.
     */
    private fun tab(main: Activity, id: Int) = main.findViewById<RadioButton>(id).run { isPressed = true; performClick() }

    private fun shown(main: Activity, id: Int) = main.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun meTabShowsTheServersUser() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tab(main, R.id.rb_four)
        tab(main, R.id.rb_one)   // left before user/info answers, then shown again
        // The sleep lets the user/info reply arrive while the tab is away, so showing the tab
        // again must still bring the user.
        Thread.sleep(300)
        TestSupport.waitFor { true }
        tab(main, R.id.rb_four)
        TestSupport.waitFor("the user") { shown(main, R.id.tv_username) == "张小明" }
        // Points, rank and unread count, in the order of the ids.
        assertEquals(listOf("150", "2", "2"), listOf(R.id.tv_jifen, R.id.tv_paihang, R.id.tv_msg_num).map { shown(main, it) })
        val levels = main.findViewById<RecyclerView>(R.id.recycleview_progress).adapter as UserProgressAdapter
        // The server's user gives nine progress levels and step code 11.
        assertEquals(9, levels.itemCount)
        assertEquals(11, levels.stepCode)

        shadowOf(app).clearNextStartedActivities()
        // Each click must start one activity, and popping it keeps the results in click order; a
        // view that starts nothing fails on the !!.
        val opened = listOf(R.id.tv_message, R.id.iv_user_setting, R.id.iv_edit_img, R.id.tv_feedback, R.id.tv_schedule, R.id.user_center_ph).map {
            main.findViewById<View>(it).performClick()
            shadowOf(app).nextStartedActivity.component!!.className
        }
        assertEquals(listOf(MessageActivity::class.java, UserSettingActivity::class.java, UserInfoEditActivity::class.java,
            UserFeedBackActivity::class.java, MyScheduleActivity::class.java, LeaderBoardActivity::class.java).map { it.name }, opened)
    }

    @Test
    fun openingAMessageMarksItRead() {
        val messages = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        val rows = messages.findViewById<RecyclerView>(R.id.recycleview)
        TestSupport.waitFor("the messages") { rows.childCount == 3 }
        val dots = { (0..2).map { rows.getChildAt(it).findViewById<View>(R.id.iv_unread_point).visibility } }
        // The first two messages are unread and the third is read.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), dots())
        rows.getChildAt(1).performClick()
        TestSupport.waitFor("the message to open") { shadowOf(app).peekNextStartedActivity() != null }
        val page = TestSupport.startedActivity(MsgWebUrlActivity::class.java)
        assertEquals("期中考试安排", shown(page, R.id.tv_centertitle))
        // Opening the second, unread message lowers the server's unread count from 2 to 1.
        assertEquals(1, MyUserService.getInstance().getUserInfo().execute().body()!!.data!!.messageNum)
    }

    @Test
    fun aFailedMessageLoadEndsItsSpinnerAndSkipsNoPage() {
        val messages = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        val rows = messages.findViewById<RecyclerView>(R.id.recycleview)
        val layout = messages.findViewById<BGARefreshLayout>(R.id.swiperefreshLayout)
        TestSupport.waitFor("the messages") { messages.adapter.data.size == 3 }
        // The reply reports success but carries no data, so the refresh must still end at IDLE.
        StubServer.fault("news/list", 200, "{\"success\":true}")   // no data
        layout.beginRefreshing()
        TestSupport.waitFor("the empty refresh") { layout.currentRefreshStatus == BGARefreshLayout.RefreshStatus.IDLE }
        StubServer.clearFault("news/list")
        // With a page size of 1 the refresh loads one row, and each load-more should add one more.
        messages.page.pageSize = 1
        layout.beginRefreshing()
        TestSupport.waitFor("the first page") { messages.adapter.data.size == 1 }
        StubServer.fault("news/list", 500, "{}")
        layout.beginLoadingMore()
        // Each poll moves the main looper 300 ms on, so delayed work that ends the failed
        // load-more can run.
        TestSupport.waitFor("the failed load-more to end") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); !layout.isLoadingMore }
        StubServer.clearFault("news/list")
        layout.beginLoadingMore()
        // After the failure the retry must load page two, giving two rows, with the second
        // message's title in the second row.
        TestSupport.waitFor("the second page") { messages.adapter.data.size == 2 }
        TestSupport.waitFor { rows.childCount == 2 }
        assertEquals("期中考试安排", rows.getChildAt(1).findViewById<TextView>(R.id.tv_msg_title).text.toString())
    }

    @Test
    fun aFailedAboutPageLeavesTheScreenOpen() {
        // The about reply fails, but the screen still shows its title, hides the loading view and
        // keeps mixed content blocked.
        StubServer.fault("news/aboutus", 500, "{}")
        val settings = Robolectric.buildActivity(UserSettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.about_us).performClick()
        val about = TestSupport.startedActivity(MsgWebUrlActivity::class.java)
        TestSupport.waitFor("the reply") { about.findViewById<View>(R.id.loading_layout).visibility == View.GONE }
        assertEquals("关于我们", shown(about, R.id.tv_centertitle))
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, about.findViewById<WebView>(R.id.webview).settings.mixedContentMode)
    }

    @Test
    fun anEditedNicknameIsSavedAndShown() {
        // The controller is kept so main can be paused and resumed to reload the user.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        tab(main.get(), R.id.rb_four)
        TestSupport.waitFor("the user") { shown(main.get(), R.id.tv_username) == "张小明" }
        val edit = Robolectric.buildActivity(UserInfoEditActivity::class.java).setup().get()
        val name = edit.findViewById<EditText>(R.id.et_user_name)
        TestSupport.waitFor("the form") { name.text.toString() == "张小明" }
        name.setText("张明明")
        edit.findViewById<View>(R.id.iv_save).performClick()
        TestSupport.waitFor("the save") { edit.isFinishing }
        // Resuming main makes the tab show the saved name.
        main.pause().resume()
        TestSupport.waitFor("the new name") { shown(main.get(), R.id.tv_username) == "张明明" }
    }

    @Test
    fun anUploadOrSaveReplyWithoutAMessageIsTaken() {
        val edit = Robolectric.buildActivity(UserInfoEditActivity::class.java).setup().get()
        // user is set once the form's info has loaded.
        TestSupport.waitFor("the form") { edit.user != null }
        // A headimg reply with success false and no message must not stop the screen; settle lets
        // that reply run out first.
        StubServer.fault("user/headimg", 200, "{\"success\":false}")
        edit.getUserHeadImg("x")
        TestSupport.settle()
        // A save reply with success but no message still finishes the screen.
        StubServer.fault("user/editinfo", 200, "{\"success\":true}")
        edit.findViewById<View>(R.id.iv_save).performClick()
        TestSupport.waitFor("the save") { edit.isFinishing }
    }

    @Test
    fun feedbackIsSentAndEmptyFeedbackIsRefused() {
        val feedback = Robolectric.buildActivity(UserFeedBackActivity::class.java).setup().get()
        feedback.findViewById<View>(R.id.tv_commit).performClick()
        // Empty content is refused with a toast, and the screen stays open.
        TestSupport.waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "反馈内容不能为空" }
        assertFalse(feedback.isFinishing)
        feedback.findViewById<EditText>(R.id.et_title).setText("建议")
        feedback.findViewById<EditText>(R.id.et_content).setText("希望多一些练习题")
        feedback.findViewById<View>(R.id.tv_commit).performClick()
        TestSupport.waitFor("the feedback") { feedback.isFinishing }
        // single() fails unless the server recorded exactly one feedback, holding the user id, the
        // title and the content.
        assertEquals(listOf("u1", "建议", "希望多一些练习题"), StubServer.feedback().single().toList())
    }

    @Test
    fun clearingTheCacheEmptiesIt() {
        // 5 times 1024 bytes is 5120, which the screen shows as 5.00KB; after clearing it must
        // show 0K and the cache directory must hold no files.
        File(app.cacheDir, "page.html").writeBytes(ByteArray(5 * 1024))
        val settings = Robolectric.buildActivity(UserSettingActivity::class.java).setup().get()
        val size = settings.findViewById<TextView>(R.id.cache_size)
        assertEquals("5.00KB", size.text.toString())
        settings.findViewById<View>(R.id.clear_cache).performClick()
        TestSupport.waitFor("the cache to clear") { size.text.toString() == "0K" }
        assertEquals(0, app.cacheDir.listFiles()!!.size)
    }
}
