/*
 * Robolectric tests of the course stage list, SubjectLevelActivity, and of the lesson screen it
 * opens, SubjectDetailActivity, both reached the way the home tab reaches them, through
 * OpenHandler. The stages helper starts from a bare Activity, builds the started screen and waits
 * for its two stage rows. lesson then clicks the first row and waits for six item rows. Tests
 * check row texts and the extras passed on, a locked item, a homework stage's photo button and the
 * report page.
 */
package com.caldalix.sunseducation.ui.schedule

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.TestSupport
import com.caldalix.sunseducation.ui.handler.OpenHandler
import com.caldalix.sunseducation.ui.user.MsgWebUrlActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CourseStageTest {

    @Before
    fun server() {
        TestSupport.server()
        TestSupport.signIn()
    }

    /** The stages screen of course [cid] as the home tab opens it, its rows loaded. */
    private fun stages(cid: String = "c1"): SubjectLevelActivity {
        // The bare Activity only serves as the context that OpenHandler starts from.
        OpenHandler.startSubjectLevleActivity(Robolectric.buildActivity(Activity::class.java).setup().get(), cid, 1, "七年级数学提高班", "g1", "n7")
        val level = TestSupport.startedActivity(SubjectLevelActivity::class.java)
        TestSupport.waitFor("the stages") { level.findViewById<LinearLayout>(R.id.lin_levels).childCount == 2 }
        return level
    }

    /** The lesson screen of stage k1 (first row), its items loaded. */
    private fun lesson(level: SubjectLevelActivity = stages()): SubjectDetailActivity {
        level.findViewById<LinearLayout>(R.id.lin_levels).getChildAt(0).performClick()
        val detail = TestSupport.startedActivity(SubjectDetailActivity::class.java)
        TestSupport.waitFor("the items") { detail.findViewById<LinearLayout>(R.id.lin_detail).childCount == 6 }
        return detail
    }

    @Test
    fun stagesListAndOpenALesson() {
        val level = stages()
        // Each stage row gives its number and its title.
        assertEquals(listOf("1", "第一讲 有理数", "2", "第二讲 整式"), TestSupport.texts(level.findViewById(R.id.lin_levels)))
        val detail = lesson(level)
        assertEquals("k1", detail.tid)
        // planId p1 was not among OpenHandler's arguments, so it comes from the stage row.
        assertEquals("p1", detail.intent.getStringExtra("planId"))
        assertEquals(listOf("课前预习", "课前测", "课堂练习", "课后作业", "课后巩固", "能力提升"), TestSupport.texts(detail.findViewById(R.id.lin_detail)))
    }

    @Test
    fun aLockedItemToasts() {
        lesson().findViewById<LinearLayout>(R.id.lin_detail).getChildAt(5).performClick()    // 能力提升, locked
        assertEquals("未解锁", ShadowToast.getTextOfLatestToast())
        // No screen starts for a locked item.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun aHomeworkStagesPhotoOpensWithItsPlan() {
        // Course c4's first stage shows tv_subject_phone; the photo screen it opens gets that
        // stage's plan p5.
        stages("c4").findViewById<LinearLayout>(R.id.lin_levels).getChildAt(0).findViewById<View>(R.id.tv_subject_phone).performClick()
        assertEquals("p5", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getStringExtra("planId"))
    }

    @Test
    fun theReportOpensItsPage() {
        stages().findViewById<View>(R.id.tv_subjet_report).performClick()
        // The report opens only after a reply, hence the wait before taking the started screen.
        TestSupport.waitFor("the report") { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val page = TestSupport.startedActivity(MsgWebUrlActivity::class.java)
        // The page URL is built from user u1 and course c1.
        assertTrue(page.url.endsWith("/files/page/report-u1-c1.html"))
        assertEquals("学情报告", page.findViewById<TextView>(R.id.tv_centertitle).text.toString())
    }
}
