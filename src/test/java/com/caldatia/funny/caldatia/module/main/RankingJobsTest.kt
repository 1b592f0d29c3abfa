package com.caldatia.funny.caldatia.module.main

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldatia.backend.Backend
import com.caldatia.backend.int
import com.caldatia.funny.caldatia.StartApp
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.login.activity.LoginActivity
import com.caldatia.funny.caldatia.module.main.activity.MainActivity
import com.caldatia.funny.caldatia.module.main.activity.OthersInformationActivity
import com.caldatia.funny.caldatia.module.main.activity.RankingListActivity
import com.caldatia.funny.caldatia.module.main.adapter.FavoriteAdapter
import com.caldatia.funny.caldatia.module.live.activity.FeedbackActivity
import com.caldatia.funny.caldatia.module.live.activity.ImpressionActivity
import com.caldatia.funny.caldatia.module.live.activity.UserPreviewActivity
import com.caldatia.funny.caldatia.module.main.bean.PlayVideoObject
import com.caldatia.funny.caldatia.module.main.fragment.FriendsFragment
import com.caldatia.funny.caldatia.module.messages.activitys.PrivateGroupChannelMessageActivity
import com.caldatia.funny.caldatia.utils.DeviceUtils2
import com.golive.goo.R
import com.sendbird.android.GroupChannel
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The ranking board, the following list and the main screen's search frame, as a user reaches them from the start. */
@RunWith(RobolectricTestRunner::class)
class RankingJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun await(what: String, done: () -> Boolean) =
            StartApp.waitFor(what, { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }, done)

    private fun signIn(userId: Int) {
        AppConfig.setUserId(userId)
        AppConfig.setToken("t$userId")
        AppConfig.setLoginState(1)
        DeviceUtils2.setLoginType(app, 1)
    }

    private fun gift(from: Int, to: Int, giftId: Int, count: Int, daysAgo: Int) {
        val value = Backend.row("gifts", "id", giftId)["price"] as Double * count
        Backend.insert("giftRecords", "id", mutableMapOf("giftId" to giftId, "count" to count, "value" to value, "fromUserId" to from,
                "toUserId" to to, "liveId" to 0, "videoId" to 0, "createTime" to System.currentTimeMillis() - daysAgo * 86_400_000L))
    }

    /** Opens the next screen the app started, checking that it is [type]. */
    private fun <T : Activity> next(type: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Signs in as user 1 (or stays a guest) and opens the ranking board from the "me" tab. */
    private fun openBoard(user: Int? = 1): RankingListActivity {
        user?.let { signIn(it) }
        val main = StartApp.launch()
        seedGifts()
        main.findViewById<View>(R.id.me).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.tv_ranking).performClick()
        return next(RankingListActivity::class.java)
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun podium(a: Activity) = listOf(R.id.tv_gold_rank_name, R.id.tv_gold_rank_number, R.id.tv_silver_rank_name,
            R.id.tv_silver_rank_number, R.id.tv_copper_rank_name, R.id.tv_copper_rank_number).map { a.text(it) }

    private fun seedGifts() {
        gift(1, 2, 3, 1, 0)      // Mia gives Lena a car today
        gift(1, 4, 2, 1, 0)      // and Noah a heart
        gift(4, 3, 1, 1, 0)      // Noah gives Ava a rose
        gift(1, 3, 3, 2, 3)      // three days ago Mia gave Ava two cars
    }

    /** Board: charm of the day first; the tabs and the period menu load the other rankings, in another language too. */
    @Test
    @Config(qualifiers = "zh")
    fun boardLoadsAndSwitchesRankingsComputedFromGifts() {
        val board = openBoard()
        await("charm of the day") { podium(board) == listOf("Lena", "200.0", "Noah", "50.0", "Ava", "10.0") }
        board.findViewById<View>(R.id.tv_gift).performClick()
        await("gifts of the day") { podium(board).filterIndexed { i, _ -> i % 2 == 1 } == listOf("1.0", "1.0", "1.0") }
        // Two givers today: the third place stays empty.
        board.findViewById<View>(R.id.tv_wealth).performClick()
        await("wealth of the day") { podium(board) == listOf("Mia", "250.0", "Noah", "10.0", "", "0.0") }
        board.findViewById<View>(R.id.tv_select).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.switch_week))
        await("wealth of the week") { podium(board).take(2) == listOf("Mia", "650.0") }
        board.findViewById<View>(R.id.tv_charm).performClick()
        await("charm of the week") { podium(board).take(2) == listOf("Ava", "410.0") }
        // A period without gifts empties the podium instead of keeping the last ranking.
        Backend.table("giftRecords").clear()
        board.findViewById<View>(R.id.tv_gift).performClick()
        await("empty gifts of the week") { podium(board) == listOf("", "0.0", "", "0.0", "", "0.0") }
    }

    /** On the board: the podium avatar [head] opens that user's information, once it shows [name]. */
    private fun Activity.userPage(head: Int, name: String): OthersInformationActivity {
        await("podium") { text(R.id.tv_gold_rank_name) == "Lena" }
        findViewById<View>(head).performClick()
        return next(OthersInformationActivity::class.java).also { info -> await("$name's information") { info.text(R.id.name) == name } }
    }

    /** Podium: the avatar opens that user's information, the chat icon a channel with that user. */
    @Test
    fun podiumOpensUserInformationAndChat() {
        val board = openBoard()
        board.userPage(R.id.img_silver_rank_head, "Noah")
        board.findViewById<View>(R.id.img_gold_rank_talk).performClick()
        await("chat") { shadowOf(app).peekNextStartedActivity() != null }
        next(PrivateGroupChannelMessageActivity::class.java)
        val channel = EventBus.getDefault().getStickyEvent(GroupChannel::class.java)
        assertEquals(setOf("2", "1"), channel.members.map { it.userId }.toSet())
    }

    /** A user's page reports that user, with a reason chosen from the server's and a trimmed description. */
    @Test
    fun reportFromAUsersPage() {
        val info = openBoard().userPage(R.id.img_silver_rank_head, "Noah")
        info.findViewById<View>(R.id.tv_report).performClick()
        val screen = next(FeedbackActivity::class.java)
        val reasons = screen.findViewById<ViewGroup>(R.id.recyclerView)
        await("reasons") { reasons.measure(0, 0); reasons.layout(0, 0, 1000, 1000); reasons.childCount == 4 }
        reasons.getChildAt(2).performClick() // "Nudity" replaces the preselected first reason
        screen.findViewById<TextView>(R.id.ed_description).text = "  rude  "
        // Refused while Noah's account is gone: the error is shown and the screen stays to send again.
        val noah = Backend.user(4).also { Backend.table("users").remove(it) }
        screen.findViewById<View>(R.id.tv_submit).performClick()
        await("refused") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.error_code_message, 1005) }
        assertEquals(false, screen.isFinishing)
        Backend.table("users").add(noah)
        screen.findViewById<View>(R.id.tv_submit).performClick()
        await("sent") { screen.isFinishing }
        val report = Backend.table("reports").single()
        assertEquals(listOf(1, 4, 3, "rude"), listOf(report.int("userId"), report.int("reportUserId"), report.int("reasonId"), report["description"]))
        assertEquals(app.getString(R.string.report_success), ShadowToast.getTextOfLatestToast())
    }

    /** An anchor's page shows her tags; the impression screen saves up to three more, and its answer replaces those shown. */
    @Test
    fun anchorTagsFromHerPage() {
        val board = openBoard()
        Backend.insert("anchorTagLinks", "id", mutableMapOf("anchorId" to 2, "tagId" to 3))
        val info = board.userPage(R.id.img_gold_rank_head, "Lena")
        await("her tags") { info.text(R.id.tv_tags) == "Smart" }
        info.findViewById<View>(R.id.tv_impression).performClick()
        val request = shadowOf(info).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(ImpressionActivity::class.java, request.intent).setup().get()
        val all = screen.findViewById<ViewGroup>(R.id.tag_all)
        await("all tags") { all.childCount == 4 }
        listOf(3, 0, 1, 2).forEach { all.getChildAt(it).performClick() } // the fourth is refused
        val toasts = ShadowToast.shownToastCount()
        screen.findViewById<View>(R.id.tv_save).performClick()
        await("saved") { ShadowToast.shownToastCount() == toasts + 1 }
        assertEquals(listOf(3, 4, 1, 2), Backend.table("anchorTagLinks").map { it.int("tagId") })
        screen.findViewById<View>(R.id.tv_save).performClick() // saved again: still shown, and returned, once
        await("saved again") { ShadowToast.shownToastCount() == toasts + 2 }
        screen.findViewById<View>(R.id.back).performClick()
        shadowOf(info).receiveResult(request.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        assertEquals("Smart, Shy, Funny, Sweet", info.text(R.id.tv_tags))
    }

    /** A guest opening the board is sent to the login screen; the main screen shows a guest no search frame. */
    @Test
    fun guestIsSentToLogin() {
        DeviceUtils2.setSearchVisible(app, true)
        val board = openBoard(null)
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        board.finish()
        assertEquals(View.GONE, StartApp.launch().findViewById<View>(R.id.frame_search).visibility)
    }

    /** A server that does not answer: the board says so. */
    @Test
    fun boardReportsNetworkError() {
        val board = openBoard()
        Backend.stop()
        board.findViewById<View>(R.id.tv_gift).performClick()
        await("toast") { ShadowToast.getTextOfLatestToast() == board.getString(R.string.network_or_service_error) }
    }

    /** Pulls [layout] by [dy] pixels, once the last refresh or load has ended (it ends 0.5 s after its answer). */
    private fun pull(layout: View, dy: Float) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dy / 4, MotionEvent.ACTION_MOVE to dy, MotionEvent.ACTION_UP to dy)
                .forEach { (action, y) -> layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, 300f + y, 0)) }
    }

    /** Following list: 15 a page, more on pulling up, and a pull down shows a follow and an unfollow made elsewhere. */
    @Test
    fun followingListPagesAndRefreshes() {
        signIn(1)
        val main = StartApp.launch() as FragmentActivity
        val root = main.supportFragmentManager.fragments.first { it is FriendsFragment }.view!!
        val list = root.findViewById<RecyclerView>(R.id.recyclerView)
        val layout = root.findViewById<View>(R.id.smartRefreshLayout)
        fun names() = (0 until list.adapter!!.itemCount).map { (list.adapter as FavoriteAdapter).let { a ->
            val h = a.onCreateViewHolder(list, 0); a.onBindViewHolder(h, it); h.name.text.toString() } }
        // The list's first load, sent at the start, is answered before the follows below are made.
        await("the one followed at the start") { names() == listOf("Ava") }
        for (id in 10..39) {
            Backend.table("users").add(mutableMapOf("userId" to id, "nickname" to "U$id", "avatar" to "a.png", "status" to 2))
            Backend.table("follows").add(mutableMapOf("userId" to 1, "anchorId" to id, "followTime" to id))
        }
        main.findViewById<View>(R.id.favorite).performClick()
        assertEquals(listOf("Ava"), names())
        pull(layout, 400f)
        await("page 1") { list.adapter!!.itemCount == 15 }
        for (n in listOf(30, 31)) {
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            pull(layout, -400f)
            await("$n followed") { list.adapter!!.itemCount == n }
        }
        assertEquals("U39", names().first())
        // Follow Lena and unfollow U39 on their video screens.
        for ((user, followed) in listOf(2 to 0, 39 to 1)) {
            UserPreviewActivity.start(main, null, PlayVideoObject().apply { id = 1; userId = user; favorite = followed; videoUrl = "v1.mp4" }, 0)
            next(UserPreviewActivity::class.java).findViewById<View>(R.id.add).performClick()
        }
        val follows = Backend.table("follows")
        await("follows changed") { follows.any { it.int("anchorId") == 2 } && follows.none { it.int("anchorId") == 39 } }
        list.scrollToPosition(0)
        pull(layout, 400f)
        await("refreshed") { names().firstOrNull() == "Lena" }
        assertEquals(listOf("Lena", "U38"), names().take(2))
        assertEquals(15, names().size)
        // All unfollowed elsewhere: a pull down leaves no row of them on screen.
        follows.clear()
        pull(layout, 400f)
        await("nothing followed") { root.findViewById<View>(R.id.frame_empty).visibility == View.VISIBLE }
        assertEquals(0, list.childCount)
    }

    /** The user leaves the app before the following list answers that nothing is followed: the answer is taken without a crash. */
    @Test
    fun followingListAnswersAfterTheAppIsLeft() {
        signIn(1)
        StartApp.host()
        Backend.table("follows").clear()
        // The Backend lock holds every answer back until the screen is gone.
        val root = synchronized(Backend) {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup()
            main.get().findViewById<View>(R.id.favorite).performClick()
            main.get().supportFragmentManager.fragments.first { it is FriendsFragment }.view!!.also { main.pause().stop().destroy() }
        }
        val empty = root.findViewById<TextView>(R.id.text_empty)
        await("the empty answer") { empty.text == app.getString(R.string.you_have_followed_at_anyont_yet) }
    }

    /** Signed in, the main screen sends the device's id, model and push token to the server. */
    @Test
    fun mainSendsTheDevicesLoginInfo() {
        signIn(1)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        AppConfig.preferences.edit().putString("device_token", "push1").apply()
        StartApp.launch()
        await("login info") { Backend.user(1)["deviceToken"] == "push1" }
        assertEquals(listOf("a1b2c3d4", "robolectric"), listOf("deviceId", "deviceModel").map { Backend.user(1)[it] })
    }

    /** Search frame: shown with the avatar when the saved setting says so; a tap hides it once the server agrees. */
    @Test
    fun searchFrameShowsAndHides() {
        signIn(1)
        DeviceUtils2.setSearchVisible(app, true)
        val main = StartApp.launch()
        val frame = main.findViewById<View>(R.id.frame_search)
        await("frame shown") { frame.visibility == View.VISIBLE }
        frame.performClick()
        await("frame hidden") { frame.visibility == View.GONE }
        assertEquals(2, (Backend.user(1)["searchVisible"] as Number).toInt())
        assertEquals(false, DeviceUtils2.isSearchVisible(app))
    }
}
