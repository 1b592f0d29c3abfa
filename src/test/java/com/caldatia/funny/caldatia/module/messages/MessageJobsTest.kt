/*
 * Robolectric tests that drive the app's message screens as user 1 while other users send and
 * receive over their own SendBird connections in the same JVM. Helpers switch the connection with
 * asUser and always return it to "1", so the app keeps user 1's session between steps. Screens
 * open by clicks on real views; follow then turns the next started intent into a live activity,
 * and rows and channelRows read what the adapters bind. Each test relies on setUp having run
 * first, because setUp signs in, connects and launches the main screen. follow records its
 * controller in shown for the one test that destroys a chat.
 */
package com.caldatia.funny.caldatia.module.messages

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ListView
import android.widget.TextView
import com.caldatia.backend.Backend
import com.caldatia.funny.caldatia.StartApp
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.messages.activitys.PrivateGroupChannelMessageActivity
import com.caldatia.funny.caldatia.module.messages.activitys.PublicGroupChannelMessageActivity
import com.caldatia.funny.caldatia.utils.DeviceUtils2
import com.caldatia.funny.caldatia.utils.PermissionUtils
import com.golive.goo.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sendbird.android.BaseChannel
import com.sendbird.android.BaseMessage
import com.sendbird.android.FileMessage
import com.sendbird.android.GroupChannel
import com.sendbird.android.SendBird
import com.sendbird.android.UserMessage
import org.greenrobot.eventbus.EventBus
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
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The message jobs: user 1 (Mia) on the app, other users on their own SendBird connections in this JVM. */
@RunWith(RobolectricTestRunner::class)
class MessageJobsTest {
    /**
     * A getter, so each use reads the application Robolectric set up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance per test, so each test gets its own tag, and its channel names,
     * peer id and handler ids match nothing from other tests.
     */
    private val tag = System.nanoTime().toString()
    private val peer = "peer$tag"
    private lateinit var main: Activity
    /** The controller of the screen [follow] opened last. */
    private lateinit var shown: ActivityController<out Activity>

    @Before
    fun setUp() {
        // Clears sticky events so none left by an earlier test reach the screens started here.
        EventBus.getDefault().removeAllStickyEvents()
        // Signed in as user 1, as a login leaves it; the device's SendBird session is that user's.
        DeviceUtils2.setLoginType(app, 1); AppConfig.setUserId(1); AppConfig.setToken("t1"); AppConfig.setLoginState(1)
        // Connects as user 1 before launch, so the app starts on user 1's session.
        SendBird.connect("1", null)
        main = StartApp.launch()
        // The picture and video test expects image/jpeg and video/mp4 for its .jpg and .mp4 files,
        // and those types come from these mappings.
        shadowOf(MimeTypeMap.getSingleton()).run { addExtensionMimeTypeMapping("jpg", "image/jpeg"); addExtensionMimeTypeMapping("mp4", "video/mp4") }
    }

    /**
     * Runs the tasks queued on the main looper, which is where SendBird callbacks and view updates
     * land.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Hands StartApp.waitFor the label, the idle step and the condition to poll.
     */
    private fun waitFor(what: String, done: () -> Boolean) = StartApp.waitFor(what, ::idle, done)

    /** [block] on user [id]'s own connection; then the app's user again. */
    private fun <T> asUser(id: String, block: () -> T): T {
        SendBird.connect(id, null)
        // finally reconnects "1" even when block throws, so a failed step still leaves the app on
        // its own user.
        try { return block() } finally { SendBird.connect("1", null) }
    }

    /** What user [id] receives from now on. */
    private fun inbox(id: String): MutableList<BaseMessage> = ArrayList<BaseMessage>().also { got ->
        asUser(id) { SendBird.addChannelHandler("inbox$id$tag", object : SendBird.ChannelHandler() {
            // Runs on user id's connection. The handler id includes id and tag, so handlers for
            // different users or tests don't replace each other; callers poll the list with
            // waitFor.
            override fun onMessageReceived(channel: BaseChannel, message: BaseMessage) { got.add(message) }
        }) }
    }

    private fun channel(owner: String, others: List<String>, name: String): GroupChannel {
        var made: GroupChannel? = null
        // false asks SendBird for a non-distinct channel, so every call creates a new channel even
        // for the same members.
        asUser(owner) { GroupChannel.createChannelWithUserIds(others, false, name, null, null, null) { c, _ -> made = c } }
        // made is set only in the creation callback, so this blocks until SendBird answers.
        waitFor("channel") { made != null }
        return made!!
    }

    /**
     * Sends the texts in order as user, without waiting for delivery; callers idle or waitFor
     * afterwards.
     */
    private fun say(user: String, channel: GroupChannel, vararg texts: String) = asUser(user) { texts.forEach { channel.sendUserMessage(it, null, null, null) } }

    /**
     * Item text as the list's items render it; the tests expect "name (unread)\nlast message".
     */
    private fun channelRows() = main.findViewById<ListView>(R.id.list_channels).adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }

    /** The message tab, then a tap on the channel [name]: the chat screen it opens. */
    private fun openFromTab(name: String): Activity {
        main.findViewById<View>(R.id.message).performClick()
        // Matched by prefix because the row text goes on with the unread count and last message.
        waitFor("channel row") { channelRows().any { it.startsWith(name) } }
        val list = main.findViewById<ListView>(R.id.list_channels)
        val i = channelRows().indexOfFirst { it.startsWith(name) }
        // A view from the adapter is passed so the list's item-click listener fires as a real tap
        // would.
        list.performItemClick(list.adapter.getView(i, null, list), i, 0)
        return follow()
    }

    /** The screen the app started next, as Android makes it. */
    private fun follow(): Activity {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so each call follows a new start.
        waitFor("screen started") { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        // setup runs create, start and resume with the same intent the app sent, so extras reach
        // the new screen.
        shown = Robolectric.buildActivity(Class.forName(intent!!.component!!.className).asSubclass(Activity::class.java), intent).setup()
        return shown.get()
    }

    /** The chat's rows as its adapter binds them. */
    private fun rows(chat: Activity): List<String> {
        val rv = chat.findViewById<RecyclerView>(R.id.recyclerView)
        @Suppress("UNCHECKED_CAST") val a = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until a.itemCount).map { i ->
            val text = a.createViewHolder(rv, 0).also { a.bindViewHolder(it, i) }.itemView.findViewById<TextView>(R.id.tv_content)
            // The tests read index 0 as the newest message, e.g. "m34" after 35 sends.
            if (text.visibility == View.VISIBLE) text.text.toString() else "file"
        }
    }

    /** Scrolled to the oldest message, a finger pulls the list down (dy > 0) or up. */
    private fun pull(chat: Activity, dy: Float) {
        // The oldest message is the last position, itemCount - 1; an empty list asks for -1.
        chat.findViewById<RecyclerView>(R.id.recyclerView).let { it.scrollToPosition((it.adapter?.itemCount ?: 0) - 1) }
        // Gives the scroll 100 ms of looper time to settle before the gesture.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        val layout = chat.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        val t = SystemClock.uptimeMillis()
        // Touch starts at y 500 and moves in two steps to 500 + dy, so 600 ends at 1100 (a pull
        // down) and -600 ends at -100 (a pull up); every event carries the same time t.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dy / 2, MotionEvent.ACTION_MOVE to dy, MotionEvent.ACTION_UP to dy)
                .forEach { (action, y) -> layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, 500f + y, 0)) }
        idle()
    }

    /** The file picker the chat started, if any. */
    private fun picker(chat: Activity): Intent? {
        // Drains the queue of started-for-result intents, skipping others such as a permission
        // request, and returns null once it is empty. Skipped entries are consumed.
        while (true) { val next = shadowOf(chat).nextStartedActivityForResult ?: return null
            if (next.intent.action == Intent.ACTION_GET_CONTENT) return next.intent }
    }

    private fun type(chat: Activity, text: String) {
        // Sets the text first, because the send button reads the field when clicked.
        chat.findViewById<TextView>(R.id.edit_message).text = text
        chat.findViewById<View>(R.id.send_message).performClick()
    }

    @Test
    fun messageTabListsChannelsAndAMessageShowsTheTipAndUpdatesIt() {
        val ch = channel(peer, listOf("1"), "Lena$tag")
        say(peer, ch, "hello"); idle()
        main.findViewById<View>(R.id.message).performClick()
        // Lists one unread message, "(1)", with its text.
        waitFor("listed") { channelRows().any { it == "Lena$tag (1)\nhello" } }
        val tip = main.findViewById<View>(R.id.tv_message_tip)
        assertEquals(View.GONE, tip.visibility)
        say(peer, ch, "are you there?")
        // A second message while the tab shows makes the tip appear, and the count rises to 2.
        waitFor("tip") { tip.visibility == View.VISIBLE }
        assertEquals("Lena$tag (2)\nare you there?", channelRows()[0])
        main.findViewById<View>(R.id.message).performClick()
        // Tapping the tab again hides the tip.
        assertEquals(View.GONE, tip.visibility)
    }

    @Test
    fun privateChatPagesSendsTextAndShowsReceivedLive() {
        val ch = channel(peer, listOf("1"), "Lena$tag")
        say(peer, ch, *Array(35) { "m$it" })
        // Registered before the chat opens, so the peer sees everything the chat sends.
        val got = inbox(peer)
        val chat = openFromTab("Lena$tag")
        assertTrue(chat is PrivateGroupChannelMessageActivity)
        assertEquals("Lena$tag", chat.findViewById<TextView>(R.id.title).text.toString())
        // 35 messages, of which the first page shows 30, newest first.
        waitFor("first page") { rows(chat).size == 30 }
        assertEquals("m34", rows(chat)[0])
        // Pulling down at the oldest row loads the remaining 5, giving m34 down to m0.
        pull(chat, 600f)
        waitFor("older page") { rows(chat).size == 35 }
        assertEquals((34 downTo 0).map { "m$it" }, rows(chat))
        type(chat, "hi Lena")
        waitFor("delivered") { got.any { (it as? UserMessage)?.message == "hi Lena" } }
        // A sent message clears the field and goes to the top.
        assertEquals("", chat.findViewById<TextView>(R.id.edit_message).text.toString())
        assertEquals("hi Lena", rows(chat)[0])
        say(peer, ch, "hi Mia")
        waitFor("live") { rows(chat)[0] == "hi Mia" }
        assertEquals(0, ch.unreadMessageCount)
        // No keyboard shows here: Back finishes at once.
        chat.onBackPressed()
        assertTrue(chat.isFinishing)
    }

    @Test
    fun privateChatSendsPickedPictureAndVideo() {
        channel(peer, listOf("1"), "Lena$tag")
        // The inbox is registered first because of the pair's order, before the chat opens.
        val (got, chat) = inbox(peer) to openFromTab("Lena$tag")
        // Granted up front, so the buttons open the picker without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        for ((button, name) in listOf(R.id.picture to "pic.jpg", R.id.video to "clip.mp4")) {
            // 2048 zero bytes, which the sizes asserted below must match.
            val file = File(app.cacheDir, name).apply { writeBytes(ByteArray(2048)) }
            chat.findViewById<View>(button).performClick()
            shadowOf(chat).receiveResult(picker(chat)!!, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            waitFor("$name delivered") { got.any { (it as? FileMessage)?.name == name } }
        }
        assertEquals(listOf("image/jpeg" to 2048, "video/mp4" to 2048), got.map { (it as FileMessage).let { m -> m.type to m.size } })
        // Both sent files show as hidden-text rows.
        assertEquals(listOf("file", "file"), rows(chat))
    }

    @Test
    fun groupChatPagesItsMessagesAndShowsNewOnesLive() {
        // With a third member the tab opens the group screen, as asserted below.
        val ch = channel(peer, listOf("1", "x$tag"), "Group$tag")
        say(peer, ch, *Array(35) { "g$it" })
        val chat = openFromTab("Group$tag")
        assertTrue(chat is PublicGroupChannelMessageActivity)
        waitFor("first page") { rows(chat).size == 30 }
        // Unlike the private chat, this screen loads its next page on a pull up.
        pull(chat, -600f)
        waitFor("next page") { rows(chat).size == 35 }
        assertEquals((34 downTo 0).map { "g$it" }, rows(chat))
        say("x$tag", ch, "new")
        waitFor("live") { rows(chat).size == 36 }
        assertEquals("new", rows(chat)[0])
        // Closed, the screen takes no more messages.
        chat.findViewById<View>(R.id.back).performClick()
        // shown is the controller that openFromTab's follow made, so this ends the very screen
        // under test.
        shown.pause().stop().destroy()
        say("x$tag", ch, "after"); idle()
        // Still 36 rows: "after" did not arrive on the destroyed screen.
        assertEquals(36, rows(chat).size)
    }

    @Test
    fun customerServiceAndRankingPodiumOpenTheirChannels() {
        // Listens as the service user before the help chat opens.
        val cs = inbox("CS_01")
        main.findViewById<View>(R.id.me).performClick(); idle()
        main.findViewById<View>(R.id.tv_account).performClick()
        follow().findViewById<View>(R.id.help).performClick()
        val chat = follow()
        assertEquals("Customer service", chat.findViewById<TextView>(R.id.title).text.toString())
        type(chat, "help $tag")
        waitFor("to service") { cs.any { (it as? UserMessage)?.message == "help $tag" } }

        // Today's charm ranking: Lena (2) first.
        listOf(2 to 30.0, 3 to 20.0, 4 to 10.0).forEach { (to, v) -> Backend.insert("giftRecords", "id", mutableMapOf("giftId" to 1,
                "count" to 1, "value" to v, "fromUserId" to 1, "toUserId" to to, "createTime" to System.currentTimeMillis())) }
        // The gift values are 30, 20 and 10 to users 2, 3 and 4, so user 2 should take the gold
        // place on today's ranking.
        val lena = inbox("2")
        main.findViewById<View>(R.id.tv_ranking).performClick()
        val ranking = follow()
        waitFor("podium") { ranking.findViewById<TextView>(R.id.tv_gold_rank_name).text == "Lena" }
        ranking.findViewById<View>(R.id.img_gold_rank_talk).performClick()
        val chat2 = follow()
        assertEquals("Lena", chat2.findViewById<TextView>(R.id.title).text.toString())
        type(chat2, "hi $tag")
        waitFor("to Lena") { lena.any { (it as? UserMessage)?.message == "hi $tag" } }
    }

    @Test
    fun chatRulesAndRefusals() {
        val ch = channel(peer, listOf("1"), "Lena$tag")
        val chat = openFromTab("Lena$tag") as PrivateGroupChannelMessageActivity
        type(chat, ""); idle()  // an empty text sends nothing
        assertEquals(0, rows(chat).size)
        // Without the permissions they are asked for; a refusal says so, a grant opens the picker.
        chat.findViewById<View>(R.id.picture).performClick()
        // Robolectric records the permission request as an activity started for result with this
        // request code.
        assertEquals(PermissionUtils.requestCode(), shadowOf(chat).nextStartedActivityForResult.requestCode)
        // -1 is PERMISSION_DENIED; 0, further down, is PERMISSION_GRANTED.
        chat.onRequestPermissionsResult(PermissionUtils.requestCode(), arrayOf(Manifest.permission.CAMERA), intArrayOf(-1))
        assertEquals(app.getString(R.string.not_get_perssion), ShadowToast.getTextOfLatestToast())
        // A refusal starts no picker.
        assertEquals(null, picker(chat))
        chat.onRequestPermissionsResult(PermissionUtils.requestCode(), arrayOf(Manifest.permission.CAMERA), intArrayOf(0))
        val pick = picker(chat)!!
        assertEquals("image/*", pick.type)
        // A file that is gone is refused by SendBird: the code and message show and the pending row goes.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(app.cacheDir, "gone.jpg"))))
        idle()
        // The toast joins SendBird's error code and message with a colon.
        assertEquals("800110:File not found.", ShadowToast.getTextOfLatestToast())
        assertEquals(0, rows(chat).size)
        // A user who left the channel can't send: the pending message goes.
        asUser("1") { ch.leave(null) }
        type(chat, "still here?"); idle()
        assertEquals(0, rows(chat).size)
        // A chat opened with no channel shows its title and does nothing else.
        EventBus.getDefault().removeAllStickyEvents()
        PrivateGroupChannelMessageActivity.start(main, "none")
        val empty = follow()
        type(empty, "lost"); idle()
        // The field keeps "lost" because nothing was sent.
        assertEquals(listOf("none", "lost"), listOf(R.id.title, R.id.edit_message).map { empty.findViewById<TextView>(it).text.toString() })
        // So does a group chat, pulled down.
        PublicGroupChannelMessageActivity.start(main, "none")
        val group = follow()
        pull(group, 600f)
        assertEquals("none", group.findViewById<TextView>(R.id.title).text.toString())
        // The pull loaded nothing on the group screen either.
        assertEquals(0, rows(group).size)
    }
}
