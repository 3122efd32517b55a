/*
 * Robolectric tests of the question screens. SubjectQuestionActivity pages through a set built
 * from the question reply, grades choice, cloze, reading and listening items on submit, and opens
 * QuestionEndActivity with the score; SubjectQuestionPreActivity does the same for the pre-test.
 * SubjectQuestionAnalyActivity and ErrorAnalysisActivity show answers against the right ones.
 * Helpers build the intent SubjectDetailActivity would send, open a set and wait for its pages,
 * and fetch option rows by adapter position once bound. Further tests cover photo answers, the
 * release of the listening audio, failed loads, the back key and the countdown.
 */
package com.caldalix.sunseducation.ui.schedule

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.TestSupport
import com.caldalix.sunseducation.TestSupport.waitFor
import com.caldalix.sunseducation.http.CourseService
import com.caldalix.sunseducation.ui.handler.OpenHandler
import com.caldalix.sunseducation.ui.reflection.ErrorAnalysisActivity
import com.caldalix.sunseducation.view.XCRoundProgressBar
import me.iwf.photopicker.PhotoPickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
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
import org.robolectric.util.ReflectionHelpers
import stubserver.StubServer
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class QuestionSetTest {

    @Before
    fun server() {
        TestSupport.server()
        TestSupport.signIn()
    }

    /** The intent SubjectDetailActivity sends for an item of stage k1 of course c1 (or [tid]/[cid]). */
    private fun questions(field: String, item: String, tid: String = "k1", cid: String = "c1", type: Int = 1) =
        Intent(RuntimeEnvironment.getApplication(), SubjectQuestionActivity::class.java).putExtra("scheduleType", field)
            .putExtra("itemCode", item).putExtra("isPush", false).putExtra("tid", tid).putExtra("cid", cid)
            .putExtra("gradeId", "g1").putExtra("type", type).putExtra("planId", "p1").putExtra("score_type", field)

    /**
     * Waits until viewsList, one view for each question page, holds the given number of pages.
     */
    private fun open(intent: Intent, pages: Int): SubjectQuestionActivity {
        val set = Robolectric.buildActivity(SubjectQuestionActivity::class.java, intent).setup().get()
        waitFor("the questions") { set.viewsList.size == pages }
        return set
    }

    /** Row [row] of the option list on [page]. */
    private fun row(page: View, row: Int, list: Int = R.id.recycleview_question): View {
        // findViewHolderForAdapterPosition stays null until the row is laid out, so the wait
        // covers both the reply and layout; the list id lets the nested reading_options list
        // inside a question row be searched too.
        waitFor("the option rows") { page.findViewById<RecyclerView>(list)?.findViewHolderForAdapterPosition(row) != null }
        return page.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(row)!!.itemView
    }

    /**
     * Reads XCRoundProgressBar's private progress field through reflection; it is the percent of
     * right answers, e.g. 1 right out of 2 gives 50.
     */
    private fun score(end: Activity) = ReflectionHelpers.getField<Int>(end.findViewById<XCRoundProgressBar>(R.id.progress), "progress")

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    @Test
    fun aChoiceSetAnsweredAndSubmittedShowsTheRightScore() {
        val detail = Robolectric.buildActivity(SubjectDetailActivity::class.java, Intent().putExtra("type", 1).putExtra("cid", "c1")
            .putExtra("tid", "k1").putExtra("title", "第一讲 有理数").putExtra("planId", "p1").putExtra("gradeId", "g1").putExtra("subjectId", "s1")).setup().get()
        val items = detail.findViewById<LinearLayout>(R.id.lin_detail)
        waitFor("the items") { items.childCount == 6 }
        // Item 3 is 课后作业, whose set holds q6 and q7.
        assertEquals(listOf("课后作业"), TestSupport.texts(items.getChildAt(3)))
        items.getChildAt(3).performClick()
        val set = TestSupport.startedActivity(SubjectQuestionActivity::class.java)
        waitFor("the questions") { set.viewsList.size == 2 }
        row(set.viewsList[0], 1).performClick()                                  // q6: B (right)
        click(set, R.id.iv_next)
        row(set.viewsList[1], 0).findViewById<View>(R.id.check_text).performClick() // q7: A only (A,C is right)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))          // the countdown runs
        click(set, R.id.tv_commit)
        waitFor("the reply") { set.isFinishing }
        // One of the two objective questions right earns 10 points.
        assertEquals("提交成功，答对1题，共2道客观题，获得10积分", ShadowToast.getTextOfLatestToast())
        val end = TestSupport.startedActivity(QuestionEndActivity::class.java)
        assertEquals(50, score(end))
        assertEquals(2, end.findViewById<LinearLayout>(R.id.lin_answers).childCount)
        // Eleven idle seconds show as 00:11 used.
        assertEquals("用时00:11", end.findViewById<TextView>(R.id.tv_use_time).text.toString())
        assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("答题完成\n恭喜你获得10积分"))
    }

    @Test
    fun aClozeAnswerIsGraded() {
        // Course c2, stage k3, item i31 with type 4 gives four pages: e1 and e2 with two blanks
        // each, the listening question e3, and the choice e4.
        val set = open(questions("testBefore", "i31", "k3", "c2", 4), 4)
        // row(row(...)) first picks a blank's row on the page, then an option inside that blank's
        // reading_options list.
        row(row(set.viewsList[0], 0), 1, R.id.reading_options).performClick()   // e1 (1): B
        row(row(set.viewsList[0], 1), 2, R.id.reading_options).performClick()   // e1 (2): C, so e1 is right
        click(set, R.id.iv_next)
        row(row(set.viewsList[1], 0), 0, R.id.reading_options).performClick()   // e2 1: A (right)
        row(row(set.viewsList[1], 1), 0, R.id.reading_options).performClick()   // e2 2: A (B is right)
        click(set, R.id.iv_next)
        click(set, R.id.iv_next)                                                 // e3 listening is not graded
        row(set.viewsList[3], 0).performClick()                                  // e4: A (right)
        click(set, R.id.tv_commit)
        waitFor("the reply") { set.isFinishing }
        // e1 and e4 are right and e2 is only half right, so 2 of the 3 graded questions count.
        assertEquals("提交成功，答对2题，共3道客观题，获得40积分", ShadowToast.getTextOfLatestToast())
        // 4 of the 5 graded answers (2 + 2 cloze/reading blanks and e4) are right
        val end = TestSupport.startedActivity(QuestionEndActivity::class.java)
        assertEquals(80, score(end))
        assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("答题完成\n恭喜你获得40积分"))
        // The user's points go from 150 to 190 with the 40 earned.
        assertEquals(190, TestSupport.points())
        end.findViewById<LinearLayout>(R.id.lin_answers).getChildAt(1).performClick()   // e2's row
        val analysis = TestSupport.startedActivity(ErrorAnalysisActivity::class.java)
        // Blank 2 of e2 is row 1 of the analysis's question list; its chosen A is red and its
        // right B is marked (正确).
        val blank2 = row(analysis.findViewById(R.id.layout_zidingyi), 1)
        val chosen = row(blank2, 0, R.id.reading_options).findViewById<TextView>(R.id.radio_text)
        assertEquals(analysis.getColor(R.color.colorRed), chosen.currentTextColor)
        assertEquals("B. Her father(正确)", row(blank2, 1, R.id.reading_options).findViewById<TextView>(R.id.radio_text).text.toString())
    }

    @Test
    fun aSetOpenedAgainShowsOnlyItsQuestionsWithTheirOptionTexts() {
        // The controller is kept so that a new intent can be delivered to the same screen.
        val set = Robolectric.buildActivity(SubjectQuestionActivity::class.java, questions("exercise", "i13")).setup()
        waitFor("the questions") { set.get().viewsList.size == 2 }
        val options = (0..6).map { "${'A' + it}. $it" }                          // more rows than RecyclerView keeps for reuse
        // The replaced reply holds an entry with an empty tid ahead of z1, which has seven
        // options, one for each of the texts A. 0 to G. 6.
        StubServer.fault("course/getTestList", 200, """{"success":true,"data":[{"tid":""},{"tid":"z1","tType":"单选","answer":"A","options":[""" +
            options.joinToString(",") { "{\"${it[0]}\":\"$it\"}" } + "]}]}")
        set.newIntent(questions("assignment", "i14").apply { removeExtra("score_type") })   // as SubjectDetailActivity sends it
        // Only z1 is paged, so the pager count drops to 1.
        waitFor("the new set") { set.get().findViewById<ViewPager>(R.id.view_pager).adapter?.count == 1 }
        row(set.get().viewsList[0], 1).performClick()
        // After a choice, all seven rows must still show their own texts in order, including rows
        // bound again after scrolling.
        assertEquals(options, options.indices.map { row(set.get().viewsList[0], it).findViewById<TextView>(R.id.radio_text).text.toString() })
    }

    @Test
    fun theListeningAudioIsReleasedWhenStoppedReplacedOrLeft() {
        // The listening audio of e3 is served from the stub server.
        TestSupport.media("files/audio/e3.mp3", 3000)
        val set = Robolectric.buildActivity(SubjectQuestionActivity::class.java, questions("testBefore", "i31", "k3", "c2", 4)).setup()
        waitFor("the questions") { set.get().viewsList.size == 4 }
        val play = set.get().viewsList[2].findViewById<View>(R.id.iv_player)    // e3, a listening question
        play.performClick()
        val first = set.get().mediaPlayer
        play.performClick()                                                       // again before it is prepared
        // The first player's mPlayer field reads null, so it was released before the new one was
        // made.
        assertNull(ReflectionHelpers.getField(first, "mPlayer"))
        waitFor("the audio") { set.get().isPlaying() }
        click(set.get(), R.id.iv_next)
        click(set.get(), R.id.iv_pre)                                             // stops it a second time
        play.performClick()
        waitFor("the audio") { set.get().isPlaying() }
        val last = set.get().mediaPlayer
        set.destroy()
        // Destroying the screen must release the last player as well.
        assertNull(ReflectionHelpers.getField(last, "mPlayer"))
    }

    @Test
    fun aQuestionListThatFailedToLoadLeavesTheScreensUsable() {
        // Both question endpoints answer 500, so each screen opens without questions.
        StubServer.fault("course/getTestList", 500, "{}")
        StubServer.fault("course/getTiByIds", 500, "{}")
        val set = Robolectric.buildActivity(SubjectQuestionActivity::class.java, questions("exercise", "i13")).setup().get()
        val pre = Robolectric.buildActivity(SubjectQuestionPreActivity::class.java, Intent().putExtra("type", 1)
            .putExtra("scheduleType", "testBefore").putExtra("tid", "k1")).setup()
        val one = Robolectric.buildActivity(SubjectQuestionAnalyActivity::class.java, Intent().putExtra("scheduleType", "")
            .putExtra("tid", "").putExtra("selectAnswer", "A").putExtra("isPush", true).putExtra("tiIds", "q6")).setup().get()
        TestSupport.settle()
        // Next, previous and commit on an empty set must not fail.
        for (id in listOf(R.id.iv_next, R.id.iv_pre, R.id.tv_commit)) click(set, id)
        click(one, R.id.tv_look_analysis)
        // With no question loaded, the analysis button leaves the screen open.
        assertFalse(one.isFinishing)
        click(pre.get(), R.id.iv_next)
        click(pre.get(), R.id.tv_commit)
        assertEquals(0, score(TestSupport.startedActivity(QuestionEndActivity::class.java)))   // nothing to grade
        pre.destroy()
        // Idling ten minutes after the pre-test screen is destroyed gives its countdown time to
        // fire if it still ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
        assertNotEquals("答题时间到", ShadowToast.getTextOfLatestToast())               // the countdown ended with the screen
    }

    @Test
    fun aSubjectivePhotoAnswerIsSent() {
        val set = open(questions("exercise", "i13"), 2)
        click(set, R.id.iv_next)
        val page = set.viewsList[1]
        page.findViewById<View>(R.id.iv_take_pic).performClick()
        // The photo button starts PhotoPickerActivity for a result.
        val picker = shadowOf(set).nextStartedActivityForResult
        assertEquals(PhotoPickerActivity::class.java.name, picker.intent.component!!.className)
        val photo = File(set.cacheDir, "answer.png")
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo)
        // A 64x48 PNG written to the cache directory is returned as the picked photo under
        // SELECTED_PHOTOS.
        shadowOf(set).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("SELECTED_PHOTOS", arrayListOf(photo.path)))
        // The screen compresses the photo before showing it, so the wait covers that work.
        waitFor("the compressed photo") { page.findViewById<ImageView>(R.id.iv_my_anwser).drawable != null }
        assertEquals("提  交", set.findViewById<TextView>(R.id.tv_commit).text.toString())
        click(set, R.id.tv_commit)
        waitFor("the reply") { ShadowToast.getTextOfLatestToast() == "提交成功，等待老师批改" }
        // Exactly one upload reaches the stub server, and the commit button is hidden once the
        // answer is sent.
        assertEquals(1, StubServer.uploads().size)
        assertFalse(set.findViewById<View>(R.id.tv_commit).isShown)
    }

    @Test
    fun aWrongAnswerAppearsInTheAnalysisWithTheRightOptionMarked() {
        val set = open(questions("exercise", "i13"), 2)                        // u1 answered q4 with A (seed)
        val commit = set.findViewById<TextView>(R.id.tv_commit)
        // A set that is already answered shows 查看解析 in place of a submit label.
        assertEquals("查看解析", commit.text.toString())
        commit.performClick()
        val analysis = TestSupport.startedActivity(ErrorAnalysisActivity::class.java)
        val options = analysis.findViewById<View>(R.id.layout_zidingyi)
        val a = row(options, 0).findViewById<TextView>(R.id.radio_text)
        val b = row(options, 1).findViewById<TextView>(R.id.radio_text)
        assertEquals("正确答案：B", analysis.findViewById<TextView>(R.id.tv_correct).text.toString())
        assertEquals("B. 2(正确)", b.text.toString())
        assertEquals("A. -2", a.text.toString())
        assertEquals(analysis.getColor(R.color.colorRed), a.currentTextColor)        // the chosen one
        // The right option keeps the usual question color; only the chosen wrong one is red.
        assertEquals(analysis.getColor(R.color.schedule_question), b.currentTextColor)
    }

    @Test
    fun leavingWithQuestionsUnansweredAsksFirst() {
        val set = open(questions("assignment", "i14"), 2)
        // onKeyDown is called directly with a BACK event.
        set.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val ask = ShadowDialog.getLatestDialog()
        assertTrue(ask.isShowing)
        assertTrue(TestSupport.texts(ask.window!!.decorView).contains("题目还没有提交，确定要退出答题吗？"))
        assertFalse(set.isFinishing)
        // Confirming with tv_sure finishes the screen.
        ask.findViewById<View>(R.id.tv_sure).performClick()
        assertTrue(set.isFinishing)
        // From a push there is no way out before submitting
        OpenHandler.openPushQuestionActivity(RuntimeEnvironment.getApplication(), "q6,q7", "k1", "c1", "i14", "p1", 1, "g1", 0)
        val push = TestSupport.startedActivity(SubjectQuestionActivity::class.java)
        waitFor("the pushed questions") { push.viewsList.size == 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // Five idle seconds take the pushed set's countdown from 10:00 to 09:55.
        assertEquals("09:55", push.findViewById<TextView>(R.id.iv_question_time).text.toString())
        push.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // From a push, back only toasts and the screen stays.
        assertEquals("请先提交作答!", ShadowToast.getTextOfLatestToast())
        assertFalse(push.isFinishing)
    }

    @Test
    fun theStartScreenShowsAnAnsweredSetAndStartsIt() {
        // An answer to q6 sent beforehand makes item i14 an answered set.
        CourseService.getInstance().getCourseSubmitMultiAnswer("c1", "k1", "i14", "p1",
            """[{"curentTestNum":1,"answer":"B","tid":"q6","answerImg":""}]""", false, "g1", "assignment").execute()
        val start = Robolectric.buildActivity(SubjectStartAnswerActivity::class.java, Intent().putExtra("type", 1).putExtra("scheduleType", "assignment")
            .putExtra("tid", "k1").putExtra("cid", "c1").putExtra("itemCode", "i14").putExtra("planId", "p1").putExtra("gradeId", "g1")).setup().get()
        val icon = start.findViewById<ImageView>(R.id.iv_start)
        waitFor("the earlier answers") { icon.isShown }
        // For a set with answers, the start icon shows iv_mathematics_wen_answer.
        assertEquals(R.mipmap.iv_mathematics_wen_answer, shadowOf(icon.drawable).createdFromResId)
        click(start, R.id.iv_subject_rule)
        // iv_subject_rule shows the rules in a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        icon.performClick()
        val set = TestSupport.startedActivity(SubjectQuestionActivity::class.java)
        waitFor("the questions") { set.viewsList.size == 2 }
        // Started from here, the set opens with 查看解析 on its commit button.
        assertEquals("查看解析", set.findViewById<TextView>(R.id.tv_commit).text.toString())
    }

    @Test
    fun thePreTestEndsOnTheResultScreen() {
        val pre = Robolectric.buildActivity(SubjectQuestionPreActivity::class.java, Intent().putExtra("type", 1)
            .putExtra("scheduleType", "testBefore").putExtra("tid", "k1")).setup().get()
        // The pre-test pager holds three questions.
        waitFor("the questions") { pre.findViewById<ViewPager>(R.id.view_pager).adapter?.count == 3 }
        row(pre.viewsList[0], 1).performClick()                                  // q1: B (right)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))           // the countdown runs
        click(pre, R.id.tv_commit)
        val end = TestSupport.startedActivity(QuestionEndActivity::class.java)
        // 33 comes from 1 right out of 3.
        assertEquals(33, score(end))
        assertEquals(3, end.findViewById<LinearLayout>(R.id.lin_answers).childCount)
        // Five idle seconds show as 00:05 used.
        assertEquals("用时00:05", end.findViewById<TextView>(R.id.tv_use_time).text.toString())
    }

    @Test
    fun oneQuestionsAnalysisOpensItsErrorAnalysis() {
        val one = Robolectric.buildActivity(SubjectQuestionAnalyActivity::class.java, Intent().putExtra("type", 1).putExtra("scheduleType", "")
            .putExtra("tid", "").putExtra("selectAnswer", "A").putExtra("isPush", true).putExtra("tiIds", "q6")).setup().get()
        // The one question with tiIds q6 fills lin_question.
        waitFor("the question") { one.findViewById<LinearLayout>(R.id.lin_question).childCount == 1 }
        assertEquals("正确答案：B", one.findViewById<TextView>(R.id.tv_correct).text.toString())
        click(one, R.id.tv_look_analysis)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ErrorAnalysisActivity::class.java.name, intent.component!!.className)
        // The chosen answer A is passed on to the analysis, and this screen finishes.
        assertEquals("A", intent.getStringExtra("selectAnswer"))
        assertTrue(one.isFinishing)
    }
}
