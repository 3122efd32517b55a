/*
 * Checks where the launcher intent leads. With nobody signed in it stays on the login screen. With
 * a user saved by TestSupport.signIn it moves on to the main screen, whose first tab is filled
 * from the stub server.
 */
package com.caldalix.sunseducation.ui.main

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.TestSupport
import com.caldalix.sunseducation.ui.multiitem.BaseMultiItemEntity
import com.caldalix.sunseducation.ui.schedule.ScheduleAdapter
import com.caldalix.sunseducation.ui.user.UserLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Before
    fun server() = TestSupport.server()

    private fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        // The package's launch intent is handed to UserLoginActivity, so the screen starts the way
        // the launcher would start it, and the !! throws if no launcher entry exists.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(UserLoginActivity::class.java, intent).setup().get()
    }

    @Test
    fun startsAtTheLoginScreen() {
        val login = launch()
        assertFalse(login.isFinishing)
        assertTrue(login.findViewById<TextView>(R.id.tv_login).isShown)
    }

    @Test
    fun aSavedUserGoesOnToTheFirstTabFilledFromTheServer() {
        TestSupport.signIn()
        // With a saved user, the login screen finishes itself straight away and starts
        // MainActivity.
        assertTrue(launch().isFinishing)
        val main = TestSupport.startedActivity(MainActivity::class.java)
        val rows = main.findViewById<RecyclerView>(R.id.recycleview)
        // Both counts are checked because the adapter can hold rows before the RecyclerView has
        // laid out any child.
        TestSupport.waitFor("the home rows") { rows.adapter!!.itemCount > 0 && rows.childCount > 0 }
        assertEquals("张小明", main.findViewById<TextView>(R.id.tv_user_title).text.toString())
        assertEquals(listOf("2"), TestSupport.texts(main.findViewById(R.id.fl_message)))   // unread messages
        // Rows of other item kinds either fail the cast or have no schedule, so runCatching drops
        // them and only the titles of schedule rows remain.
        val titles = (rows.adapter as ScheduleAdapter).data.mapNotNull { runCatching { (it as BaseMultiItemEntity).schedule.title }.getOrNull() }
        assertTrue(titles.contains("七年级数学提高班"))
    }
}
