/*
 * Robolectric tests of the first page of MainActivity's pager, run against TestSupport's server
 * with a signed-in user. Before each test, MainActivity is built and its first pager fragment is
 * stored in home, so every test works on the same activity and fragment. The tests check the
 * header and the rows loaded from the server, that a class row opens its stage screen, and that
 * ScheduleAdapter shows the unread badge. The last test feeds a generated QR image through
 * CaptureActivity, passes its result back to MainActivity, and expects the video screen to start.
 */
package com.caldalix.sunseducation.ui.schedule

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.TestSupport
import com.caldalix.sunseducation.bean.User
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity
import com.caldalix.sunseducation.ui.main.MainActivity
import com.caldalix.sunseducation.ui.player.VideoLandDetailActivity
import com.caldalix.sunseducation.zxinglibrary.CaptureActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ScheduleFragmentTest {

    private lateinit var main: MainActivity
    private lateinit var home: ScheduleFragment

    @Before
    fun start() {
        // The server and the signed-in user must exist before the activity is built, so that the
        // fragment's first requests have a server and a stored user.
        TestSupport.server()
        TestSupport.signIn()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // FragmentPagerAdapter tags its fragments as android:switcher, then the pager id, then the
        // position, so position 0 finds the first page.
        home = main.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.main_viewpager}:0") as ScheduleFragment
    }

    /** The texts of each row, scrolled into view one after the other. */
    private fun rows(list: RecyclerView): List<List<String>> = (0 until list.adapter!!.itemCount).map {
        // RecyclerView only binds rows near the screen, so each position is scrolled to and the
        // looper idled before its holder is looked up; without this an offscreen row has no holder
        // and the !! throws.
        list.scrollToPosition(it)
        shadowOf(Looper.getMainLooper()).idle()
        TestSupport.texts(list.findViewHolderForAdapterPosition(it)!!.itemView)
    }

    @Test
    fun listsTheServersRowsAndAScheduleRowOpensItsStageScreen() {
        // Both conditions are needed, so that the assertions below see the rows and the notice
        // text already filled in.
        TestSupport.waitFor("the home rows") { home.adapter.data.size > 0 && home.tv_notice.text.contains("150") }
        assertEquals(listOf("张小明", "2"), listOf(home.tv_user_title, home.tv_msg_num).map { it.text.toString() })
        assertTrue(home.tv_msg_num.isShown)
        val rows = rows(home.recycleview)
        val all = rows.flatten()
        // Each expected text must appear in some row, and it is passed as the assertion message so
        // that a failure names the missing text.
        for (text in listOf("陈老师", "有理数专题直播", "期中复习直播", "英语阅读技巧", "七年级数学提高班", "七年级英语阅读班",
                        "数学作业批改班", "数学一对一辅导", "数字的秘密", "一般现在时"))
            assertTrue(text, all.any { it.contains(text) })
        // rows() returns rows in adapter order, so this index is also the adapter position.
        val c1 = rows.indexOfFirst { "七年级数学提高班" in it }
        // rows() left the list scrolled to its last row, so this row may have no holder until it
        // is scrolled back into view.
        home.recycleview.scrollToPosition(c1)
        shadowOf(Looper.getMainLooper()).idle()
        home.recycleview.findViewHolderForAdapterPosition(c1)!!.itemView.performClick()
        val stages = TestSupport.startedActivity(SubjectLevelActivity::class.java)
        TestSupport.waitFor("the stages") { "第一讲 有理数" in TestSupport.texts(stages.window.decorView) }
    }

    @Test
    fun aUserRowWithUnreadMessagesShowsTheBadge() {
        val list = RecyclerView(main).apply { layoutManager = LinearLayoutManager(main) }
        // A single user item of type COMMON_TYPE_ITEM_0 with messageNum 2 is bound straight
        // through ScheduleAdapter, so the badge check does not depend on the server.
        list.adapter = ScheduleAdapter(main, arrayListOf(BaseMultiItemEntity(BaseMultiItemEntity.COMMON_TYPE_ITEM_0, User().apply { messageNum = 2 })))
        // Attaching the list lets the idle below lay it out, so getChildAt(0) is the only row.
        main.setContentView(list)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.tv_message_counts).visibility)
    }

    @Test
    fun aDecodedQrCodeOpensTheVideoScreen() {
        home.view!!.findViewById<View>(R.id.ib_scan).performClick()
        // The scan intent is reused twice: to build CaptureActivity and to route its result back
        // to main.
        val scan = shadowOf(main).nextStartedActivityForResult
        val capture = Robolectric.buildActivity(CaptureActivity::class.java, scan.intent).setup().get()
        capture.findViewById<View>(R.id.btn_capture_camera).performClick()
        val camera = shadowOf(capture).nextStartedActivityForResult.intent
        // A 300 by 300 bit matrix for a URL whose id is v1; set modules are drawn black (0) and
        // the rest white (0xFFFFFF).
        val bits = QRCodeWriter().encode("http://www.school.example/book/qr?id=v1", BarcodeFormat.QR_CODE, 300, 300)
        val picture = BufferedImage(bits.width, bits.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until bits.width) for (y in 0 until bits.height) picture.setRGB(x, y, if (bits[x, y]) 0 else 0xFFFFFF)
        // The camera app writes the photo where the FileProvider uri points: the app's cache.
        ImageIO.write(picture, "png", File(capture.cacheDir, camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!))
        // RESULT_OK with no data is what the camera returns after writing to EXTRA_OUTPUT;
        // CaptureActivity must then decode the file and finish.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null)
        assertTrue(capture.isFinishing)
        // After clearing, the wait below can only see what main starts after it receives the scan
        // result.
        shadowOf(main).clearNextStartedActivities()
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).resultCode, shadowOf(capture).resultIntent)
        TestSupport.waitFor("the video screen") { shadowOf(main).peekNextStartedActivity() != null }
        val video = TestSupport.startedActivity(VideoLandDetailActivity::class.java)
        // The id v1 from the QR code must become files/video/v1.mp4 under the host given by the
        // sunseducation.video_host property.
        assertEquals(System.getProperty("sunseducation.video_host") + "files/video/v1.mp4", video.videoPlayUrl)
        // Status 200 shows that the server really serves the URL the player was given.
        assertEquals(200, (URL(video.videoPlayUrl).openConnection() as HttpURLConnection).responseCode)
    }
}
