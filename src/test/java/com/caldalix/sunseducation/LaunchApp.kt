package com.caldalix.sunseducation

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the app here, with Robolectric as its host: mvn -q test -Dtest=LaunchApp
 * (add -Dlaunch.user=13800000001 -Dlaunch.password=123456 to start with that user saved, and
 * -Drobolectric.graphicsMode=NATIVE to draw the screenshot where Robolectric has native graphics).
 * Starts the server stand-in, launches the manifest's LAUNCHER activity (and the screen it goes
 * on to), prints the views and texts, and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {
    @Test
    fun launch() {
        TestSupport.server()
        System.getProperty("launch.user")?.let { TestSupport.signIn(it, System.getProperty("launch.password", "")) }
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        var activity: Activity = Robolectric.buildActivity(cls, intent).setup().get()
        shadowOf(app).nextStartedActivity?.let {
            if (activity.isFinishing) activity = Robolectric.buildActivity(
                Class.forName(it.component!!.className).asSubclass(Activity::class.java), it).setup().get()
        }
        TestSupport.waitFor("the screen to load") { true }
        Thread.sleep(1500)
        TestSupport.waitFor("the screen to load") { true }

        val root = activity.window.decorView
        dump(root, "")
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screenshot.png")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("launched ${activity.javaClass.name}; screenshot ${out.absolutePath} (${root.width}x${root.height})")
    }

    private fun dump(v: View, indent: String) {
        if (v.visibility != View.VISIBLE) return
        val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("$indent${v.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ")
    }
}
