/*
 * Robolectric tests of TestPaperFragment, hosted alone in a bare FragmentActivity and fed by
 * StubServer replies. Before each test, show() adds the fragment and waits until the maths paper
 * list appears. It then settles, so the opening subject, tag and paper requests are finished
 * before a test sets a fault. Tests switch subject and tag chips, page through papers with a
 * failed load-more in between, and toggle the collect star on PagerVideoDetailActivity to check
 * that the fragment's collection list follows it. StubServer.fault sets the status and body one
 * endpoint answers with, and clearFault takes that back.
 */
package com.caldalix.sunseducation.ui.pager

import android.os.Looper.getMainLooper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.TestSupport
import com.caldalix.sunseducation.ui.player.PagerVideoDetailActivity
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TestPaperFragmentTest {

    /**
     * The fragment under test, created anew in show() before each test; tests read its views and
     * fields directly.
     */
    private lateinit var papers: TestPaperFragment

    @Before
    fun show() {
        TestSupport.server()
        TestSupport.signIn()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        papers = TestPaperFragment()
        // commitNow attaches the fragment at once, so its views exist before waitFor starts
        // polling the recycler.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, papers).commitNow()
        TestSupport.waitFor("the maths papers") { "七年级上册期中数学卷" in TestSupport.texts(papers.recycleview) }
        TestSupport.settle()   // the opening subject, tag and paper replies have all come
    }

    @Test
    fun listsTheServersCoursesForAChosenSubject() {
        // The second course-type chip is English, which has a single paper, so the list shrinks to
        // one row.
        papers.rel_coursetype.getChildAt(1).performClick()
        TestSupport.waitFor("the English papers") { TestSupport.texts(papers.recycleview) == listOf("Unit 1 单元测试卷") }
        TestSupport.waitFor("the English tags") { TestSupport.texts(papers.tag_recycleView) == listOf("全部", "单元测试") }
        // Tag index 1 (单元测试) asks again with that tag; the English list stays at its one paper.
        papers.tag_recycleView.getChildAt(1).findViewById<View>(R.id.tv_tag_name).performClick()
        TestSupport.waitFor("the English tag's papers") { TestSupport.texts(papers.recycleview) == listOf("Unit 1 单元测试卷") }
        StubServer.fault("testPaper/getClassType", 200, "{\"success\":false,\"msg\":\"x\"}")   // maths without tags: no class filter
        papers.rel_coursetype.getChildAt(0).performClick()
        TestSupport.waitFor("the maths papers") { TestSupport.texts(papers.recycleview) == listOf("七年级上册期中数学卷", "七年级上册期末数学卷") }
    }

    @Test
    fun aFailedLoadMoreIsAskedAgainAndAReplyAfterThePageIsLeftIsDropped() {
        // A page size of 1 splits the two maths papers over two pages, so the second one needs a
        // load-more.
        papers.page.pageSize = 1
        papers.refreshData()
        TestSupport.waitFor("the first page") { TestSupport.texts(papers.recycleview) == listOf("七年级上册期中数学卷") }
        // This fault makes the load-more request fail; the hidden loading_layout is the sign that
        // the failure was handled.
        StubServer.fault("testPaper/testPaperCourses", 0, "")
        papers.swiperefreshLayout.beginLoadingMore()
        TestSupport.waitFor("the failure") { papers.loading_layout.visibility == View.GONE }
        StubServer.clearFault("testPaper/testPaperCourses")
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300))   // the footer closes
        papers.swiperefreshLayout.beginLoadingMore()
        // The retry after clearing the fault appends the second paper after the first instead of
        // replacing it.
        TestSupport.waitFor("the second page") { TestSupport.texts(papers.recycleview) == listOf("七年级上册期中数学卷", "七年级上册期末数学卷") }
        // Clicking tv_testpager sends a request, and the fragment is removed before its reply
        // comes; settle() lets that reply arrive with no fragment to take it.
        papers.tv_testpager.performClick()
        papers.fragmentManager!!.beginTransaction().remove(papers).commitNow()
        TestSupport.settle()
    }

    @Test
    fun theCollectStarTogglesAndTheCollectionShowsIt() {
        // Clicking the first paper starts PagerVideoDetailActivity, which startedActivity returns.
        papers.recycleview.getChildAt(0).performClick()
        val detail = TestSupport.startedActivity(PagerVideoDetailActivity::class.java)
        TestSupport.waitFor("the paper's videos") { "第2题讲解" in TestSupport.texts(detail.findViewById<RecyclerView>(R.id.recycleview_select)) }
        val star = detail.findViewById<ImageView>(R.id.iv_collect)
        star.performClick()
        // createdFromResId tells which drawable resource the star shows now.
        TestSupport.waitFor("the star on") { shadowOf(star.drawable).createdFromResId == R.mipmap.iv_collect_tb_select }
        // tv_mycollect switches the same recycler to the collection, where the collected video is
        // listed as paper title plus video title.
        papers.tv_mycollect.performClick()
        TestSupport.waitFor("the collection") { TestSupport.texts(papers.recycleview) == listOf("七年级上册期中数学卷 第1题讲解") }
        star.performClick()
        TestSupport.waitFor("the star off") { shadowOf(star.drawable).createdFromResId == R.mipmap.iv_collect_tb_normal }
        // Uncollecting empties the collection, which then shows its placeholder text and not an
        // empty list.
        TestSupport.waitFor("the emptied collection") { "暂未上线内容，敬请期待~" in TestSupport.texts(papers.recycleview) }
    }

    @Test
    fun theStarWorksBeforeThePapersVideosCome() {
        // With the details call refused, the star is clicked before any video data exists, and it
        // must still turn on.
        StubServer.fault("testPaper/testPaperCoursesDetail", 200, "{\"success\":false,\"msg\":\"x\"}")
        papers.recycleview.getChildAt(0).performClick()
        val star = TestSupport.startedActivity(PagerVideoDetailActivity::class.java).findViewById<ImageView>(R.id.iv_collect)
        star.performClick()
        TestSupport.waitFor("the star on") { shadowOf(star.drawable).createdFromResId == R.mipmap.iv_collect_tb_select }
    }
}
