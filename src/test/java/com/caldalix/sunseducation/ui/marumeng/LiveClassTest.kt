/*
 * Tests the live-class tab of MainActivity: its subject tabs and class grids, how the tabs follow
 * the subject list of each live/index reply, and what a tap on a class does depending on whether
 * it has begun. The @Before step signs in, opens the tab with a tap and waits for three subject
 * tabs, so every test starts from that state. classes switches the subject pager and returns that
 * page's grid once it has rows. reload installs a live/index fault with a chosen status and
 * subject list, then pauses and resumes the activity so the tab fetches again.
 */
package com.caldalix.sunseducation.ui.marumeng

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper.getMainLooper
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.TestSupport
import com.caldalix.sunseducation.ui.main.MainActivity
import com.caldalix.sunseducation.ui.marumeng.adapter.FmPagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LiveClassTest {

    /**
     * The controller is kept next to the activity so that reload can pause and resume it.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var main: MainActivity

    /** Signed in as u1 (math, English, physics), on the 直播 tab once its subjects have come. */
    @Before
    fun liveTab() {
        TestSupport.server()
        TestSupport.signIn()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        val tab = main.findViewById<RadioButton>(R.id.rb_zhibo)
        tab.isPressed = true    // a tap, not a page change
        tab.performClick()
        TestSupport.waitFor("the subjects") { main.findViewById<TabLayout>(R.id.course_tabLayout).tabCount == 3 }
    }

    /** The class grid of the subject page [page], filled and laid out. */
    private fun classes(page: Int): RecyclerView {
        val pager = main.findViewById<ViewPager>(R.id.course_viewPager)
        pager.currentItem = page
        // The page fragment is reached through the adapter's getItem so the test can read its own
        // grid, which is ready only once it has laid-out rows.
        val grid = (pager.adapter as FmPagerAdapter).getItem(page).view!!.findViewById<RecyclerView>(R.id.zhibo_list)
        TestSupport.waitFor("the classes") { grid.childCount > 0 }
        return grid
    }

    @Test
    fun theLiveTabListsTheClassesOfTwoSubjects() {
        val tabs = main.findViewById<TabLayout>(R.id.course_tabLayout)
        assertEquals(listOf("数学", "英语", "物理"), (0 until 3).map { tabs.getTabAt(it)!!.text })
        // Each class row yields three texts, so taking every third text from index 0 gives the
        // class titles.
        assertEquals(listOf("有理数专题直播", "期中复习直播"), TestSupport.texts(classes(0)).filterIndexed { i, _ -> i % 3 == 0 })
        // The second text of the English row is dropped before comparing, which leaves the title
        // and the teacher line.
        assertEquals(listOf("英语阅读技巧", "老师:刘老师"), TestSupport.texts(classes(1)).filterIndexed { i, _ -> i != 1 })
    }

    /** The pupil leaves the app and comes back while live/index answers [status] with [subjects]; the tab reloads. */
    private fun reload(status: Int, vararg subjects: String) {
        // For the subjects 数学 and 英语 this builds
        // {"success":true,"data":{"allLive":{"math":[]},"subject":[{"value":"数学"},{"value":"英语"}]}},
        // and with no subjects the subject array is empty.
        StubServer.fault("live/index", status, subjects.joinToString(",", "{\"success\":true,\"data\":{\"allLive\":{\"math\":[]},\"subject\":[", "]}}") { "{\"value\":\"$it\"}" })
        controller.pause().resume()
        val loading = main.supportFragmentManager.fragments.first { it is CourseListFrament }.view!!.findViewById<View>(R.id.loading_layout)
        TestSupport.waitFor("the reload") { loading.visibility == View.GONE }
    }

    @Test
    fun theTabsFollowTheSubjectsOfEachReload() {
        val tabs = main.findViewById<TabLayout>(R.id.course_tabLayout)
        main.findViewById<ViewPager>(R.id.course_viewPager).currentItem = 2    // 物理
        // A 500 leaves the three tabs in place, while a successful reply with no subjects removes
        // all of them.
        reload(500)
        assertEquals(3, tabs.tabCount)
        reload(200)
        assertEquals(0, tabs.tabCount)
        // After the reload, the selection is back on the first tab, even though the pager had been
        // moved to index 2 before.
        reload(200, "数学", "英语")
        assertEquals(listOf("数学", "英语"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals(0, tabs.selectedTabPosition)
        // Eleven subjects check that a long list still gives one tab for each subject and selects
        // the first.
        reload(200, *"数学 物理 化学 地理 英语 生物 历史 政治 文综 语文 其它".split(" ").toTypedArray())
        assertEquals(11, tabs.tabCount)
        assertEquals(0, tabs.selectedTabPosition)
    }

    @Test
    fun aLiveClassOpensThePlayer() {
        classes(0).getChildAt(0).performClick()    // 有理数专题直播, live now
        val started = shadowOf(main).nextStartedActivityForResult
        // The player is started for a result with request code 10000, so its result comes back to
        // the main screen.
        assertEquals(10000, started.requestCode)
        assertEquals("m1", started.intent.getStringExtra("meetingid"))
        // The live media gets a length of 10000 ms before the player is built, and the 8000 ms
        // idle below then runs the player until it finishes.
        TestSupport.media("files/video/live_m1.mp4", 10000)
        val player = Robolectric.buildActivity(ZhiBoVideoActivity::class.java, started.intent).setup().get()
        shadowOf(player).setCallingActivity(main.componentName)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()   // not on Wi-Fi: play anyway
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(8000))
        TestSupport.waitFor("the points") { player.isFinishing }
        // The starting 150 points plus the 10 credited for watching give 160.
        assertEquals(160, TestSupport.points())
        assertEquals(Activity.RESULT_OK, shadowOf(player).resultCode)
        // Robolectric does not pass results between activities on its own, so the player's result
        // code and intent are handed to the main screen by hand, which then shows the points
        // dialog.
        shadowOf(main).receiveResult(started.intent, shadowOf(player).resultCode, shadowOf(player).resultIntent)
        assertEquals(listOf("观看直播，获得10积分", "确定"), TestSupport.texts(ShadowDialog.getLatestDialog().window!!.decorView))
    }

    @Test
    fun aNotStartedClassShowsItsTime() {
        val row = classes(0).getChildAt(1)    // 期中复习直播, starts in 200 s
        row.performClick()
        // The first 11 characters of the row's time label are the start time that the dialog
        // quotes.
        val begins = row.findViewById<TextView>(R.id.m_item_zhibo_time).text.substring(0, 11)
        assertEquals(listOf("直播暂未开始\n请于${begins}进入直播间", "确定"), TestSupport.texts(ShadowDialog.getLatestDialog().window!!.decorView))
        // No player may be started for a class that has not begun.
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }
}
