/*
 * Covers sending photos from OkShowPhoneActivity in three cases: homework from a lesson stage,
 * homework in the one-to-one list, and questions to a teacher. A successful upload closes the
 * screen and reports its message, and a server error keeps the photo for another try. A photo that
 * has not loaded is not sent, and choosing photos again still asks the same teacher. Each test
 * opens its source screen with the extras shown, goes through TestSupport.pickPhoto to the upload
 * screen and taps the upload button, while StubServer.uploads and fault check or break the server
 * side.
 */
package com.caldalix.sunseducation.ui.marumeng.phoneImg

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.TestSupport
import com.caldalix.sunseducation.ui.handler.OpenHandler
import com.caldalix.sunseducation.ui.main.MainActivity
import com.caldalix.sunseducation.ui.marumeng.VipOneToOneActivity
import com.caldalix.sunseducation.ui.marumeng.phoneImg.model.Image
import com.caldalix.sunseducation.ui.schedule.SubjectDetailActivity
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
class PhotoUploadTest {

    @Before
    fun server() {
        TestSupport.server()
        TestSupport.signIn()
    }

    private fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text.toString()

    @Test
    fun aHomeworkPhotoUploadReachesTheServerAndItsMessageShows() {
        // as SubjectLevelActivity opens the stage 第二讲 of 七年级数学提高班
        val intent = Intent(RuntimeEnvironment.getApplication(), SubjectDetailActivity::class.java)
            .putExtra("cid", "c1").putExtra("title", "第二讲 整式").putExtra("finish", false).putExtra("tid", "k2")
            .putExtra("type", 1).putExtra("planId", "p2").putExtra("gradeId", "g1").putExtra("subjectId", "s1")
        // The stage's detail screen lists two items, and tapping the second one leads to the photo
        // picker.
        val detail = Robolectric.buildActivity(SubjectDetailActivity::class.java, intent).setup()
        val items = detail.get().findViewById<LinearLayout>(R.id.lin_detail)
        TestSupport.waitFor("the items") { items.childCount == 2 }
        items.getChildAt(1).performClick()
        val upload = TestSupport.pickPhoto()
        upload.findViewById<View>(R.id.rv_selected_image_up).performClick()
        TestSupport.waitFor("the upload") { upload.isFinishing }
        // Exactly one upload must reach the stub server.
        assertEquals(1, StubServer.uploads().size)
        // The success message is read only after the detail screen comes back to the front, so the
        // test pauses and resumes it first.
        detail.pause().resume()
        assertEquals("作业提交成功", dialogText())
    }

    @Test
    fun theOneToOneListShowsAnUploadedHomework() {
        // as the home tab opens the one-to-one teacher of index/index's oneToOneList
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // startVipValueActivity only records the intent on the home screen, so the test builds
        // VipOneToOneActivity from that intent.
        OpenHandler.startVipValueActivity(home, "t1", "g9", "数学一对一辅导", "s1", "张小明", "数学")
        val vip = Robolectric.buildActivity(VipOneToOneActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        val list = vip.get().findViewById<RecyclerView>(R.id.vip_one_list)
        TestSupport.waitFor("the homework list") { list.adapter!!.itemCount == 2 }
        vip.get().findViewById<View>(R.id.vip_one_upload).performClick()
        val upload = TestSupport.pickPhoto()
        upload.findViewById<View>(R.id.rv_selected_image_up).performClick()
        TestSupport.waitFor("the upload") { upload.isFinishing }
        vip.pause().resume()
        // Both counts are checked so that the third row exists as a view before its texts are
        // read.
        TestSupport.waitFor("the new homework") { list.adapter!!.itemCount == 3 && list.childCount == 3 }
        assertEquals("作业提交成功", dialogText())
        // The new row shows its upload time in the form yyyy-MM-dd HH:mm, and the pattern checks
        // that form without fixing the value.
        assertTrue(TestSupport.texts(list.getChildAt(2)).any { it.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")) })
    }

    /** The picker as TiWenFragment opens it for 陈老师 (数学). */
    private fun askTeacher() = RuntimeEnvironment.getApplication().let { app ->
        app.startActivity(Intent(app, SelectImageActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("from", "tiwen")
            .putExtra("local_teacherId", "t1").putExtra("shiftId", "n7").putExtra("subjectId", "s1").putExtra("subjectname", "数学"))
    }

    @Test
    fun aServerErrorKeepsThePhotoToSendAgain() {
        askTeacher()
        val upload = TestSupport.pickPhoto()
        // The fault is set after the photo is picked, so only the question upload answers 500.
        StubServer.fault("question/ask", 500, "{}")
        upload.findViewById<View>(R.id.rv_selected_image_up).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        TestSupport.waitFor("the answer") { ShadowToast.getTextOfLatestToast() == "上传失败" }
        // The upload screen stays open with the photo, so it can be sent again.
        assertFalse(upload.isFinishing)
    }

    @Test
    fun aPhotoNotShownYetIsNotSent() {
        val app = RuntimeEnvironment.getApplication()
        // The screen is built directly with a path that has never been loaded, so it has no image
        // to send.
        val upload = Robolectric.buildActivity(OkShowPhoneActivity::class.java, Intent(app, OkShowPhoneActivity::class.java).putExtra("from", "tiwen")
            .putParcelableArrayListExtra("selected_images", arrayListOf(Image("/sdcard/DCIM/gone.jpg")))).setup().get()    // not loaded (yet)
        upload.findViewById<View>(R.id.rv_selected_image_up).performClick()
        // Neither the loading overlay nor a confirm dialog appears, which shows that nothing was
        // sent.
        assertEquals(View.GONE, upload.findViewById<View>(R.id.loading_layout).visibility)
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun choosingThePhotosAgainKeepsTheTeacherAsked() {
        askTeacher()
        // The choose-again button goes back to the picker, and done there starts a fresh upload
        // screen, which must still carry the teacher and subject.
        TestSupport.pickPhoto().findViewById<View>(R.id.rv_selected_image_btn).performClick()
        TestSupport.startedActivity(SelectImageActivity::class.java).findViewById<View>(R.id.select_image_done).performClick()
        val upload = TestSupport.startedActivity(OkShowPhoneActivity::class.java)
        // The upload waits until the image view has a drawable, because the test above shows that
        // a photo not yet loaded is not sent.
        TestSupport.waitFor("the photo") { (upload.findViewById<LinearLayout>(R.id.image_ll).getChildAt(0) as ImageView).drawable != null }
        upload.findViewById<View>(R.id.rv_selected_image_up).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        TestSupport.waitFor("the question to be sent") { upload.isFinishing }
        // upimg_Msg holds the message of the last upload, here the question's success with its 100
        // points.
        assertEquals("提问成功，消耗100积分", OkShowPhoneActivity.upimg_Msg)
    }
}
