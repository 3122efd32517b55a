/*
 * Robolectric tests of signing in and out: from the launcher's UserLoginActivity to MainActivity
 * and back, against TestSupport's server. login() fills in the phone, the password and the
 * agreement box and taps the login button. The tests then poll the application's queue of started
 * activities through waitForStarted and read the stored user through SharedUser. They cover
 * success, a wrong password, an unticked agreement with its two asset pages, waiting for the push
 * registration id while the button is tapped twice, a second device signing in, and logging out
 * before another user logs in.
 */
package com.caldalix.sunseducation.ui.user

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import cn.jpush.android.api.JPushInterface
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.TestSupport
import com.caldalix.sunseducation.bean.SharedUser
import com.caldalix.sunseducation.bean.User
import com.caldalix.sunseducation.http.MyUserService
import com.caldalix.sunseducation.ui.main.MainActivity
import com.caldalix.sunseducation.ui.schedule.OtherLoginDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

@RunWith(RobolectricTestRunner::class)
class LoginJobTest {
    /**
     * Every activity's startActivity call lands in this application's shadow, so one queue shows
     * what any screen started.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun server() = TestSupport.server()

    /** The launcher screen, filled in and the login button tapped. */
    private fun login(user: String, password: String, agree: Boolean = true): UserLoginActivity {
        // Built from the package's launch intent, as if started from the launcher.
        val login = Robolectric.buildActivity(UserLoginActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        login.findViewById<EditText>(R.id.et_phone).setText(user)
        login.findViewById<EditText>(R.id.et_password).setText(password)
        login.findViewById<CheckBox>(R.id.xieyi_checkbox).isChecked = agree
        login.findViewById<View>(R.id.tv_login).performClick()
        return login
    }

    /**
     * Pops the queued MainActivity intent, so each call uses up the start that the login produced.
     */
    private fun startedMain() = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup()

    private fun waitForStarted(type: Class<*>) =
        TestSupport.waitFor("${type.simpleName} to start") { shadowOf(app).peekNextStartedActivity()?.component?.className == type.name }

    @Test
    fun loginSuccessReachesMainActivity() {
        val login = login("13800000001", "123456")
        waitForStarted(MainActivity::class.java)
        assertTrue(login.isFinishing)
        // The stored user id u1 is the one the server returns for this phone number.
        assertEquals("u1", SharedUser(app).readUserInfo()!!.userid)
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val login = login("13800000001", "654321")
        TestSupport.waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "用户名或密码错误" }
        assertFalse(login.isFinishing)
        // On refusal the screen stays open and no user is stored.
        assertFalse(SharedUser(app).isExistUserInfo)
    }

    @Test
    fun untickedAgreementBlocksLogin() {
        val login = login("13800000001", "123456", agree = false)
        // The sleep gives a request, had one been sent, time to come back before the test asserts
        // that nothing started.
        Thread.sleep(300)
        TestSupport.waitFor { true }
        assertEquals("请阅读并同意协议", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
        // Each agreement link is paired with the title its asset page must contain.
        for ((link, title) in listOf(R.id.xieyi_yinsi to "<title>隐私政策</title>", R.id.xieyi_yonghu to "<title>用户协议</title>")) {
            login.findViewById<View>(link).performClick()
            val url = shadowOf(app).nextStartedActivity.getStringExtra("url")!!
            // Stripping the asset URL prefix gives the path that AssetManager opens.
            val page = app.assets.open(url.removePrefix("file:///android_asset/")).reader().readText()
            assertTrue(url, page.contains(title))
        }
    }

    @Test
    fun loginWaitsForThePushRegistrationId() {
        // Clearing this preferences file leaves no registration id, so the login has to wait.
        app.getSharedPreferences("jpush_stand_in", 0).edit().clear().commit()
        val login = login("13800000001", "123456")
        login.findViewById<View>(R.id.tv_login).performClick()   // tapped again while waiting
        Thread.sleep(1500)
        TestSupport.waitFor { true }
        // Nothing may start while the registration id is missing.
        assertNull(shadowOf(app).nextStartedActivity)
        var loadingShown = false   // the login and its loading dialog run on the main thread
        // The listener only fires on a show that comes after it is set, so loadingShown proves the
        // loading dialog appears once the wait ends.
        ShadowDialog.getLatestDialog().setOnShowListener { loadingShown = true }
        JPushInterface.init(app)
        waitForStarted(MainActivity::class.java)
        assertTrue(loadingShown)
        assertTrue(login.isFinishing)
        // Pops the MainActivity start so that the later null check sees only further starts.
        shadowOf(app).nextStartedActivity
        Thread.sleep(1500)
        TestSupport.waitFor { true }
        assertNull(shadowOf(app).nextStartedActivity)   // one login, not one for each tap
    }

    @Test
    fun aSecondDevicesSignInMakesTheFirstAskAndSureReturnsToLogin() {
        login("13800000001", "123456")
        waitForStarted(MainActivity::class.java)
        val main = startedMain()
        Thread.sleep(300)
        TestSupport.waitFor { true }
        // Before any second sign-in, the dialog must not appear.
        assertFalse(ShadowDialog.getLatestDialog() is OtherLoginDialog)
        // Executed synchronously, this records a sign-in for u1 from another device on the server
        // before main resumes.
        MyUserService.getInstance().changeLogin(1, "second-device", "u1").execute()
        // The dialog is awaited after this pause and resume, so the check runs when the screen
        // comes back.
        main.pause().resume()
        TestSupport.waitFor("the other-login dialog") { (ShadowDialog.getLatestDialog() as? OtherLoginDialog)?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        waitForStarted(UserLoginActivity::class.java)
        assertTrue(main.get().isFinishing)
        // Confirming the dialog ends the session: main finishes, the login screen starts and the
        // stored user is removed.
        assertFalse(SharedUser(app).isExistUserInfo)
    }

    @Test
    fun logOutReturnsToLoginAndTheNextLoginIsANewUser() {
        login("13800000001", "123456")
        waitForStarted(MainActivity::class.java)
        val main = startedMain().get()
        // Settings is built while main is still alive, so the test can check that logging out
        // finishes both screens.
        val settings = Robolectric.buildActivity(UserSettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.tv_exit_login).performClick()
        waitForStarted(UserLoginActivity::class.java)
        assertTrue(settings.isFinishing)
        assertTrue(main.isFinishing)
        assertFalse(SharedUser(app).isExistUserInfo)
        // Clearing the queue makes the next waitForStarted see the second login's start, not an
        // earlier one.
        shadowOf(app).clearNextStartedActivities()
        login("13800000002", "abc123")
        waitForStarted(MainActivity::class.java)
        // The User singleton must hold u2, so nothing of the first session is kept.
        assertEquals("u2", User.getInstance().userid)
    }
}
