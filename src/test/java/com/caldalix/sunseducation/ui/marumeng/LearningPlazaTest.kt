/*
 * Exercises the points-for-videos area behind the rb_rating tab: loading its categories, buying
 * one with points, playing videos until points are credited, and refusing a purchase when the
 * pupil has too few points. Two stub users are used, one with 150 points and one with 40. The
 * helpers must run in order: plaza signs in and opens the tab, videos opens the first category and
 * lets its free video play, and buy taps the paid video and confirms. Server errors are injected
 * with StubServer.fault on the category and video routes.
 */
package com.caldalix.sunseducation.ui.marumeng

import android.app.AlertDialog
import android.os.Looper.getMainLooper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RadioButton
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.TestSupport
import com.caldalix.sunseducation.http.MrmService
import com.caldalix.sunseducation.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
class LearningPlazaTest {

    /**
     * This is set by plaza, so videos and the tests may use it only after plaza has run.
     */
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun server() = TestSupport.server()

    /** The 学习广场 tab of [user] with its categories ([shown] of them) loaded. */
    private fun plaza(user: String, shown: Int = 2): RecyclerView {
        // The map gives the password of each known stub user, and any other user makes the !!
        // throw.
        TestSupport.signIn(user, mapOf("13800000001" to "123456", "13800000002" to "abc123")[user]!!)
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val tab = main.get().findViewById<RadioButton>(R.id.rb_rating)
        tab.isPressed = true    // a tap, not a page change
        tab.performClick()
        val cates = main.get().findViewById<RecyclerView>(R.id.learnint_plaza_list)
        // The row count alone is not enough: when shown is 0, the hidden loading overlay is the
        // only sign that the load has finished.
        TestSupport.waitFor("the categories") { cates.childCount == shown && loading(main.get()).visibility == View.GONE }
        return cates
    }

    private fun loading(screen: MainActivity) = screen.supportFragmentManager.fragments.first { it is LearningPlazaFrament }.view!!.findViewById<View>(R.id.loading_layout)

    /** Opens 趣味数学 (60 points) from the tab; its first free video starts, and the pupil plays it over mobile data. */
    private fun videos(cates: RecyclerView): LearnPlazaVideoDetailActivity {
        cates.getChildAt(0).performClick()
        // The category tap only records the detail intent, so the test builds the detail activity
        // from that intent itself.
        val detail = Robolectric.buildActivity(LearnPlazaVideoDetailActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()
        TestSupport.waitFor("the videos") { detail.findViewById<RecyclerView>(R.id.plaza_recycleview_select).childCount > 0 }
        // The latest alert is the network prompt shown as the first video starts, and confirming
        // it lets playback begin.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return detail
    }

    /**
     * Reads every text in the newest dialog in view order, so a whole dialog can be compared as
     * one list.
     */
    private fun dialog() = TestSupport.texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /** Taps the paid video 神奇的图形 and agrees to spend the price; returns the server's answer. */
    private fun buy(detail: LearnPlazaVideoDetailActivity): List<String> {
        detail.findViewById<RecyclerView>(R.id.plaza_recycleview_select).getChildAt(1).performClick()
        assertEquals(listOf("温馨提示", "确定消耗60积分兑换吗？", "取消", "确定"), dialog())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        // The confirm dialog has four texts and the answer dialog has two, so a size of 2 marks
        // the server's reply.
        TestSupport.waitFor("the purchase") { dialog().size == 2 }
        return dialog()
    }

    @Test
    fun buyingACategorySpendsThePointsAndUnlocksItsVideos() {
        val cates = plaza("13800000001")
        assertEquals(listOf("趣味数学", "60积分", "兑换学习"), TestSupport.texts(cates.getChildAt(0)))
        val detail = videos(cates)
        assertEquals(listOf("兑换成功，消耗60积分", "确定"), buy(detail))
        // Starting from 150 points, spending 60 leaves 90.
        assertEquals(90, TestSupport.points())
        val list = detail.findViewById<RecyclerView>(R.id.plaza_recycleview_select)
        val unpaid = list.adapter
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.queding).performClick()
        // A new adapter object with three items shows that the list was loaded again after the
        // purchase, not just redrawn.
        TestSupport.waitFor("the videos again") { list.adapter !== unpaid && list.adapter!!.itemCount == 3 && list.childCount > 0 }
        // Gives pv2 a length of 10000 ms, which the 8500 ms idle below depends on.
        TestSupport.media("files/video/pv2.mp4", 10000)
        list.getChildAt(1).performClick()
        // isopen on the second entry shows that the bought video can now be played.
        assertTrue(detail.list[1].isopen)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()    // over mobile data
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(8500))    // pv2 under 3 s from its end
        TestSupport.waitFor("the points") { dialog() == listOf("学习完成，获得5积分", "确定") }
        Thread.sleep(1500)    // a timer of pv1 would credit it by now
        // Asking for pv2's credit again must be refused while pv1 can still earn it, which shows
        // that only the video played to its end was credited.
        val credit = { video: String -> MrmService.getInstance().ADDXXGCJiFen("u1", "pc1", video).execute().body()!!.get("msg").asString }
        assertEquals("已经获得过该积分", credit("pv2"))
        assertEquals("学习完成，获得5积分", credit("pv1"))
        // Pausing and resuming the main screen makes the tab load its categories again, so the
        // first row can show that the category was bought.
        main.pause().resume()
        TestSupport.waitFor("the bought category") { TestSupport.texts(cates.getChildAt(0)).contains("已兑换") }
    }

    @Test
    fun aServerErrorShowsNothingUntilARefresh() {
        // A 500 on the category route makes the first load fail, so plaza is told to wait for 0
        // rows.
        StubServer.fault("square/points/getCates", 500, "{}")
        val cates = plaza("13800000001", 0)
        val refresh = main.get().findViewById<BGARefreshLayout>(R.id.plaza_refreshLayout)
        // A refresh while the fault is still set must end with the overlay hidden, the same as the
        // first load.
        refresh.beginRefreshing()
        TestSupport.waitFor("the refresh") { loading(main.get()).visibility == View.GONE }
        StubServer.clearFault("square/points/getCates")
        refresh.beginRefreshing()
        TestSupport.waitFor("the categories") { cates.childCount == 2 }
        // A 500 on byCate must leave the detail screen with its loading overlay gone and an empty
        // list.
        StubServer.fault("square/byCate", 500, "{}")
        cates.getChildAt(0).performClick()
        val detail = Robolectric.buildActivity(LearnPlazaVideoDetailActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()
        TestSupport.waitFor("the videos") { detail.findViewById<View>(R.id.loading_layout).visibility == View.GONE }
        assertEquals(0, detail.list.size)
    }

    @Test
    fun buyingWithTooFewPointsIsRefused() {
        val detail = videos(plaza("13800000002"))
        assertEquals(listOf("积分不足，兑换需要60积分，当前积分40", "确定"), buy(detail))
        // The refused purchase changes neither the points nor the detail screen's isPay flag.
        assertEquals(40, TestSupport.points())
        assertEquals(0, detail.isPay)
    }

    @Test
    fun aPlazaVideoPlayedToItsEndEarnsPoints() {
        // The media length is set before the tab opens, because the first free video starts
        // playing once videos confirms the network prompt.
        TestSupport.media("files/video/pv1.mp4", 10000)
        videos(plaza("13800000001"))
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(8500))    // under 3 s left
        TestSupport.waitFor("the points") { dialog() == listOf("学习完成，获得5积分", "确定") }
        // The starting 150 points plus the 5 credited for finishing pv1 give 155.
        assertEquals(155, TestSupport.points())
    }
}
