package com.caldalix.sunseducation

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.caldalix.sunseducation.bean.SharedUser
import com.caldalix.sunseducation.http.MyUserService
import com.caldalix.sunseducation.http.RetrofitServiceManager
import com.caldalix.sunseducation.ui.main.MainActivity
import com.caldalix.sunseducation.ui.marumeng.phoneImg.OkShowPhoneActivity
import com.caldalix.sunseducation.ui.marumeng.phoneImg.SelectImageActivity
import okhttp3.OkHttpClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubserver.StubServer

/** Shared steps of the tests: the server stand-in, a signed-in user, waiting for the app's calls. */
object TestSupport {

    /** Starts the server stand-in (once per run) with its seed data restored, also as the video host; the pupil has granted the permissions. */
    fun server() {
        System.setProperty("sunseducation.video_host", StubServer.start().removeSuffix("api/"))
        StubServer.reset()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
    }

    /** Signs [username] in through the server and saves the user the way the login screen does. */
    fun signIn(username: String = "13800000001", password: String = "123456") {
        val reply = MyUserService.getInstance()
            .getUserLogin(username, Base64.encodeToString(password.toByteArray(), Base64.NO_WRAP)).execute().body()!!
        val shared = SharedUser(RuntimeEnvironment.getApplication())
        shared.writeUserInfo(reply.data!!)
        shared.readUserInfo()
    }

    /** Runs the main looper until [done] holds, while the app's HTTP calls come back. */
    fun waitFor(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** Runs the main looper until no HTTP call of the app is in flight and every reply has been handled. */
    fun settle() = waitFor("the replies") {
        (RetrofitServiceManager.getInstance().callFactory() as OkHttpClient).dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle
    }

    /** The activity that the app asked to start last, built and shown. */
    fun <T : Activity> startedActivity(type: Class<T>): T {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        check(intent?.component?.className == type.name) { "started ${intent?.component} instead of ${type.name}" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Every text shown under [root]. */
    fun texts(root: View): List<String> =
        if (root is ViewGroup) (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else listOfNotNull((root as? TextView)?.takeIf { it.isShown }?.text?.toString())

    /** The signed-in user's points as the server holds them. */
    fun points(): Int = MyUserService.getInstance().getUserInfo().execute().body()!!.data!!.credis.toInt()

    /** The server's URL of [path] ("files/video/v1.mp4"), made known to MediaPlayer as a clip of [ms] milliseconds. */
    fun media(path: String, ms: Int): String {
        val url = System.getProperty("sunseducation.base_url")!!.removeSuffix("api/") + path
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(ms, 0))
        return url
    }

    /** Puts a photo on the device, opens the picker the app started, ticks the photo and goes on: the upload screen with it loaded. */
    fun pickPhoto(): OkShowPhoneActivity {
        val app = RuntimeEnvironment.getApplication()
        val photo = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg") })!!
        app.contentResolver.openOutputStream(photo)!!.use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        waitFor("the picker") { shadowOf(app).peekNextStartedActivity() != null }
        val picker = startedActivity(SelectImageActivity::class.java)
        val grid = picker.findViewById<RecyclerView>(R.id.select_image_list)
        waitFor("the device's photos") { grid.childCount > 0 }
        grid.getChildAt(0).performClick()
        picker.findViewById<View>(R.id.select_image_done).performClick()
        val show = startedActivity(OkShowPhoneActivity::class.java)
        val column = show.findViewById<LinearLayout>(R.id.image_ll)
        waitFor("the photo") { (column.getChildAt(0) as ImageView).drawable != null }
        return show
    }

    /** The push service delivers [extras] (notification 7) to the app with [action], while the app's task is in front. */
    fun push(action: String, extras: String) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(
            listOf(ActivityManager.RunningTaskInfo().apply { topActivity = ComponentName(app, MainActivity::class.java) }))
        app.sendBroadcast(Intent(action).setPackage(app.packageName).putExtra(JPushInterface.EXTRA_EXTRA, extras)
            .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7))
        shadowOf(Looper.getMainLooper()).idle()
    }
}
