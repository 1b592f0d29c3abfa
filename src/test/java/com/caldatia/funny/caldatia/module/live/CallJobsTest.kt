/*
 * Drives the live-call flows end to end under Robolectric, switching the process between a viewer
 * and an anchor so one test can act as both sides of a call. The be() helper makes a user current.
 * It logs SendBird in as them, loads their backend profile into AppConfig and installs their own
 * LiveService, so every click after it runs as that user. ring() and rooms() build the shared
 * starting points: both phones ringing, or both rooms open. Each test then steps the main looper,
 * or polls in real time, until the expected screen, dialog or backend row appears. After each test
 * every opened activity and service is torn down, and AppConfig's service is cleared.
 */
package com.caldatia.funny.caldatia.module.live

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.caldatia.backend.Backend
import com.caldatia.backend.int
import com.caldatia.backend.num
import com.caldatia.funny.caldatia.StartApp
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.utils.DeviceUtils2
import com.caldatia.funny.caldatia.module.me.activity.AuthenticationActivity
import com.caldatia.funny.caldatia.module.home.bean.LiveObject
import com.caldatia.funny.caldatia.module.live.activity.AnchorLiveWaitActivity
import com.caldatia.funny.caldatia.module.live.activity.AnchorLiveFinishActivity
import com.caldatia.funny.caldatia.module.live.activity.AnchorNotOnlineActivity
import com.caldatia.funny.caldatia.module.live.activity.AudienceLiveFinishActivity
import com.caldatia.funny.caldatia.module.live.activity.CallActivity
import com.caldatia.funny.caldatia.module.live.activity.LiveActivity
import com.caldatia.funny.caldatia.module.main.bean.PersonCenterObject
import com.caldatia.funny.caldatia.module.main.services.LiveService
import com.caldatia.funny.caldatia.utils.SendBirdUtils.SendBirdConnectionManager
import com.golive.goo.R
import com.sendbird.android.SendBird
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Calls between a viewer (user 1) and an anchor (user 2) on the in-process SendBird, each with the app's LiveService. */
@RunWith(RobolectricTestRunner::class)
class CallJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One LiveService per user id, created on first use and reused whenever be() switches back, so
     * each side keeps the state its own service built up.
     */
    private val services = HashMap<Int, LiveService>()
    /**
     * Every controller that open() built, so tearDown can pause, stop and destroy them.
     */
    private val opened = ArrayList<ActivityController<*>>()
    /**
     * The anchor both sides call. The coin assertions follow its price of 60 per minute: for
     * example, 120 coins less one charged minute leaves 60.
     */
    private val anchor = LiveObject().apply { anchorId = 2; roomId = 2; liveType = 1; status = 3; price = 60.0; nickname = "Lena" }

    /**
     * Runs every task now due on the main looper without moving its clock; idleFor is used where
     * time has to pass.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The app as [id] runs it: SendBird connected as [id], its profile, its bound LiveService. */
    private fun be(id: Int) {
        // The connection callback is empty: nothing waits for the connection to report back.
        SendBirdConnectionManager.login(id, object : SendBirdConnectionManager.ConnectionManagementHandler {
            override fun onConnected(reconnect: Boolean) {}
        })
        val u = Backend.user(id)
        // AppConfig is global, so this switch affects every screen touched after it, including
        // screens opened earlier as the other user.
        AppConfig.setUserId(id)
        AppConfig.personCenter = PersonCenterObject().apply {
            userId = id; nickname = u["nickname"] as String; avatar = u["avatar"] as String; coins = u.num("coins")
        }
        // A cached service is put back rather than a new one built, so switching users does not
        // lose a service's state.
        AppConfig.liveService = services.getOrPut(id) { Robolectric.setupService(LiveService::class.java) }
    }

    /**
     * setup() creates, starts and resumes the activity; its controller is recorded for tearDown.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): T =
            Robolectric.buildActivity(type, intent).also { opened.add(it) }.setup().get()

    /**
     * Polls for up to ten seconds of real time, draining the looper each round, since some starts
     * arrive only after work off the main thread. Each poll pops the next started intent, so an
     * intent for any other class is dropped rather than kept for later.
     */
    private fun <T : Activity> next(type: Class<T>): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            idle()
            val i = shadowOf(app).nextStartedActivity
            // The matching intent is opened as a real activity, so the extras the app put in it
            // reach the screen.
            if (i != null && i.component!!.className == type.name) return open(type, i)
            Thread.sleep(20)
        }
        throw AssertionError("${type.simpleName} not started")
    }

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    @Before
    fun setUp() {
        // The backend is started before any user is loaded, since be() reads profiles from it.
        Backend.start()
        // Camera, microphone and storage permissions are granted up front, so no permission
        // request is left pending.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Both users' services exist before any test step, and the viewer ends up current.
        be(2); be(1)
    }

    @After
    fun tearDown() {
        // runCatching keeps one failing teardown from stopping the rest.
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        (services.values + listOfNotNull(AppConfig.liveService)).toSet().forEach { it.onDestroy() } // MainActivity's too
        // Cleared so the next test does not find this test's service.
        AppConfig.liveService = null
        idle()
    }

    /** The anchor waits, the viewer calls: both ring; returns (viewer's ring, anchor's ring). */
    private fun ring(): Pair<CallActivity, CallActivity> {
        // Order matters: the anchor's wait screen is opened as user 2 before the viewer, as user
        // 1, places the call.
        be(2)
        open(AnchorLiveWaitActivity::class.java, Intent().putExtra("liveObject", anchor))
        be(1)
        val calling = open(CallActivity::class.java, Intent().putExtra("anchor", anchor).putExtra("im_channel", ""))
        calling.requestCall(anchor)
        // Lets the queued call request run before switching to the anchor, whose side must then
        // show the invite dialog.
        idle()
        be(2)
        val invite = ShadowDialog.getLatestDialog()
        assertTrue(invite.isShowing)
        invite.findViewById<View>(R.id.prompt_cancel).performClick() // "view details"
        // next() finds the anchor's own CallActivity, started in answer to the tap; the viewer's
        // was opened directly above.
        return calling to next(CallActivity::class.java)
    }

    @Test
    fun viewerCallsAnchorWhoAcceptsAndBothEnterTheRoom() {
        val (calling, ringing) = ring()
        // cancel on the caller's screen and ll_host on the callee's show which side each
        // CallActivity is playing.
        assertEquals(View.VISIBLE, calling.findViewById<View>(R.id.cancel).visibility)
        assertEquals(View.VISIBLE, ringing.findViewById<View>(R.id.ll_host).visibility)
        // idleFor advances the looper's clock, so timed countdown callbacks run without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals("00:13", ringing.findViewById<TextView>(R.id.time).text.toString())
        click(ringing, R.id.accept)
        // Exactly one task is run, so the anchor's room can be taken from the started intents
        // before next() looks for the viewer's. next() would otherwise pop and drop it.
        shadowOf(Looper.getMainLooper()).runOneTask() // the anchor's sent accept: its room opens
        val anchorRoom = shadowOf(app).nextStartedActivity
        assertEquals(LiveActivity::class.java.name, anchorRoom.component!!.className)
        assertTrue(ringing.isFinishing)
        be(1)
        val viewerRoom = next(LiveActivity::class.java) // after joinLive: the room charges per minute
        assertEquals("Lena", viewerRoom.findViewById<TextView>(R.id.name).text.toString())
        // One sessions row shows the call was recorded once, not once per side.
        assertEquals(1, Backend.table("sessions").size)
        assertTrue(calling.isFinishing)
    }

    /** Rings, accepts, and opens both rooms (the viewer's first: it joins the media channel); returns (viewer's, anchor's). */
    private fun rooms(): Pair<LiveActivity, LiveActivity> {
        val (_, ringing) = ring()
        click(ringing, R.id.accept)
        shadowOf(Looper.getMainLooper()).runOneTask()
        // Taken before next() runs, because next() would pop and drop this intent while looking
        // for the viewer's room.
        val anchorIntent = shadowOf(app).nextStartedActivity
        be(1)
        val viewerRoom = next(LiveActivity::class.java)
        be(2)
        // The anchor's room is opened only after the viewer's, and as user 2.
        return viewerRoom to open(LiveActivity::class.java, anchorIntent)
    }

    private fun say(room: LiveActivity, text: String) {
        // send_message opens an input dialog. Its text is set directly and sent, and then the
        // looper is drained so the message goes out.
        click(room, R.id.send_message)
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<TextView>(R.id.input_text).text = text
        input.findViewById<View>(R.id.input_send).performClick()
        idle()
    }

    private fun chat(room: Activity, id: Int = R.id.chat_record): List<String> {
        val list = room.findViewById<android.support.v7.widget.RecyclerView>(id)
        // Measured and laid out by hand at a fixed size so the RecyclerView binds its rows. The
        // 4000-pixel height leaves room for every message these tests send.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        // Flattens the texts of every TextView in every row, so a message matches whatever view in
        // the row holds it.
        return (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }
    }

    /**
     * Walks the view tree depth first; a view that is neither a TextView nor a ViewGroup
     * contributes nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun inTheRoomChatGoesBothWaysAndAGiftMovesCoinsToTheAnchor() {
        val (viewerRoom, anchorRoom) = rooms()
        // be() comes before each say() so the message is sent as its author.
        be(1); say(viewerRoom, "hi Lena")
        assertTrue(chat(anchorRoom).toString(), "hi Lena" in chat(anchorRoom))
        be(2); say(anchorRoom, "hello Mia")
        assertTrue(chat(viewerRoom).toString(), "hello Mia" in chat(viewerRoom))
        sendGift(viewerRoom)
        // Consistent with the viewer starting at 500 coins and the anchor at 0: the 10-coin gift
        // leaves 490 and 10, with no minute charged yet.
        assertEquals(490.0, Backend.user(1).num("coins"), 0.0)
        assertEquals(10.0, Backend.user(2).num("coins"), 0.0)
    }

    /** The viewer sends the gift dialog's first gift (a Rose, 10 coins). */
    private fun sendGift(viewerRoom: LiveActivity) {
        // The gift is sent as the viewer.
        be(1)
        click(viewerRoom, R.id.gift)
        val dialog = ShadowDialog.getLatestDialog()
        // The real sleep between two drains gives work off the main thread time to finish before
        // the first gift is sent.
        idle(); Thread.sleep(300); idle()
        dialog.findViewById<View>(R.id.gift_send).performClick()
        val end = System.currentTimeMillis() + 5000
        // Polls until the backend holds a gift record or five seconds pass. There is no assertion
        // here, so a slow gift shows up in the caller's coin checks.
        while (Backend.table("giftRecords").isEmpty() && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
        // A last sleep and drain let the replies to the send land on the main thread.
        Thread.sleep(200); idle()
    }

    @Test
    fun theViewerIsWarnedWhenCoinsForOneMinuteAreLeft() {
        // Set before rooms() so the room starts with only two minutes' worth of coins at the
        // anchor's price of 60.
        Backend.user(1)["coins"] = 120.0
        val (viewerRoom, _) = rooms()
        be(1)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61)) // a minute at 60 leaves 60
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.message).text.contains(viewerRoom.getString(R.string.after_5_minutes)))
    }

    @Test
    fun theViewerClosesTheRoomAndRatesTheCall() {
        val (viewerRoom, _) = rooms()
        be(1)
        // finish asks for confirmation, and prompt_confirm accepts it.
        click(viewerRoom, R.id.finish)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.prompt_confirm).performClick()
        val rating = next(AudienceLiveFinishActivity::class.java)
        assertTrue(viewerRoom.isFinishing)
        assertTrue(rating.findViewById<TextView>(R.id.chat_length).text.contains("00:0"))
        // 500 less the begun minute's 60 gives 440; the anchor's 60 is that same minute.
        assertEquals(440.0, Backend.user(1).num("coins"), 0.0) // the minute begun, at 60
        assertEquals(60.0, Backend.user(2).num("coins"), 0.0)
        be(2); idle() // the anchor's room hears that the other side left
        assertEquals(app.getString(R.string.other_side_has_withdrawn_whether_to_close_the_live),
                ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.prompt_message).text.toString())
        be(1)
        // Four stars are expected back as evaluationId 4 in the evaluations table.
        rating.findViewById<android.widget.RatingBar>(R.id.rating_bar).rating = 4f
        click(rating, R.id.submit)
        val end = System.currentTimeMillis() + 5000
        // Polls up to five seconds for the rating screen to finish after submitting.
        while (!rating.isFinishing && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
        assertEquals(4, Backend.table("evaluations").single().int("evaluationId"))
    }

    @Test
    fun theAnchorClosesTheRoomToTheSettlementAndGoesLiveAgain() {
        val (viewerRoom, anchorRoom) = rooms()
        // The gift is sent before closing, so the settlement covers both the minute and the gift.
        sendGift(viewerRoom)
        be(2)
        click(anchorRoom, R.id.finish)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.prompt_confirm).performClick()
        val settlement = next(AnchorLiveFinishActivity::class.java)
        assertTrue(anchorRoom.isFinishing)
        val score = settlement.findViewById<TextView>(R.id.score)
        val end = System.currentTimeMillis() + 5000
        // The score text fills in after a delay, so it is polled until it is non-empty or five
        // seconds pass.
        while (score.text.isEmpty() && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
        assertEquals("70", score.text.toString()) // the call's minute (60) and the Rose (10), moved from the viewer
        // 500 less the 60-coin minute and the 10-coin gift leaves 430.
        assertEquals(430.0, Backend.user(1).num("coins"), 0.0)
        assertTrue(settlement.findViewById<TextView>(R.id.today_detail).text.endsWith(": 1 min"))
        // The settlement list holds one row, x1, for the single gift.
        assertEquals(listOf("x1"), chat(settlement, R.id.recyclerView))
        click(settlement, R.id.live_again)
        val again = shadowOf(app).nextStartedActivity
        assertEquals(LiveActivity::class.java.name, again.component!!.className)
        // Going live again reuses the anchor's room id, 2, as the channel id.
        assertEquals("2", again.getStringExtra("channelID"))
        assertTrue(settlement.isFinishing)
    }

    @Test
    fun unansweredCallsTimeOutOnBothSidesAndTheViewerIsOfferedAnotherLive() {
        // A second live anchor, user 3, so there is someone else to offer once the call times out.
        Backend.user(3)["status"] = 3 // Ava is live too
        val (calling, ringing) = ring()
        opened.first { it.get() === ringing }.pause().resume() // covered a moment (a dialog, the shade): it still times out
        // 14 seconds in, neither side has given up; 16 seconds more (30 in all) and both have, so
        // the timeout falls between the two checks.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(14))
        assertTrue(!ringing.isFinishing && !calling.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(16))
        assertTrue(ringing.isFinishing && calling.isFinishing)
        be(1)
        val offer = next(AnchorNotOnlineActivity::class.java)
        assertEquals(View.GONE, offer.findViewById<View>(R.id.live2).visibility) // Lena, who did not answer, is not offered
        click(offer, R.id.live1)
        // live1 opens user 3's room.
        assertEquals("Ava", next(LiveActivity::class.java).findViewById<TextView>(R.id.name).text.toString())
    }

    /** MainActivity as [id] signed in sees it, its profile loaded; the record button's dialog's "live" tapped. */
    private fun tapLive(main: Activity) {
        // record opens a dialog whose live entry starts going live; the drain lets the resulting
        // checks and starts run.
        click(main, R.id.record)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.live).performClick()
        idle()
    }

    private fun signedIn(id: Int): Activity {
        // Stores an id, token and login type as a signed-in user would have them. The blank
        // profile means the launch predicate below holds only once the profile for id has loaded.
        AppConfig.setUserId(id); AppConfig.setToken("t$id"); DeviceUtils2.setLoginType(app, 1)
        AppConfig.personCenter = PersonCenterObject()
        return StartApp.launch { AppConfig.personCenter.userId == id }
    }

    private fun awaitToast(text: Int) {
        // Polls up to five seconds for the toast, then asserts, so a timeout fails showing the
        // latest toast.
        val end = System.currentTimeMillis() + 5000
        while (ShadowToast.getTextOfLatestToast() != app.getString(text) && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
        assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun recordButtonStartsALiveWhoseWaitingScreenEndsIt() {
        tapLive(signedIn(2))
        val wait = next(AnchorLiveWaitActivity::class.java)
        // live is the backend's row itself; it is read again after the wait screen closes to see
        // its status change.
        val live = Backend.table("lives").single()
        assertEquals(listOf(2, 1), listOf(live.int("roomId"), live.int("status"))) // begun, in Lena's room
        click(wait, R.id.img_dismiss)
        // img_dismiss closes the wait screen; waitFor drains the looper until that screen is
        // finishing.
        StartApp.waitFor("waiting screen closed", ::idle) { wait.isFinishing }
        assertEquals(2, live.int("status")) // ended
    }

    @Test
    fun recordButtonFollowsTheCertificationStatus() {
        val main = signedIn(3)
        // Set after launch, so the profile has to be fetched again before the new status is seen.
        Backend.user(3)["anchorStatus"] = 1
        // onNewIntent is protected on Activity, so it is invoked reflectively. The wait below
        // shows the profile is then fetched again.
        Activity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).apply { isAccessible = true }.invoke(main, Intent())
        val end = System.currentTimeMillis() + 5000
        while (AppConfig.personCenter.anchorStatus != 1 && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
        tapLive(main)
        awaitToast(R.string.certificate) // under review
        // Setting user 3's certification row to status 3 turns the next tap into the failure toast
        // and a start of AuthenticationActivity.
        Backend.row("certifications", "userId", 3)["status"] = 3
        tapLive(main)
        awaitToast(R.string.certification_failed)
        assertEquals(AuthenticationActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun refuseShowsTheRefusedViewAndCancelEndsTheAnchorsRing() {
        // var, so ringing can later hold the anchor's second ringing screen.
        var (calling, ringing) = ring()
        click(ringing, R.id.refuse)
        // Back as the viewer, draining delivers the refusal.
        be(1); idle()
        assertTrue(ringing.isFinishing)
        assertEquals(View.VISIBLE, calling.findViewById<View>(R.id.ll_refuse).visibility)
        click(calling, R.id.call_again) // rings the anchor again
        idle(); be(2)
        // The new invite dialog is answered as before, and next() returns a fresh anchor
        // CallActivity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.prompt_cancel).performClick()
        ringing = next(CallActivity::class.java)
        be(1)
        assertEquals(View.VISIBLE, calling.findViewById<View>(R.id.cancel).visibility)
        // Cancelled as the viewer; switching to the anchor and draining delivers the cancel, which
        // ends both screens.
        click(calling, R.id.cancel)
        be(2); idle()
        assertTrue(calling.isFinishing && ringing.isFinishing)
    }
}
