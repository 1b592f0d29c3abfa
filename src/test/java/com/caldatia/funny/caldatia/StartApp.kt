package com.caldatia.funny.caldatia

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldatia.backend.Backend
import com.caldatia.backend.int
import com.caldatia.backend.num
import com.caldatia.funny.caldatia.module.main.services.LiveService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (README): `mvn -q test -Dtest=StartApp#start`. It does the host's part: starts the
 * backend replacement, launches the manifest's launcher activity, runs the main looper until
 * MainActivity shows and its screen has settled, prints the activity shown and writes a PNG of its
 * screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    companion object {
        /** Launches the launcher activity and follows the activities it starts until [shown] is on screen; returns it. */
        fun launch(shown: String = "MainActivity", settle: (Activity) -> Boolean = { true }): Activity {
            host()
            val app = RuntimeEnvironment.getApplication()
            var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            var activity: Activity? = null
            val end = System.currentTimeMillis() + 20_000
            while (System.currentTimeMillis() < end) {
                if (intent != null) {
                    @Suppress("UNCHECKED_CAST")
                    val type = Class.forName(intent.component!!.className) as Class<Activity>
                    activity = Robolectric.buildActivity(type, intent).setup().get()
                }
                if (activity!!.javaClass.simpleName == shown && settle(activity)) break
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
                intent = shadowOf(app).nextStartedActivity
            }
            // Delayed work due soon after (the refresh header's finish) runs too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            return activity!!
        }

        /** The host's part: the backend replacement runs, and MainActivity's bindService reaches a LiveService made as Android makes it. */
        fun host() {
            Backend.start()
            val app = RuntimeEnvironment.getApplication()
            val service = Intent(app, LiveService::class.java)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, service.component,
                    Robolectric.setupService(LiveService::class.java).onBind(service))
        }

        /**
         * Runs [idle] until the app starts an activity, which must be [type]; returns its intent.
         * Intents with no component (permission prompts, pickers) are passed over.
         */
        fun started(type: Class<*>, idle: () -> Unit): Intent {
            var intent: Intent? = null
            waitFor("${type.simpleName} started", idle) {
                shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { if (it.component != null) intent = it }; intent != null
            }
            assertEquals(type.name, intent!!.component!!.className)
            return intent!!
        }

        /** Runs [idle] until [done] holds, failing after 10 s. */
        fun waitFor(what: String, idle: () -> Unit, done: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            idle()
            // The check holds the Backend lock, so it never reads a table while a request changes it.
            while (!synchronized(Backend) { done() }) {
                assertTrue("timed out: $what", System.currentTimeMillis() < end)
                Thread.sleep(5)
                idle()
            }
        }

        /** The texts on screen that are titles of videos the backend replacement serves. */
        fun feedTitles(activity: Activity): List<String> {
            val titles = Backend.table("videos").map { it["title"] }
            fun texts(view: View): List<String> = when (view) {
                is TextView -> listOf(view.text.toString())
                is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
                else -> emptyList()
            }
            return texts(activity.window.decorView).filter { it in titles }
        }

        /** The activity's window as drawn, in a PNG file. */
        fun screenshot(activity: Activity, file: File) {
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    @Test
    fun start() {
        val activity = launch { feedTitles(it).isNotEmpty() }
        println("Activity shown: ${activity.javaClass.name}")
        val file = File("target/start-screen.png")
        screenshot(activity, file)
        println("Screen: ${file.absolutePath}")
    }

    /** The start job: the launcher screen leads to MainActivity, whose home tab shows the feed the backend serves. */
    @Test
    fun splashLeadsToMainWithTheServedFeed() {
        val activity = launch { feedTitles(it).isNotEmpty() }
        assertEquals("MainActivity", activity.javaClass.simpleName)
        val newestFree = Backend.table("videos").filter { it.int("category") == 1 }.maxByOrNull { it.num("createTime") }!!
        assertTrue(feedTitles(activity).toString(), newestFree["title"] in feedTitles(activity))
    }
}
