/*
 * Runs the home feed and video flows through the app's own screens. setUp launches the app signed
 * in as user 1 and waits until feed titles appear. Tests then click views by their visible text,
 * let the main looper run, and check screens, toasts, dialogs and Backend tables. An activity
 * started by a click does not come up by itself: next() takes the recorded Intent, and the test
 * builds the target activity from it with Robolectric. started holds the most recently taken
 * Intent and is shared by play(), nextIs() and the result handed back to main.
 */
package com.caldatia.funny.caldatia.module.home

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldatia.backend.Backend
import com.caldatia.backend.int
import com.caldatia.backend.num
import com.caldatia.funny.caldatia.StartApp
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.home.activitys.AnchorLiveActivity
import com.caldatia.funny.caldatia.module.home.activitys.FreeVideoActivity
import com.caldatia.funny.caldatia.module.home.fragment.VideoListFragment
import com.caldatia.funny.caldatia.module.live.activity.UserPreviewActivity
import android.widget.EditText
import org.robolectric.shadows.ShadowDialog
import com.golive.goo.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The home feed and video jobs, run as a user runs them: from the started app, by clicking. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class HomeJobsTest {
    /**
     * The launched start activity, used by click(), feed() and result delivery.
     */
    private lateinit var main: Activity
    /**
     * The last started Intent taken from the queue. It is kept here because next() removes each
     * Intent, and the preview's result must be delivered back against this same Intent.
     */
    private var started: Intent? = null

    /**
     * Runs only what is already due on the main looper, without advancing its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Passes StartApp.waitFor a step that advances the main looper by 600 ms, so tasks posted with
     * a delay also run while waiting.
     */
    private fun await(what: String = "no result", done: () -> Boolean) =
            StartApp.waitFor(what, { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600)) }, done)

    /**
     * Depth-first, in child order. Subclasses of TextView, such as EditText and Button, are
     * included.
     */
    private fun texts(v: View): List<TextView> = when (v) {
        is TextView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * isShown requires the view and every ancestor to be visible, so rows scrolled out of the feed
     * are still listed but hidden tabs are not.
     */
    private fun shown(a: Activity) = texts(a.window.decorView).filter { it.isShown }.map { it.text.toString() }

    /** Clicks the text [label] on [a]'s screen (or the list row holding it). */
    private fun click(a: Activity, label: String) {
        // Lets a second of posted work run first, so views added by pending answers exist before
        // the search.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // Throws NoSuchElementException if no shown text matches, which fails the test.
        val view = texts(a.window.decorView).first { it.text.toString() == label && it.isShown }
        var v: View = view
        // Walks up to the nearest ancestor that has a click listener, since a list row usually
        // handles clicks rather than its text view. If none has one, the topmost view is clicked.
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
        idle()
    }

    /**
     * Searches the child fragments of each top-level fragment for the first VideoListFragment. It
     * fails if none is attached or the fragment has no view.
     */
    private fun feed(a: Activity = main) = (a as FragmentActivity).supportFragmentManager.fragments
            .flatMap { it.childFragmentManager.fragments }.first { it is VideoListFragment }.view!!

    /**
     * Counts the adapter's items, including any extra rows the adapter itself counts.
     */
    private fun rows() = (feed().findViewById<RecyclerView>(R.id.recyclerView).adapter!!).itemCount

    /** Drags [layout] up past its threshold: a load-more, as a finger starts it. */
    private fun pullUp(layout: View) {
        // One timestamp serves all four events. The drag goes down at y=400, makes a small 20 px
        // move and then a large one, and lifts at y=100, 300 px above the start.
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to 380f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f))
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, y, 0))
        idle()
    }

    @Before
    fun setUp() {
        // Signed in as user 1 (500 coins) from an earlier session: the start loads the profile and joins the chat.
        AppConfig.setUserId(1); AppConfig.setToken("t1"); AppConfig.preferences.edit().putInt(AppConfig.KEY_LOGIN_TYPE, 1).apply()
        // Startup is only complete when the feed shows at least one title.
        main = StartApp.launch { StartApp.feedTitles(it).isNotEmpty() }
    }

    /** Taps a feed video; returns the preview screen it opens, started as Android starts it. */
    private fun play(title: String): UserPreviewActivity {
        click(main, title)
        started = null
        // started ?: next() keeps an Intent once found, because each next() call consumes one.
        await("preview") { started = started ?: next(); started != null }
        // setup() takes the preview through creation to resumed and visible, as a real start
        // would.
        return Robolectric.buildActivity(UserPreviewActivity::class.java, started).setup().get()
    }

    private fun next(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun feedLoadsMoreAndFilters() {
        assertTrue(shown(main).containsAll(listOf("Morning dance", "Acoustic", "Lena")))
        // Adds 20 clips of type 1, all by user 2, so the feed has more than its first page to
        // load.
        repeat(20) { Backend.insert("videos", "id", mutableMapOf("type" to 1, "category" to 1, "vipType" to 2, "typeId" to 3,
                "regionId" to 1, "authorId" to 2, "title" to "Clip $it", "cover" to "", "videoUrl" to "c.mp4", "createTime" to 0)) }
        val before = rows()
        // The last row is brought into view so the pull-up triggers loading more rather than a
        // refresh.
        feed().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(before - 1); idle()
        pullUp(feed().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout))
        await("load more") { rows() > before }
        feed().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
        // The list is scrolled back to the top first so the "Music" tab text is shown and
        // clickable.
        click(main, "Music")
        await("filter") { "Acoustic" in shown(main) && "Morning dance" !in shown(main) }
    }

    @Test
    fun moreFreeVideosAndMoreLivesOpenTheirListsAndCheckCoins() {
        click(main, main.getString(R.string.free))
        // The free-video screen is built from the Intent the click recorded.
        val free = Robolectric.buildActivity(FreeVideoActivity::class.java, next()).setup().get()
        await("free list") { shown(free).containsAll(listOf("Morning dance", "Acoustic", "Salsa")) }
        click(free, "Music")
        await("free filter") { "Acoustic" in shown(free) && "Morning dance" !in shown(free) }
        // The "more" entry on the main screen opens the live list, which is checked next.
        click(main, main.getString(R.string.adapter_more))
        val lives = Robolectric.buildActivity(AnchorLiveActivity::class.java, next()).setup().get()
        await("lives") { "Lena" in shown(lives) }
        callLenaAfterTheCoinCheck(lives)
    }

    @Test
    fun previewShowsHeaderFollowsLikesCommentsGivesAndWritesBack() {
        val preview = play("Morning dance")
        assertEquals("Lena", preview.findViewById<TextView>(R.id.name).text.toString())
        val add = preview.findViewById<View>(R.id.add)
        add.performClick()
        // The follow icon is selected only after the answer arrives, and the follows row must then
        // exist in Backend.
        await("follow") { add.isSelected }
        assertTrue(Backend.table("follows").any { it.int("userId") == 1 && it.int("anchorId") == 2 })
        assertEquals(main.getString(R.string.favorite_success), ShadowToast.getTextOfLatestToast())
        add.performClick()
        await("unfollow") { !add.isSelected }
        assertTrue(Backend.table("follows").none { it.int("userId") == 1 && it.int("anchorId") == 2 })
        val zan = preview.findViewById<TextView>(R.id.zan)
        zan.performClick()
        // The like sets zan as selected and adds a single likes row. A second tap only toasts the
        // no-repeat text.
        await("like") { zan.isSelected }
        assertEquals(1, Backend.table("likes").count { it.int("videoId") == 1 && it.int("userId") == 1 })
        zan.performClick()
        assertEquals(main.getString(R.string.do_not_repeat_like), ShadowToast.getTextOfLatestToast())
        preview.findViewById<View>(R.id.comment).performClick(); idle()
        val comments = ShadowDialog.getLatestDialog()
        comments.findViewById<EditText>(R.id.input_text).setText("Nice")
        comments.findViewById<View>(R.id.input_send).performClick()
        // The comment count shown on the preview must become "1" after sending.
        await("comment") { preview.findViewById<TextView>(R.id.comment).text.toString() == "1" }
        assertEquals("Nice", Backend.table("comments").single()["content"])
        preview.findViewById<View>(R.id.gift).performClick()
        val gifts = ShadowDialog.getLatestDialog()
        await("gifts") { gifts.findViewById<RecyclerView>(R.id.gift_list).adapter!!.itemCount > 0 }
        gifts.findViewById<View>(R.id.gift_send).performClick()
        // The gift moves coins from user 1, 500 down to 490, to user 2.
        await("gift") { Backend.user(1).num("coins") == 490.0 && Backend.user(2).num("coins") > 0 }
        preview.findViewById<View>(R.id.finish).performClick()
        assertTrue(preview.isFinishing)
        // The finishing preview's result code and data are handed to main with the Intent that
        // started it, and main then updates the tapped row's count.
        shadowOf(main).receiveResult(started, shadowOf(preview).resultCode, shadowOf(preview).resultIntent); idle()
        val row = feed().findViewById<RecyclerView>(R.id.recyclerView).findContainingItemView(texts(main.window.decorView).first { it.text.toString() == "Morning dance" })!!
        assertEquals("1", row.findViewById<TextView>(R.id.tv_count).text.toString())
    }

    /** The user leaves the preview for a while (another app) and comes back: it still comments; a follow the server refuses leaves the icon. */
    @Test
    fun previewBackFromAWhileAwayCommentsAndFollowsOnlyWhatTheServerTakes() {
        click(main, "Morning dance")
        started = null
        await("preview") { started = started ?: next(); started != null }
        val screen = Robolectric.buildActivity(UserPreviewActivity::class.java, started).setup()
        val preview = screen.get()
        // Pause, stop, restart, start and resume reproduce the user leaving the preview and coming
        // back.
        screen.pause().stop().restart().start().resume(); idle()
        preview.findViewById<View>(R.id.comment).performClick(); idle()
        val comments = ShadowDialog.getLatestDialog()
        comments.findViewById<EditText>(R.id.input_text).setText("Back")
        comments.findViewById<View>(R.id.input_send).performClick()
        await("comment") { Backend.table("comments").isNotEmpty() && preview.findViewById<TextView>(R.id.comment).text.toString() == "1" }
        // Lena's account is gone: the server refuses the follow.
        Backend.table("users").removeAll { it.int("userId") == 2 }
        val add = preview.findViewById<View>(R.id.add)
        add.performClick()
        await("refused") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.error_code_message, 1005) }
        // A refused follow leaves the icon unselected.
        assertTrue(!add.isSelected)
    }

    /** One's own video plays without the interaction bar and the uploader header; the player and the close button show. */
    @Test
    fun ownVideoPlaysWithoutItsBarAndHeader() {
        // Making user 1 the author of video 1 turns "Morning dance" into the user's own video.
        Backend.table("videos").first { it.int("id") == 1 }["authorId"] = 1
        // Switching to another tab and back makes the feed reload with the new author.
        click(main, "Music"); await("other clips") { "Morning dance" !in shown(main) }
        click(main, "Dance"); await("mine") { "Morning dance" in shown(main) }
        val preview = play("Morning dance")
        assertTrue(preview.findViewById<View>(R.id.video).isShown && preview.findViewById<View>(R.id.finish).isShown)
        assertTrue(!preview.findViewById<View>(R.id.zan).isShown && !preview.findViewById<View>(R.id.add).isShown)
    }

    /**
     * Clicks a view by id in the latest dialog, then runs what is due.
     */
    private fun dialogClick(id: Int) { ShadowDialog.getLatestDialog().findViewById<View>(id).performClick(); idle() }

    /**
     * Keeps started if it already names the wanted class, otherwise takes the next Intent. Intents
     * for other classes are consumed and dropped while waiting.
     */
    private fun nextIs(name: String) = await(name) { started = started?.takeIf { it.component?.className?.endsWith(name) == true } ?: next(); started?.component?.className?.endsWith(name) == true }

    @Test
    fun shareAnswersAndTheTweetResultIsRewardedOnce() {
        val preview = play("Morning dance")
        preview.findViewById<View>(R.id.share).performClick(); idle()
        dialogClick(R.id.share_facebook)
        // Facebook sharing toasts shared_fail, and Twitter without authorization toasts its own
        // prompt.
        assertEquals(main.getString(R.string.shared_fail), ShadowToast.getTextOfLatestToast())
        preview.findViewById<View>(R.id.share).performClick(); idle()
        dialogClick(R.id.share_twitter)
        assertEquals(main.getString(R.string.twitter_sharing_failed_please_authorize_login_first), ShadowToast.getTextOfLatestToast())
        val app = RuntimeEnvironment.getApplication()
        // Sends the tweet composer result broadcast, limited to the app's package, with tweet id
        // 7.
        fun tweet(result: String) { app.sendBroadcast(Intent("com.twitter.sdk.android.tweetcomposer.$result").setPackage(app.packageName).putExtra("EXTRA_TWEET_ID", 7L)); idle() }
        tweet("UPLOAD_SUCCESS")
        await("reward") { ShadowToast.showedToast(main.getString(R.string.first_daily_share)) }
        // The first successful tweet adds 5 coins (500 + 5 = 505) and shows the first-daily-share
        // toast.
        assertEquals(505.0, Backend.user(1).num("coins"), 0.0)
        // A second success, given 300 ms and an idle to arrive, leaves the balance at 505.
        tweet("UPLOAD_SUCCESS"); Thread.sleep(300); idle()
        assertEquals(505.0, Backend.user(1).num("coins"), 0.0)
        tweet("UPLOAD_FAILURE")
        assertEquals(main.getString(R.string.shared_fail) + main.getString(R.string.please_authorize_twitter), ShadowToast.getTextOfLatestToast())
        tweet("TWEET_COMPOSE_CANCEL")
        assertEquals(main.getString(R.string.shared_cancel), ShadowToast.getTextOfLatestToast())
        // None of the share answers closes the preview.
        assertTrue(!preview.isFinishing)
    }

    @Test
    fun playingChecksLoginThenVip() {
        // A user id of -1 sends the tap to the login screen before any VIP check.
        AppConfig.setUserId(-1)
        click(main, "Salsa"); nextIs("LoginActivity")
        // Mia, as served, is not a member: the VIP dialog leads to the member centre.
        AppConfig.setUserId(1)
        click(main, "Salsa")
        assertEquals(main.getString(R.string.vip_members), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title).text.toString())
        dialogClick(R.id.commit); nextIs("MemberCenterActivity")
        // A member plays a VIP-only clip.
        AppConfig.personCenter.vipType = 2; Backend.user(1)["vipType"] = 2
        assertEquals("Ava", play("Studio night").findViewById<TextView>(R.id.name).text.toString())
    }

    /** Taps Lena's call item on [a]: too few coins prompt to buy some; enough coins ring her. */
    private fun callLenaAfterTheCoinCheck(a: Activity) {
        // Only the local AppConfig.personCenter balance is changed, and the coin check follows it:
        // 10 prompts a purchase, 500 rings.
        AppConfig.personCenter.coins = 10.0
        click(a, "Lena")
        assertEquals(main.getString(R.string.not_enough_coins), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.prompt_title).text.toString())
        dialogClick(R.id.prompt_confirm); nextIs("AccountActivity")
        AppConfig.personCenter.coins = 500.0
        click(a, "Lena"); nextIs("CallActivity")
    }

    @Test
    fun liveItemsCallEnterOrShowAfterTheCoinCheck() {
        callLenaAfterTheCoinCheck(main)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        for (type in listOf(2, 3)) {
            // User 2 is marked as live with the given liveType before the feed is reloaded through
            // "All".
            Backend.user(2)["status"] = 3; Backend.user(2)["liveType"] = type
            fun lena() = texts(main.window.decorView).first { it.text.toString() == "Lena" }
            val before = lena()
            click(main, "All")
            // Waits until the "Lena" text is a new view, proving the reload redrew her.
            // runCatching covers moments when no "Lena" text exists.
            await("type $type") { runCatching { lena() !== before }.getOrDefault(false) }
            click(main, "Lena")
            // Type 3 first asks for confirmation, and type 2 goes straight to LiveActivity.
            if (type == 3) {
                assertEquals(main.getString(R.string.gold_show_in_progress), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.prompt_title).text.toString())
                dialogClick(R.id.prompt_confirm)
            }
            nextIs("LiveActivity")
        }
    }

    @Test
    fun callInviteSentAfterARefreshFoundNoLives() {
        // Lena goes offline; a type tab's refresh is answered, and she is tapped before it is drawn.
        val lena = texts(main.window.decorView).first { it.text.toString() == "Lena" }
        Backend.user(2)["status"] = 2
        click(main, "Music")
        // The step is empty, so this only waits until the refresh's answer is queued on the main
        // looper, without running it.
        StartApp.waitFor("refresh answered", {}) { !shadowOf(Looper.getMainLooper()).isIdle }
        // Tapping the old row before the refresh is drawn still sends a call invite.
        lena.performClick()
        nextIs("CallActivity")
    }

    @Test
    fun recordReleaseAsDraftAndMyVideos() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        Backend.table("videos").first { it.int("id") == 1 }["authorId"] = 1
        val mine = Robolectric.buildActivity(com.caldatia.funny.caldatia.module.me.activity.MyVideoActivity::class.java).setup().get()
        // With video 1 now the user's, My videos lists 2 items.
        await("my videos") { mine.findViewById<RecyclerView>(R.id.videoRecyclerView).adapter!!.itemCount == 2 }
        click(mine, mine.getString(R.string.adapter_add_video)); nextIs("VideoRecordActivity")
        // Kept to start a second record screen later from the same Intent.
        val toRecord = started
        val record = Robolectric.buildActivity(com.caldatia.funny.caldatia.module.live.activity.VideoRecordActivity::class.java, started).setup().get()
        // The record button is pressed twice, starting and then stopping the recording.
        record.findViewById<View>(R.id.camera_record).performClick(); idle()
        record.findViewById<View>(R.id.camera_record).performClick(); idle()
        record.findViewById<View>(R.id.camera_right).performClick(); nextIs("ReleaseVideoActivity")
        val release = Robolectric.buildActivity(com.caldatia.funny.caldatia.module.me.activity.ReleaseVideoActivity::class.java, started).setup().get()
        release.findViewById<EditText>(R.id.video_desc).setText("My clip")
        click(release, release.getString(R.string.release)); nextIs("MainActivity")
        // Releasing stores one draft with the entered description and returns to MainActivity.
        assertEquals("My clip", AppConfig.draftVideoMap.values.single().desc)
        // Or a video picked from the phone: its first frame becomes the cover.
        val picked = java.io.File(app.cacheDir, "picked.mp4").apply { writeText("video") }
        // Registers a 4x4 frame at time 1 for the file's path, so the picked video has a first
        // frame to use as its cover.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(picked.path, 1L, android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888))
        val picker = Robolectric.buildActivity(com.caldatia.funny.caldatia.module.live.activity.VideoRecordActivity::class.java, toRecord).setup().get()
        picker.findViewById<View>(R.id.camera_capture).performClick(); idle()
        val pick = shadowOf(picker).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // The content picker's result hands back the file's Uri, and the release screen is then
        // started with that file's path as videoPath.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(picked)))
        nextIs("ReleaseVideoActivity")
        assertEquals(picked.path, started!!.getStringExtra("videoPath"))
    }
}
