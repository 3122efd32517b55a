/*
 * Robolectric tests of MyScheduleActivity. Its ViewPager holds a MyScheduleFragment for each tab,
 * the current classes at 0 and the ended ones at 1, and each page loads user/courselist with
 * pull-down refresh and load-more. endedTab signs in, goes through MainActivity's 我的 tab to reach
 * the screen and switches to the ended tab. Tests page through one user's ended classes, check the
 * empty view of a user with none, check that bad replies close the refresh header, and check that
 * a recreated screen still loads its ended tab.
 */
package com.caldalix.sunseducation.ui.schedule

import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.TestSupport
import com.caldalix.sunseducation.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MyScheduleActivityTest {

    @Before
    fun server() = TestSupport.server()

    /** Opens 我的班级 from the 我的 tab and shows its 已结束 tab. */
    private fun endedTab(user: String, password: String): MyScheduleFragment {
        TestSupport.signIn(user, password)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val me = main.findViewById<RadioButton>(R.id.rb_four)
        me.isPressed = true
        me.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so position
        // 4 is the 我的 tab's fragment.
        main.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.main_viewpager}:4")!!.view!!.findViewById<View>(R.id.tv_schedule).performClick()
        val classes = TestSupport.startedActivity(MyScheduleActivity::class.java)
        // The second tab of the strip selects the ended classes page.
        classes.findViewById<ViewGroup>(R.id.stl_integral_main).getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, classes.findViewById<ViewPager>(R.id.view_pager).currentItem)
        return classes.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:1") as MyScheduleFragment
    }

    @Test
    fun pagesThroughTwoPagesAndShowsTheEmptyViewForAUserWithNone() {
        val ended = endedTab("13800000001", "123456")
        // Ten rows fill the first page; this user has eleven ended classes, so one more page is
        // needed.
        TestSupport.waitFor("the first page") { ended.adapter.data.size == 10 }
        StubServer.fault("user/courselist", 0, null)
        ended.swiperefreshLayout.beginLoadingMore()
        // Idling the looper inside the poll lets the footer's delayed close run.
        TestSupport.waitFor("the failed load-more to end") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); !ended.swiperefreshLayout.isLoadingMore }
        StubServer.clearFault("user/courselist")
        ended.swiperefreshLayout.beginLoadingMore()
        // The retry after the failed load-more appends the eleventh class.
        TestSupport.waitFor("the second page") { ended.adapter.data.size == 11 }
        // Row 10 is scrolled into view so that its holder exists, then its texts are read.
        ended.recycleview.scrollToPosition(10)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("往期数学班10" in TestSupport.texts(ended.recycleview.findViewHolderForAdapterPosition(10)!!.itemView))

        // A second user, signed in within the same test, has no ended classes at all.
        val none = endedTab("13800000002", "abc123")
        TestSupport.waitFor("the empty view") { none.adapter.emptyView?.isShown == true }
        assertTrue("暂无数据" in TestSupport.texts(none.recycleview))
    }

    @Test
    fun aRefusedOrListlessReplyClosesThePullDownHeader() {
        TestSupport.signIn()
        val current = Robolectric.buildActivity(MyScheduleActivity::class.java).setup().get().supportFragmentManager
            .findFragmentByTag("android:switcher:${R.id.view_pager}:0") as MyScheduleFragment
        TestSupport.waitFor("the classes") { current.adapter.data.size == 3 }
        // Both a refused reply and one whose data has no list must bring the header back to IDLE.
        for (reply in listOf("""{"success":false,"msg":"x"}""", """{"success":true,"data":{}}""")) {
            StubServer.fault("user/courselist", 200, reply)
            current.swiperefreshLayout.beginRefreshing()
            TestSupport.waitFor("the header to close") { current.swiperefreshLayout.currentRefreshStatus == BGARefreshLayout.RefreshStatus.IDLE }
        }
    }

    @Test
    fun aRecreatedScreenKeepsTheEndedClasses() {
        TestSupport.signIn()
        // recreate() right after setup makes the restored pages load again; the ended page must
        // still fill its ten rows.
        val classes = Robolectric.buildActivity(MyScheduleActivity::class.java).setup().recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val ended = classes.get().supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:1") as MyScheduleFragment
        TestSupport.waitFor("the ended classes") { ended.adapter.data.size == 10 }
    }
}
