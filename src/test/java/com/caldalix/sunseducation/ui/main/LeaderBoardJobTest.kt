/*
 * Checks the ranking list in both of its hosts, LeaderBoardActivity and LeaderboardFragment. It
 * covers the first page from the stub server, the pupil's own place shown above the list, and how
 * a failed load-more closes its footer without moving the page counter. failLoadsMore installs and
 * clears faults on the user/getRanking route itself, so the tests only have to pass it the refresh
 * layout and a page getter.
 */
package com.caldalix.sunseducation.ui.main

import android.os.Looper.getMainLooper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LeaderBoardJobTest {

    @Before
    fun server() {
        TestSupport.server()
        TestSupport.signIn()
    }

    @Test
    fun leaderboardShowsTheRankingOrderAndThePupilsOwnPlace() {
        val board = Robolectric.buildActivity(LeaderBoardActivity::class.java).setup().get()
        val rows = board.findViewById<RecyclerView>(R.id.recycleview)
        // Three laid-out rows make up the whole first stub page, so the texts are read only once
        // that many children exist.
        TestSupport.waitFor("the ranking") { rows.childCount == 3 }
        // the first three show medals instead of their number
        assertEquals(listOf("王大力", "320", "积分", "张小明", "150", "积分", "李小红", "40", "积分"), TestSupport.texts(rows))
        // The header views outside the list hold the signed-in pupil's own rank, name and score.
        assertEquals(listOf("2", "张小明", "150"), listOf(R.id.tv_ranking, R.id.tv_user_name, R.id.tv_count).map {
            board.findViewById<TextView>(it).text.toString() })
    }

    /** No answer, then a success-false one, then an empty page: each ends the load-more footer. */
    private fun failLoadsMore(layout: BGARefreshLayout, page: () -> Int) {
        // Statuses 0 and 200 each install a fault, while any negative value clears the route
        // instead, so the third pass reaches the real server.
        for (status in listOf(0, 200, -1)) {
            if (status < 0) StubServer.clearFault("user/getRanking")
            else StubServer.fault("user/getRanking", status, "{\"success\":false,\"msg\":\"x\"}")
            val before = page()
            layout.beginLoadingMore()
            // Each poll advances the main looper by 300 ms so that delayed posts, such as closing
            // the footer, can run before isLoadingMore is read again.
            TestSupport.waitFor("the footer to close") { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300)); !layout.isLoadingMore }
            if (status >= 0) assertEquals(before, page())   // the failed page is asked again
        }
    }

    @Test
    fun aFailedLoadMoreEndsItsFooterAndKeepsThePage() {
        val board = Robolectric.buildActivity(LeaderBoardActivity::class.java).setup().get()
        TestSupport.waitFor("the ranking") { board.findViewById<RecyclerView>(R.id.recycleview).childCount == 3 }
        board.pagecount = 2   // a second page to load
        // The page getter is read before and after each load so the helper can compare the two
        // values.
        failLoadsMore(board.findViewById(R.id.swiperefreshLayout)) { board.page }
    }

    @Test
    fun theLeaderboardPageEndsAFailedLoadMoreAndDropsAReplyAfterItIsLeft() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val board = LeaderboardFragment()
        // commitNow attaches the fragment at once, so its views exist before the wait below reads
        // recycleview.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, board).commitNow()
        TestSupport.waitFor("the ranking") { board.recycleview.childCount == 3 }
        failLoadsMore(board.swiperefreshLayout) { board.page }
        // A load-more is started and the fragment is removed before the reply arrives; settle then
        // lets that late reply come in with no screen left, and the test passes only if nothing
        // throws.
        board.swiperefreshLayout.beginLoadingMore()
        host.supportFragmentManager.beginTransaction().remove(board).commitNow()
        TestSupport.settle()
    }
}
