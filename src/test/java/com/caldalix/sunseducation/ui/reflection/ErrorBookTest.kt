/*
 * Robolectric tests of the error book, ReflectionActivity with its LecturesFragment pages, and of
 * the screens that lead into it and out of it. Wrong answers reach the book through the question
 * screens or through direct CourseService calls. The book lists them per course, chosen in a
 * NiceSpinner, and per lecture tab. A row opens ErrorQuestionActivity to redo the question, and a
 * correct redo ends in ErrorAnalysisActivity and a refresh of the list. Helpers wait for a named
 * page's rows and for option lists, so that assertions run only after replies are bound to views.
 */
package com.caldalix.sunseducation.ui.reflection

import android.app.Activity
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.TestSupport
import com.caldalix.sunseducation.TestSupport.texts
import com.caldalix.sunseducation.TestSupport.settle
import com.caldalix.sunseducation.TestSupport.waitFor
import com.caldalix.sunseducation.bean.MessageEvent
import com.caldalix.sunseducation.http.CourseService
import com.caldalix.sunseducation.ui.main.MainActivity
import com.caldalix.sunseducation.ui.player.VideoLandDetailActivity
import com.caldalix.sunseducation.ui.schedule.SubjectDetailActivity
import com.caldalix.sunseducation.ui.schedule.SubjectQuestionActivity
import com.cylalor.mvpretrofitrxdemo.view.adapter.LecturdsListAdapter
import org.angmarch.views.NiceSpinner
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class ErrorBookTest {

    @Before
    fun server() {
        TestSupport.server()
        TestSupport.signIn()
    }

    /** The error book as MainActivity opens it (no extras). */
    private fun book() = Robolectric.buildActivity(ReflectionActivity::class.java, Intent()).setup().get()

    /** The rows of the lecture tab [tab] ("" = 全部) of course [course], once [count] are shown. */
    private fun rows(book: ReflectionActivity, tab: String = "", course: String = "c1", count: Int): RecyclerView {
        // Searched again on every poll, since the pager may add or replace LecturesFragment pages;
        // only a page that is added and matches both the tab id and the course id counts.
        fun list() = book.supportFragmentManager.fragments.filterIsInstance<LecturesFragment>()
            .firstOrNull { it.isAdded && it.disciplineClassId == tab && it.cid == course }?.recycleview
        // Both the adapter data and the laid-out child count must reach count, so the rows are
        // bound to views before a test clicks or reads them.
        waitFor("the error list") { list()?.let { (it.adapter as LecturdsListAdapter).data.size == count && it.childCount == count } == true }
        return list()!!
    }

    /**
     * Texts of the lecture tab strip; a tab's count of open errors shows as its own text, e.g. "2"
     * after 第一讲 有理数.
     */
    private fun tabs(book: ReflectionActivity) = texts(book.findViewById(R.id.lectures_tab))

    /**
     * The option recycler is searched again on every poll, because layout_zidingyi fills it only
     * once the question reply has come.
     */
    private fun options(screen: Activity, count: Int): RecyclerView {
        val list = screen.findViewById<View>(R.id.layout_zidingyi)
        waitFor("the options") { list.findViewById<RecyclerView>(R.id.recycleview_question)?.childCount == count }
        return list.findViewById(R.id.recycleview_question)
    }

    @Test
    fun theBookListsAWrongAnswerMadeThroughTheQuestionScreen() {
        val set = Robolectric.buildActivity(SubjectQuestionActivity::class.java, Intent().putExtra("scheduleType", "powerUp")
            .putExtra("itemCode", "i16").putExtra("isPush", false).putExtra("tid", "k1").putExtra("cid", "c1").putExtra("gradeId", "g1")
            .putExtra("type", 1).putExtra("planId", "p1").putExtra("score_type", "powerUp")).setup().get()
        waitFor("the question") { set.viewsList.size == 1 }
        val q8 = set.viewsList[0].findViewById<RecyclerView>(R.id.recycleview_question)
        waitFor("the options") { q8.childCount == 4 }
        // Options are clicked by child index, so child 0 is option A.
        q8.getChildAt(0).performClick()                                          // A; C is right
        set.findViewById<View>(R.id.tv_commit).performClick()
        waitFor("the reply") { ShadowToast.getTextOfLatestToast() == "回答错误，已加入反思本" }

        // MainActivity answers the MSG_ERROE_BOOK event by starting ReflectionActivity, which
        // startedActivity then returns.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        EventBus.getDefault().post(MessageEvent(MessageEvent.MSG_ERROE_BOOK))
        val book = TestSupport.startedActivity(ReflectionActivity::class.java)
        // Two rows: the wrong answer just made, plus the error the user already had.
        val list = rows(book, count = 2)
        assertEquals(listOf("数学"), texts(book.findViewById(R.id.lin_subjects)))
        assertEquals("七年级数学提高班", book.findViewById<NiceSpinner>(R.id.nice_spinner).selectedItem)
        // Tab texts are 全部, the lecture title, and that lecture's count of 2 open errors.
        assertEquals(listOf("全部", "第一讲 有理数", "2"), tabs(book))
        assertTrue(texts(list.getChildAt(0)).contains("1.（单选)若 |a| = 3，则 a 等于"))   // newest first
        assertTrue(texts(list.getChildAt(1)).contains("1.（单选)数轴上表示 -2 的点与原点的距离是"))
    }

    @Test
    fun redoingItRightMarksItCorrectedAndTheListRefreshes() {
        val lesson = Robolectric.buildActivity(SubjectDetailActivity::class.java, Intent().putExtra("type", 1).putExtra("cid", "c1")
            .putExtra("tid", "k1").putExtra("title", "第一讲 有理数").putExtra("planId", "p1").putExtra("gradeId", "g1").putExtra("subjectId", "s1")).setup().get()
        // tv_subjet_error_book opens the book after a reply, hence the wait for the started
        // intent.
        lesson.findViewById<View>(R.id.tv_subjet_error_book).performClick()
        waitFor("the error book") { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val book = TestSupport.startedActivity(ReflectionActivity::class.java)
        val list = rows(book, "k1", count = 1)                                   // opened on the lesson's own tab
        // Page 1 is the lesson's own tab, after the 全部 page at 0.
        assertEquals(1, book.findViewById<ViewPager>(R.id.lectures_viewpager).currentItem)
        assertEquals(listOf("全部", "第一讲 有理数", "1"), tabs(book))
        list.getChildAt(0).performClick()
        val redo = TestSupport.startedActivity(ErrorQuestionActivity::class.java)
        val options = options(redo, 4)
        redo.findViewById<View>(R.id.tv_error_commit).performClick()
        // With no option chosen, submit only toasts and sends nothing.
        assertEquals("请检查是否答题完毕！", ShadowToast.getTextOfLatestToast())
        options.getChildAt(1).performClick()                                     // B, the right one
        redo.findViewById<View>(R.id.tv_error_commit).performClick()
        // The redo screen finishes once the correction is accepted, having started the analysis.
        waitFor("the correction") { redo.isFinishing }
        val analysis = TestSupport.startedActivity(ErrorAnalysisActivity::class.java)
        waitFor("the analysis") { analysis.findViewById<TextView>(R.id.tv_corrResult).text.toString() == "订正成功" }
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("订正成功，获得10积分"))
        // The refresh after the correction rebinds the first row with its iv_correction mark.
        waitFor("the refreshed list") { list.getChildAt(0)?.findViewById<View>(R.id.iv_correction)?.isShown == true }
        // With no open errors left, the lecture's count text disappears from the tab strip.
        waitFor("the badge to go") { tabs(book) == listOf("全部", "第一讲 有理数") }
        list.getChildAt(0).performClick()
        val again = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // A corrected row opens the analysis directly, with type 2, and no redo screen.
        assertEquals(ErrorAnalysisActivity::class.java.name, again.component!!.className)
        assertEquals(2, again.getIntExtra("type", 0))
    }

    @Test
    fun theAnalysisShowsTheRightOption() {
        rows(book(), count = 1).getChildAt(0).performClick()
        val redo = TestSupport.startedActivity(ErrorQuestionActivity::class.java)
        options(redo, 4).getChildAt(0).performClick()                           // A again
        redo.findViewById<View>(R.id.tv_error_commit).performClick()
        waitFor("the correction") { redo.isFinishing }
        val analysis = TestSupport.startedActivity(ErrorAnalysisActivity::class.java)
        val options = options(analysis, 4)
        // The right option B carries (正确), and the chosen wrong option A is drawn in red.
        assertEquals("正确答案：B", analysis.findViewById<TextView>(R.id.tv_correct).text.toString())
        assertEquals("B. 2(正确)", options.getChildAt(1).findViewById<TextView>(R.id.radio_text).text.toString())
        assertEquals(analysis.getColor(R.color.colorRed), options.getChildAt(0).findViewById<TextView>(R.id.radio_text).currentTextColor)
        assertEquals("距离不能为负，-2 的绝对值是 2。", analysis.findViewById<TextView>(R.id.tv_errorparsing).text.toString())
        analysis.findViewById<View>(R.id.iv_video_thumb).performClick()
        val video = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(VideoLandDetailActivity::class.java.name, video.component!!.className)
        // The analysis thumbnail starts the player with the question's own parse video.
        assertTrue(video.getStringExtra("videoPlayUrl")!!.endsWith("/files/video/parse_q4.mp4"))
        analysis.findViewById<View>(R.id.tv_error_commit).performClick()         // 订正 again
        val again = TestSupport.startedActivity(ErrorQuestionActivity::class.java)
        // 订正 from the analysis opens a fresh redo screen that is open and ready to submit.
        assertEquals("提  交", again.findViewById<TextView>(R.id.tv_error_commit).text.toString())
        assertFalse(again.isFinishing)
    }

    @Test
    fun changingTheCourseInTheSpinnerReloadsTheLectures() {
        // An answer sent straight through CourseService for course c7 gives the book a second
        // course with one error row.
        CourseService.getInstance().getCourseSubmitAnswer("c7", "k7", "q71", "B", "", 1, "i71", "p7", "g7", "exercise").execute()
        val book = book()
        rows(book, count = 1)
        val spinner = book.findViewById<NiceSpinner>(R.id.nice_spinner)
        assertEquals(2, spinner.count)
        spinner.setSelection(1, false)                                          // the user picks the second course
        // The new selection reloads the pages for c7, whose own lecture and error then show.
        val list = rows(book, course = "c7", count = 1)
        assertEquals("七年级数学培优班", spinner.selectedItem)
        assertEquals(listOf("全部", "第一讲 相交线", "1"), tabs(book))
        assertTrue(texts(list.getChildAt(0)).contains("1.（单选)两条直线相交，有几个交点？"))
    }

    @Test
    fun aCourseWhoseClassesComeWithoutAListOpensAndRefreshes() {
        // A success reply without the class list must leave the book open with an empty tab strip,
        // both on opening and on a later refresh.
        StubServer.fault("reflection/disciplineclass", 200, "{\"success\":true}")
        val book = book()
        settle()
        EventBus.getDefault().post(MessageEvent(MessageEvent.MSG_REFLEC_LIST_REFRESH))   // as after a correction
        settle()
        assertEquals("七年级数学提高班", book.findViewById<NiceSpinner>(R.id.nice_spinner).selectedItem)
        assertEquals(listOf<String>(), tabs(book))
    }

    @Test
    fun aRefreshThatBringsNoListEndsItsSpinner() {
        val book = book()
        val list = rows(book, count = 1)
        // The page that owns the found recycler, so that its refresh layout can be driven.
        val lectures = book.supportFragmentManager.fragments.filterIsInstance<LecturesFragment>().first { it.recycleview == list }
        // Both a refused reply and a success without a list must end the refresh; the reply text
        // labels a failing assertion.
        for (reply in listOf("{\"success\":false,\"msg\":\"x\"}", "{\"success\":true}")) {
            StubServer.fault("reflection/problemlist", 200, reply)
            lectures.swiperefreshLayout.beginRefreshing()
            settle()
            assertEquals(reply, BGARefreshLayout.RefreshStatus.IDLE, lectures.swiperefreshLayout.currentRefreshStatus)
        }
        // The one row shown before these refreshes is gone afterwards.
        assertEquals(0, (list.adapter as LecturdsListAdapter).data.size)   // nothing to list
    }

    @Test
    fun submittingBeforeTheQuestionHasComeAsksForAnAnswer() {
        // With the details call failing no options exist, so submit must fall back to the same
        // toast.
        StubServer.fault("reflection/problemDetails", 0, "")
        rows(book(), count = 1).getChildAt(0).performClick()
        val redo = TestSupport.startedActivity(ErrorQuestionActivity::class.java)
        redo.findViewById<View>(R.id.tv_error_commit).performClick()
        assertEquals("请检查是否答题完毕！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theQuestionScreensAnalysisOfAnUntypedOrMarkedQuestionIsLoaded() {
        // q4 has no tType and q5 is 主观题; an analysis opened from the question screen must still
        // inflate its one question view for each.
        for ((problem, type) in listOf("q4" to null, "q5" to "主观题")) {
            val analysis = Robolectric.buildActivity(ErrorAnalysisActivity::class.java, Intent().putExtra("from", "Question").putExtra("tType", type)
                .putExtra("problemId", problem).putExtra("wrongCode", "w1").putExtra("selectAnswer", "").putExtra("tiIndex", "")).setup().get()
            waitFor("the question") { analysis.findViewById<ViewGroup>(R.id.layout_zidingyi).childCount == 1 }
        }
    }

    @Test
    fun theClassPagesKeepTheirCourseWhenRecreated() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // ReflectionFragment is hosted on its own, outside ReflectionActivity.
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, ReflectionFragment.newInstance("c1", "s1")).commitNow()
        // The lecture pages are child fragments of ReflectionFragment, so they are found through
        // its childFragmentManager.
        fun rowsShown() = (host.get().supportFragmentManager.fragments[0].childFragmentManager.fragments
            .firstOrNull { it is LecturesFragment && it.isAdded && it.cid == "c1" } as LecturesFragment?)?.recycleview?.childCount == 1
        // After each recreate, the restored pages must still carry course c1 and show its one row.
        repeat(2) {
            host.recreate()                                                      // first before the reply, then with a class page shown
            waitFor("the class page") { rowsShown() }
        }
    }
}
