/*
 * Runs the "me" screens end to end under Robolectric: each test logs in through LoginActivity,
 * clicks real views, answers the activities and dialogs the app starts, and checks the outcome on
 * screen, in Backend rows, in AppConfig's profile and in the greenDAO login account. login keeps
 * the inserted users row in `me`, and later assertions read the server's view of the user from
 * that same map, as the checks after each save show. Every action is followed by running the main
 * looper, directly or through waitFor, before results are read. Activities started by the code
 * under test are built from the intent taken off the application, so their extras arrive as the
 * app sent them.
 */
package com.caldatia.funny.caldatia.module.me

import com.caldatia.funny.caldatia.StartApp
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.TextView
import com.caldatia.backend.Backend
import com.caldatia.backend.int
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.live.activity.VideoRecordActivity
import com.caldatia.funny.caldatia.module.login.activity.LoginActivity
import com.caldatia.funny.caldatia.module.main.activity.MainActivity
import com.caldatia.funny.caldatia.module.live.activity.UserPreviewActivity
import com.caldatia.funny.caldatia.module.me.activity.*
import com.caldatia.funny.caldatia.module.me.widgets.PickerView
import com.caldatia.funny.caldatia.module.sqlites.GreenDaoHelper
import com.caldatia.funny.caldatia.utils.DeviceUtils2
import com.caldatia.funny.caldatia.utils.FileUtils
import com.golive.goo.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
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
import java.io.File

/** The "me" screens as a user runs them: from the me tab, views clicked, results read on screen, in the backend and greenDAO. */
@RunWith(RobolectricTestRunner::class)
class MeJobsTest {
    /**
     * A getter, so each use asks RuntimeEnvironment for the current application instead of keeping
     * one fetched when the instance was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set only by login; a test that reads it without calling login first fails with
     * UninitializedPropertyAccessException.
     */
    private lateinit var me: MutableMap<String, Any?>

    /**
     * Before every test, StartApp.host() runs and the secure settings get a fixed ANDROID_ID, so
     * code that reads the device id sees the same value in every test.
     */
    @Before
    fun setUp() {
        StartApp.host()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
    }

    /**
     * Runs the main looper's tasks that are due now without moving the clock; delayed work needs
     * idleFor, as pullUp and the certification submit use.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Hands StartApp.waitFor the label, idle as the step that lets queued answers run, and the
     * condition that ends the wait.
     */
    private fun waitFor(what: String, done: () -> Boolean) = StartApp.waitFor(what, ::idle, done)

    /**
     * setup takes the activity through create, start, resume and visible; the default intent names
     * only the class, so pass the started intent whenever its extras matter.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(app, type)): T =
            Robolectric.buildActivity(type, intent).setup().get()

    /**
     * Gives the intent the app started for [type], running the looper through idle; callers either
     * build the activity from it or use it as a request to answer.
     */
    private fun started(type: Class<*>) = StartApp.started(type, ::idle)

    private fun <T : Activity> follow(type: Class<T>): T = open(type, started(type))
    /**
     * The click must reach a listener, since click asserts that performClick returned true, before
     * the started screen is opened.
     */
    private fun <T : Activity> Activity.go(id: Int, type: Class<T>): T { click(id); return follow(type) }
    private fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = assertTrue(findViewById<View>(id).performClick())
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
    /**
     * Only a dialog that is still showing counts; once it is dismissed this gives null, and press
     * or wheel then fail on the not-null assertion.
     */
    private fun dialog() = (ShadowDialog.getLatestDialog() as Dialog?)?.takeIf { it.isShowing }
    private fun press(id: Int) = assertTrue(dialog()!!.findViewById<View>(id).performClick())
    /**
     * Selects by index in the picker's own list, not by value; the test derives each index from
     * the value it expects to see saved.
     */
    private fun wheel(id: Int, index: Int) = dialog()!!.findViewById<PickerView>(id).setSelected(index)
    /**
     * Every child of [v] must be a TextView, or the cast throws.
     */
    private fun texts(v: ViewGroup) = (0 until v.childCount).map { (v.getChildAt(it) as TextView).text.toString() }
    /**
     * Writes a 4x4 ARGB PNG, creating missing parent folders first, and returns the file so it can
     * go straight into Uri.fromFile.
     */
    private fun png(file: File) = file.apply { parentFile!!.mkdirs(); outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }

    private fun Activity.rows(id: Int): List<View> = findViewById<RecyclerView>(id).rows()

    /** The rows of a list, all laid out (as scrolled to its end). */
    private fun RecyclerView.rows(): List<View> {
        // An exact 1000 by 100000 pixel size lets the list lay out all its rows at once;
        // childCount only counts rows that were laid out.
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 100000)
        return (0 until childCount).map { getChildAt(it) }
    }

    /** Pulls the list up past its end: the refresh layout asks for the next page. */
    private fun Activity.pullUp(list: Int, refresh: Int = R.id.smartRefreshLayout, from: Float = 900f, to: Float = 100f) {
        // A second of looper time first, so a refresh or load started by an earlier pull has ended
        // and the layout accepts a new drag.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // Lays the list out as if scrolled to its end before dragging, so the refresh layout
        // treats the drag as a pull past the last row.
        rows(list)
        val layout = findViewById<SmartRefreshLayout>(refresh)
        // DOWN at [from], MOVE halfway, UP at [to], all stamped with time 0 and sent to
        // onTouchEvent directly, skipping touch interception; the defaults drag 800 px upward, and
        // pullDown swaps them for an 800 px drag downward.
        listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to (from + to) / 2, MotionEvent.ACTION_UP to to)
                .forEach { (action, y) -> layout.onTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0)) }
    }

    /** Pulls the list down from its top: the refresh layout refreshes it. */
    private fun Activity.pullDown(list: Int) = pullUp(list, from = 100f, to = 900f)

    /** The intent [a] started for a result, answered as Android would with [code] and [data]. */
    private fun answer(a: Activity, code: Int = Activity.RESULT_OK, data: Intent? = null): Intent {
        // The system's permission prompts are passed over.
        val request = generateSequence { shadowOf(a).nextStartedActivityForResult }.first { it.requestCode > 3000 }
        // Delivers [code] and [data] to the activity's result handling for that request; the
        // request intent is returned so callers can check what the app asked for.
        shadowOf(a).receiveResult(request.intent, code, data)
        return request.intent
    }

    /** A user with a phone logs in on LoginActivity as a user does; returns MainActivity showing the "me" tab. */
    private fun login(): MainActivity {
        // The Backend assigns the userId, read back later as me["userId"]; the phone, area code
        // and password here are what signIn types.
        me = Backend.insert("users", "userId", mutableMapOf("phone" to "5550123", "areaCode" to "1", "password" to "secret12",
                "nickname" to "Kim", "avatar" to "k.png", "sex" to 1, "age" to 30, "isAnchor" to 0, "coins" to 70.0))
        // Country settings are saved before the login screen opens; their phone code "1" is the
        // same as the row's areaCode.
        DeviceUtils2.saveCountryId(app, 2); DeviceUtils2.saveCountryName(app, "United States"); DeviceUtils2.saveCountryPhoneCode(app, "1")
        return signIn()
    }

    /**
     * Kept apart from login so a later test can sign the same users row in a second time without
     * inserting another.
     */
    private fun signIn(): MainActivity {
        val la = open(LoginActivity::class.java)
        la.findViewById<TextView>(R.id.phone).text = "5550123"
        la.findViewById<TextView>(R.id.edit_password).text = "secret12"
        la.click(R.id.login)
        val main = follow(MainActivity::class.java)
        // The profile fetched after login has landed once AppConfig holds the inserted user's id;
        // only then is the me tab opened.
        waitFor("profile") { AppConfig.personCenter.getUserId() == me["userId"] }
        main.click(R.id.me)
        idle()
        return main
    }

    @Test
    fun settingsSecurityHelpAboutAndLogOut() {
        val main = login()
        assertEquals("Kim", main.text(R.id.tv_nickname))
        val set = main.go(R.id.tv_setting, SettingActivity::class.java)
        assertEquals("5550123", set.text(R.id.tv_account))
        assertEquals("5550123", set.go(R.id.ly_security, AccountSecurityActivity::class.java).text(R.id.tv_phone))
        assertEquals(6, set.go(R.id.ly_help, HelpActivity::class.java).findViewById<ExpandableListView>(R.id.expandableListView).expandableListAdapter.groupCount)
        assertEquals("1.0", set.go(R.id.ly_about, AboutActivity::class.java).text(R.id.tv_version))
        set.click(R.id.ly_quit)
        press(R.id.prompt_cancel)
        set.click(R.id.ly_quit)
        press(R.id.prompt_confirm)
        started(LoginActivity::class.java)
        assertTrue(set.isFinishing)
        // Logout clears the token on the server's row and on the device.
        assertNull(me["token"])
        assertEquals(-1, DeviceUtils2.getLoginState(app))
        assertEquals("", AppConfig.getToken())
        // A session the server no longer knows is refused: the screen stays with its message.
        val again = open(SettingActivity::class.java)
        again.click(R.id.ly_quit)
        press(R.id.prompt_confirm)
        waitFor("refusal") { toast() == again.getString(R.string.logout_fail) }
        assertFalse(again.isFinishing)
    }

    @Test
    fun personalDetailsEditsReachTheServerAndTheProfile() {
        val pd = login().go(R.id.tv_personal_details, PersonalDetailsActivity::class.java)
        assertEquals(listOf("Kim", "30"), listOf(pd.text(R.id.tv_username), pd.text(R.id.tv_age)))
        pd.click(R.id.ll_name)
        // The name dialog opens empty, so confirming it at once gives the till_null toast and
        // sends nothing.
        press(R.id.tv_confirm)
        assertEquals(pd.getString(R.string.till_null), toast())
        // The spaces around the name are trimmed before saving, as the wait on "Kimmy" shows.
        dialog()!!.findViewById<TextView>(R.id.edit_username).text = " Kimmy "
        press(R.id.tv_confirm)
        waitFor("name saved") { AppConfig.personCenter.nickname == "Kimmy" }
        assertEquals("Kimmy", me["nickname"])
        pd.click(R.id.ll_gender)
        press(R.id.tvAlbum)
        pd.click(R.id.ll_height)
        // The three wheels are hundreds, tens and units: indices 1, 7 and 5 give a height of 175.
        wheel(R.id.num_hundred, 1); wheel(R.id.num_ten, 7); wheel(R.id.num_single, 5)
        press(R.id.tv_confirm)
        pd.click(R.id.ll_weight)
        // Tens 6 and units 2 give a weight of 62.
        wheel(R.id.num_ten, 6); wheel(R.id.num_single, 2)
        press(R.id.tv_confirm)
        pd.click(R.id.ll_global)
        wheel(R.id.reason_picker, 2)
        press(R.id.tv_confirm)
        waitFor("all saved") { me["reason"] == "For one night" }
        // The server row holds these numbers as Double, so 2 is compared as 2.0.
        assertEquals(listOf(2.0, 175.0, 62.0), listOf(me["sex"], me["height"], me["weight"]))
        // Birthday: today is under 18 and only warned about; 1990 gives the age in years.
        pd.click(R.id.ll_age)
        // Confirming the date dialog as it opens submits today's date.
        press(R.id.date_confirm)
        assertEquals(pd.getString(R.string.confirm_that_you_are_already_18_years_old), dialog()!!.findViewById<TextView>(R.id.prompt_message).text)
        press(R.id.prompt_confirm)
        // Born 18 years ago tomorrow: still 17, so only warned about too.
        val tomorrow = java.util.Calendar.getInstance().apply { add(java.util.Calendar.DAY_OF_MONTH, 1) }
        pd.click(R.id.ll_age)
        // Year index 0 is 1960, so the index is the year minus 1960; the month index is
        // Calendar.MONTH, already zero based, and the day index is the day minus one.
        wheel(R.id.date_year, tomorrow.get(java.util.Calendar.YEAR) - 18 - 1960)
        wheel(R.id.date_month, tomorrow.get(java.util.Calendar.MONTH)); wheel(R.id.date_day, tomorrow.get(java.util.Calendar.DAY_OF_MONTH) - 1)
        press(R.id.date_confirm)
        assertEquals(pd.getString(R.string.confirm_that_you_are_already_18_years_old), dialog()!!.findViewById<TextView>(R.id.prompt_message).text)
        press(R.id.prompt_confirm)
        pd.click(R.id.ll_age)
        // Index 30 is 1990, so the saved age is the current year minus 1990.
        wheel(R.id.date_year, 30)
        press(R.id.date_confirm)
        val age = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1990
        waitFor("age saved") { me["age"] == age.toDouble() }
        // Avatar: picked in the gallery, cropped, uploaded.
        pd.click(R.id.ll_head)
        press(R.id.tvAlbum)
        // The gallery request is answered with the file Uri of a new PNG; the app then starts its
        // crop request.
        answer(pd, data = Intent().setData(Uri.fromFile(png(File(app.cacheDir, "pick.png")))))
        // The crop output file has to exist before the crop request is answered, because the crop
        // result is read from that file, not from returned data.
        png(FileUtils.getClipPictureFile(app))
        answer(pd)
        waitFor("avatar") { toast() == pd.getString(R.string.upload_success) }
        assertEquals(me["avatar"], AppConfig.personCenter.avatar)
        assertTrue(AppConfig.personCenter.avatar.startsWith("files/avatar_"))
        // A fresh screen reads back every value saved above, the sex shown as the female label.
        val again = open(PersonalDetailsActivity::class.java)
        assertEquals(listOf("Kimmy", "$age", "175", "62", "For one night"),
                listOf(R.id.tv_username, R.id.tv_age, R.id.tv_height, R.id.tv_weight, R.id.tv_reason).map { again.text(it) })
        assertEquals(again.getString(R.string.female), again.text(R.id.tv_sex))
    }

    /** Picks the rows named [names] in the SelectTypeActivity that [from] opened with [entry], saves with back; returns the result. */
    private fun choose(from: Activity, entry: Int, vararg names: String): SelectTypeActivity {
        // The list of four choices has to arrive from the server before any row can be clicked.
        val st = from.go(entry, SelectTypeActivity::class.java)
        waitFor("choices") { st.rows(R.id.recyclerView).size == 4 }
        // A click toggles a row, so each named row ends up selected.
        st.rows(R.id.recyclerView).filter { (it as TextView).text in names }.forEach { it.performClick() }
        // Back saves the choice and finishes the screen; its result is left for the caller to
        // deliver.
        st.click(R.id.img_back)
        assertTrue(st.isFinishing)
        return st
    }

    @Test
    fun interestsAndTypesChosenAreSavedAndKept() {
        val pd = login().go(R.id.tv_personal_details, PersonalDetailsActivity::class.java)
        val dao = GreenDaoHelper.getDaoSession().loginAccountDao
        for ((entry, tags, names) in listOf(Triple(R.id.ll_interest, R.id.interest_tag, arrayOf("Music", "Travel")),
                Triple(R.id.ll_your_type, R.id.type_tag, arrayOf("Funny")), Triple(R.id.ll_love, R.id.love_tag, arrayOf("Gentle", "Shy")))) {
            val st = choose(pd, entry, *names)
            // The picker's result is fed back by hand, since Robolectric does not deliver results
            // between activities.
            shadowOf(pd).receiveResult(st.intent, shadowOf(st).resultCode, shadowOf(st).resultIntent)
            assertEquals(names.toList(), texts(pd.findViewById(tags)))
        }
        // otherTypeList is the last of the three saved, so waiting on it covers all of them.
        waitFor("saved") { dao.loadAll().single().otherTypeList != null }
        val row = dao.loadAll().single()
        assertEquals(listOf("Music,Travel", "Funny", "Gentle,Shy"), listOf(row.hobbyList, row.myTypeList, row.otherTypeList))
        // The server keeps ids, not names: Music and Travel are "1,2", Funny is "2", Gentle and
        // Shy are "1,4".
        assertEquals(listOf("1,2", "2", "1,4"), listOf(me["hobbies"], me["myTypes"], me["otherTypes"]))
        // A second login keeps the one row of the user, tags and all.
        signIn()
        assertEquals("Gentle,Shy", dao.loadAll().single().otherTypeList)
        // Reopened, the screens show what was kept; an empty choice saves nothing and returns no result.
        val again = open(PersonalDetailsActivity::class.java)
        assertEquals(listOf("Gentle", "Shy"), texts(again.findViewById(R.id.love_tag)))
        val st = again.go(R.id.ll_interest, SelectTypeActivity::class.java)
        waitFor("choices") { st.rows(R.id.recyclerView).size == 4 }
        assertEquals(listOf(true, true, false, false), st.rows(R.id.recyclerView).map { it.isSelected })
        // Music and Travel were preselected, so clicking those two rows unselects them and leaves
        // an empty choice.
        st.rows(R.id.recyclerView).take(2).forEach { it.performClick() }
        st.click(R.id.img_back)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(st).resultCode)
        assertEquals("1,2", me["hobbies"])
    }

    @Test
    fun certificationUploadReviewRefusalAndPrices() {
        val main = login()
        val li = main.go(R.id.tv_live_info, LiveInfoActivity::class.java)
        // Submit stays disabled until both a video and a cover photo are present.
        assertFalse(li.findViewById<View>(R.id.btn_submit).isEnabled)
        li.click(R.id.img_upload_video)
        val record = started(VideoRecordActivity::class.java)
        val vr = open(VideoRecordActivity::class.java, record)
        // The recorded video file and the cropped head image are written before the record button
        // is pressed, so the result the recorder returns points at existing files.
        FileUtils.getRecordFile().writeText("video")
        png(File(FileUtils.cacheDir + "crop_head.jpg"))
        vr.click(R.id.camera_right)
        shadowOf(li).receiveResult(record, shadowOf(vr).resultCode, shadowOf(vr).resultIntent)
        assertTrue(li.shown(R.id.rl_video))
        li.click(R.id.img_upload_photo)
        press(R.id.tvAlbum)
        answer(li, data = Intent().setData(Uri.fromFile(png(File(app.cacheDir, "cover.png")))))
        png(FileUtils.getClipPictureFile(app))
        answer(li)
        assertTrue(li.shown(R.id.img_photo))
        // A photo taken next goes to the camera's own file, not over the picked one; a cloud image (no file path) is cropped from its Uri.
        li.click(R.id.img_photo)
        press(R.id.tvPhoto)
        // Taking a photo starts the camera with EXTRA_OUTPUT set to a file ending in
        // photoClip.jpg; cancelling it leaves the cropped cover in place.
        assertTrue(answer(li, Activity.RESULT_CANCELED).getParcelableExtra<Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!.path!!.endsWith("/photoClip.jpg"))
        li.click(R.id.img_photo)
        press(R.id.tvAlbum)
        val cloud = Uri.parse("content://com.example.cloud/images/7")
        answer(li, data = Intent().setData(cloud))
        // For a content Uri with no file path, the crop request carries that Uri as its data;
        // cancelling the crop keeps the earlier cover, so submit stays enabled.
        assertEquals(cloud, answer(li, Activity.RESULT_CANCELED).data)
        assertTrue(li.findViewById<View>(R.id.btn_submit).isEnabled)
        // Submitted (queued for uptime 500 ms): the video and the cropped cover (the picked original is gone) reach the server,
        // and the screen tells the review is under way.
        File(app.cacheDir, "cover.png").delete()
        li.click(R.id.btn_submit)
        // The submit runs as a task delayed until uptime 500 ms, which plain idle would not reach.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        val auth = follow(AuthenticationActivity::class.java)
        assertTrue(auth.shown(R.id.lyAuditing) && !auth.shown(R.id.lyUnqualified) && li.isFinishing)
        assertEquals(1, Backend.find("certifications", "userId", me["userId"] as Int)!!.int("status"))
        assertEquals(1, AppConfig.personCenter.getAnchorStatus())
        // Refused (the live button on status 3, see CallJobsTest): the refusal shows, and resubmitting opens the form again.
        AuthenticationActivity.start(main, false)
        val refused = follow(AuthenticationActivity::class.java)
        assertTrue(refused.shown(R.id.lyUnqualified) && !refused.shown(R.id.lyAuditing))
        refused.go(R.id.btnReSubmit, LiveInfoActivity::class.java)
        assertTrue(refused.isFinishing)
        // Chatting price: the server's price list; a user who is not an anchor sees the privileges undone.
        val price = main.go(R.id.tv_chatting_price, ChattingPriceActivity::class.java)
        // The audience price of 10 and the chat price of 60 come from the server's price list.
        waitFor("prices") { price.text(R.id.tv_audience) == "10" }
        assertEquals("60", price.text(R.id.tv_chat_price))
        assertTrue(price.shown(R.id.tv_undone_1))
    }

    @Test
    fun favouritesPagePlayAndRemove() {
        val main = login()
        val userId = me["userId"] as Int
        repeat(26) { Backend.insert("videos", "id", mutableMapOf("authorId" to 2, "title" to "Clip $it", "videoUrl" to "x$it.mp4", "vipType" to 2, "views" to 3)) }
        // Every video in the table is collected, not only the 26 just added, so 31 collections
        // exist: pages of 15, 15 and 1.
        Backend.table("videos").forEach { Backend.table("collections").add(mutableMapOf("userId" to userId, "videoId" to it["id"])) }
        val wh = main.go(R.id.tv_favourites, WatchHistoryActivity::class.java)
        waitFor("page 1") { wh.rows(R.id.rlvVideoHistory).size == 15 }
        wh.pullUp(R.id.rlvVideoHistory)
        waitFor("page 2") { wh.rows(R.id.rlvVideoHistory).size == 30 }
        wh.pullUp(R.id.rlvVideoHistory)
        waitFor("page 3") { wh.rows(R.id.rlvVideoHistory).size == 31 }
        val first = wh.rows(R.id.rlvVideoHistory)[0]
        // Newest first: the last video added, Clip 25, tops the list.
        assertEquals("Clip 25", first.findViewById<TextView>(R.id.tv_videoTitle).text)
        // A VIP video is refused; the next tap plays a free one and the preview's return counts the view.
        wh.rows(R.id.rlvVideoHistory).first { it.findViewById<TextView>(R.id.tv_videoTitle).text == "Ask me" }.performClick()
        waitFor("refused") { toast() == wh.getString(R.string.balance_is_insufficient_please_recharge_first) }
        first.performClick()
        val play = started(UserPreviewActivity::class.java)
        assertEquals("x25.mp4", play.getParcelableExtra<com.caldatia.funny.caldatia.module.main.bean.PlayVideoObject>("videoUrl")!!.videoUrl)
        // The preview's intent is returned as its result; the row's view count then goes from 3 to
        // 4.
        shadowOf(wh).receiveResult(play, Activity.RESULT_OK, Intent(play))
        assertEquals("4", wh.rows(R.id.rlvVideoHistory)[0].findViewById<TextView>(R.id.tv_see).text)
        wh.rows(R.id.rlvVideoHistory)[0].findViewById<View>(R.id.img_close).performClick()
        press(R.id.prompt_confirm)
        // Removing Clip 25 leaves 30 rows, the server's collections included.
        waitFor("removed") { wh.rows(R.id.rlvVideoHistory).size == 30 }
        assertEquals(30, Backend.table("collections").count { it.int("userId") == userId })
        assertEquals("Clip 24", wh.rows(R.id.rlvVideoHistory)[0].findViewById<TextView>(R.id.tv_videoTitle).text)
        // Two removals confirmed before either is answered: each takes its own row.
        wh.rows(R.id.rlvVideoHistory).take(2).forEach { it.findViewById<View>(R.id.img_close).performClick(); press(R.id.prompt_confirm) }
        // Clip 24 and Clip 23 go, leaving 28 rows with Clip 22 on top.
        waitFor("both removed") { wh.rows(R.id.rlvVideoHistory).size == 28 }
        assertEquals("Clip 22", wh.rows(R.id.rlvVideoHistory)[0].findViewById<TextView>(R.id.tv_videoTitle).text)
        // A refresh that finds none left leaves no old row on screen to tap.
        Backend.table("collections").removeAll { it.int("userId") == userId }
        wh.pullDown(R.id.rlvVideoHistory)
        // An empty refresh is answered with error 1001, shown as its toast.
        waitFor("refreshed") { toast() == com.caldatia.funny.caldatia.utils.ErrorMessageUtils.getErrorMessage(1001, app) }
        // Two seconds let the refresh finish and the list drop its rows; any row still on screen
        // would be tapped below.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        val list = wh.findViewById<RecyclerView>(R.id.rlvVideoHistory)
        (0 until list.childCount).map { list.getChildAt(it) }.forEach { it.performClick() }
        assertEquals(0, list.childCount)
    }

    /** My videos page on while pages come back full. */
    @Test
    fun myVideosPages() {
        val main = login()
        // 31 videos, createTime 0 to 30, so Mine 30 is the newest.
        repeat(31) { Backend.insert("videos", "id", mutableMapOf("authorId" to me["userId"], "title" to "Mine $it", "videoUrl" to "m$it.mp4", "createTime" to it)) }
        val mv = main.go(R.id.tv_my_videos, MyVideoActivity::class.java)
        // The add-video tile comes first.
        waitFor("page 1") { mv.rows(R.id.videoRecyclerView).size == 16 }
        mv.pullUp(R.id.videoRecyclerView, R.id.mSmartRefreshLayout)
        waitFor("page 2") { mv.rows(R.id.videoRecyclerView).size == 31 }
        mv.pullUp(R.id.videoRecyclerView, R.id.mSmartRefreshLayout)
        waitFor("page 3") { mv.rows(R.id.videoRecyclerView).size == 32 }
    }

    /** Gifts received: the me tab lists the gifts given to the signed-in user (no one else's), newest first. */
    @Test
    fun giftsReceivedFromTheMeTab() {
        val main = login()
        // Three records from user 4: a Rose x2 to the signed-in user at time 0, a gift to user 2
        // at time 1, and a Car x1 to the signed-in user at time 2, so two rows show, the Car
        // first.
        listOf(Triple(1, 2, me["userId"]), Triple(2, 1, 2), Triple(3, 1, me["userId"])).forEachIndexed { t, (gift, count, to) ->
            Backend.insert("giftRecords", "id", mutableMapOf("giftId" to gift, "count" to count, "fromUserId" to 4, "toUserId" to to, "createTime" to t))
        }
        main.click(R.id.tv_gifts_received)
        val list = dialog()!!.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("gifts") { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("Car x1", "Rose x2"), list.rows().map { "${it.findViewById<TextView>(R.id.tv_name).text} ${it.findViewById<TextView>(R.id.tv_count).text}" })
    }

    @Test
    fun blacklistPages() {
        val main = login()
        // 17 blocked users: one full page of 15, then 2, then a pull that brings nothing more.
        val users = (1..17).map { Backend.insert("users", "userId", mutableMapOf("nickname" to "B$it", "avatar" to "")) }
        users.forEach { Backend.table("blacks").add(mutableMapOf("anchorId" to me["userId"], "userId" to it["userId"])) }
        val bl = main.go(R.id.tv_blacklist, BlacklistActivity::class.java)
        waitFor("page 1") { bl.rows(R.id.recyclerView).size == 15 }
        assertEquals("B1", bl.rows(R.id.recyclerView)[0].findViewById<TextView>(R.id.tv_name).text)
        bl.pullUp(R.id.recyclerView)
        waitFor("page 2") { bl.rows(R.id.recyclerView).size == 17 }
        bl.pullUp(R.id.recyclerView)
        idle()
        // The third pull adds no rows: it stays at 17.
        assertEquals(17, bl.rows(R.id.recyclerView).size)
    }
}
