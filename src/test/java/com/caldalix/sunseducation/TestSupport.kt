package com.caldalix.sunseducation

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldalix.sunseducation.bean.SharedUser
import com.caldalix.sunseducation.http.MyUserService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubserver.StubServer

/** Shared steps of the tests: the server stand-in, a signed-in user, waiting for the app's calls. */
object TestSupport {

    /** Starts the server stand-in (once per run) with its seed data restored; the pupil has granted the permissions. */
    fun server() {
        StubServer.start()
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
}
