package com.caldatia.funny.caldatia.module.live

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldatia.backend.Backend
import com.caldatia.backend.int
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.live.activity.FeedbackActivity
import com.caldatia.funny.caldatia.module.live.activity.ImpressionActivity
import com.golive.goo.R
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

/** After a call: the viewer reports the anchor (FeedbackActivity), tags the anchor (ImpressionActivity). */
@RunWith(RobolectricTestRunner::class)
class ReportAndTagsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var host: Activity

    @Before
    fun setUp() {
        Backend.start()
        AppConfig.setUserId(1); AppConfig.setToken("t1")
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun <T : Activity> started(type: Class<T>): T =
            Robolectric.buildActivity(type, shadowOf(app).nextStartedActivity ?: shadowOf(host).nextStartedActivity).setup().get()

    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        assertTrue(done())
    }

    private fun ViewGroup.children(): List<View> = (0 until childCount).map { getChildAt(it) }

    @Test
    fun reportWithAChosenReasonReachesTheServer() {
        FeedbackActivity.start(host, 2)
        val screen = started(FeedbackActivity::class.java)
        val reasons = screen.findViewById<ViewGroup>(R.id.recyclerView)
        until { reasons.measure(0, 0); reasons.layout(0, 0, 1000, 1000); reasons.childCount == 4 }
        reasons.children()[2].performClick() // "Nudity" replaces the preselected first reason
        screen.findViewById<TextView>(R.id.ed_description).text = "  rude  "
        screen.findViewById<View>(R.id.tv_submit).performClick()
        until { screen.isFinishing }
        val report = Backend.table("reports").single()
        assertEquals(listOf(1, 2, 3), listOf(report.int("userId"), report.int("reportUserId"), report.int("reasonId")))
        assertEquals("rude", report["description"])
        assertEquals(app.getString(R.string.report_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tagsLoadAtMostThreeAreChosenAndSaved() {
        ImpressionActivity.start(host, 2, null, 7)
        val screen = started(ImpressionActivity::class.java)
        val all = screen.findViewById<ViewGroup>(R.id.tag_all)
        until { all.childCount == 4 }
        listOf(3, 0, 1, 2).forEach { all.children()[it].performClick() } // the fourth is refused
        screen.findViewById<View>(R.id.tv_save).performClick()
        until { Backend.table("anchorTagLinks").size == 3 }
        assertEquals(listOf(4, 1, 2), Backend.table("anchorTagLinks").map { it.int("tagId") })
        screen.findViewById<View>(R.id.back).performClick()
        val result = shadowOf(screen)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(3, (result.resultIntent.getSerializableExtra("list") as List<*>).size)
    }
}
