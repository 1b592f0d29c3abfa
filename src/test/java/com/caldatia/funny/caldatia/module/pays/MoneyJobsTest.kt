/*
 * Drives the coin, VIP, points and payout screens the way a user does under Robolectric, checking
 * results both on screen and in Backend's tables. Each test begins with fromMe, which inserts a
 * user row, logs in through LoginActivity, waits for the profile and taps one "me" entry. Later
 * screens are built with follow from the intent the previous screen started. Every click idles the
 * main looper so posted work runs, and waitFor polls until a screen or table condition holds. The
 * property me (and so myId) is set only by fromMe, and BillingService.paid is reset after each
 * test.
 */
package com.caldatia.funny.caldatia.module.pays

import com.caldatia.funny.caldatia.StartApp
import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldatia.backend.Backend
import com.caldatia.backend.int
import com.caldatia.backend.num
import com.caldatia.billing.BillingService
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.live.activity.UserPreviewActivity
import com.caldatia.funny.caldatia.module.login.activity.LoginActivity
import com.caldatia.funny.caldatia.module.login.activity.SelectorCountryActivity
import com.caldatia.funny.caldatia.module.main.activity.MainActivity
import com.caldatia.funny.caldatia.module.me.activity.*
import com.caldatia.funny.caldatia.utils.DeviceUtils2
import com.golive.goo.R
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The coin, VIP, points and payout jobs as a user runs them: from the "me" tab, by clicking, read on screen and in the backend. */
@RunWith(RobolectricTestRunner::class)
class MoneyJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The inserted user row; reading myId before fromMe has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var me: MutableMap<String, Any?>
    private val myId get() = me.int("userId")

    @Before
    fun setUp() {
        StartApp.host()
        // Pins ANDROID_ID to one fixed value, so any read of it gives the same device id in every
        // test.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
    }

    @After
    fun unpaid() { BillingService.paid = false }

    /**
     * Advances the main looper's clock by 600 ms, running every task posted or delayed within that
     * window; each click and scroll ends with this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /**
     * Hands idle to StartApp.waitFor as the step to repeat while done is still false.
     */
    private fun waitFor(what: String, done: () -> Boolean) = StartApp.waitFor(what, ::idle, done)

    /**
     * Robolectric records a started activity instead of launching it, so the next screen is built
     * here from the intent StartApp.started returns for type, then taken through setup().
     */
    private fun <T : Activity> follow(type: Class<T>): T = Robolectric.buildActivity(type, StartApp.started(type, ::idle)).setup().get()

    /**
     * Collects TextViews depth-first in child order; buttons and edit fields are TextView
     * subclasses, so they are included too.
     */
    private fun texts(v: View): List<TextView> = when (v) {
        is TextView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * isShown is false when the view or any of its ancestors is hidden, so text on screens or
     * panels that are not visible is left out.
     */
    private fun Activity.shown() = texts(window.decorView).filter { it.isShown }.map { it.text.toString() }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
    /**
     * performClick returns true only when a click listener ran, so a wrong or inert id fails here
     * rather than later in a wait.
     */
    private fun Activity.click(id: Int) { assertTrue(findViewById<View>(id).performClick()); idle() }
    /**
     * Gives 0 while no adapter is set, so a waitFor on row counts can poll before the list exists.
     */
    private fun Activity.rows(id: Int) = findViewById<RecyclerView>(id).adapter?.itemCount ?: 0
    /**
     * The latest toast's text, or null if no toast has been shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /** Clicks the shown text [label] in [root] (or the row holding it). */
    private fun tap(root: View, label: String) {
        // first throws NoSuchElementException if no shown text matches label exactly.
        var v: View = texts(root).first { it.text.toString() == label && it.isShown }
        // Climbs to the nearest ancestor with a click listener, usually the list row, because
        // labels inside rows often have no listener of their own.
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick(); idle()
    }

    /** Drags [id]'s refresh layout up past its threshold at the list's end: a load-more, as a finger starts it. */
    private fun Activity.pullUp(list: Int, id: Int) {
        // The list must sit at its last row for the refresh layout to treat an upward drag as a
        // load-more rather than a scroll.
        findViewById<RecyclerView>(list).scrollToPosition(rows(list) - 1); idle()
        val t = SystemClock.uptimeMillis()
        // One gesture with a shared down time: it touches at y 400, drags 20 px, then continues to
        // y 100, moving 300 px up in total, and lifts there.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to 380f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f))
            findViewById<View>(id).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, y, 0))
        idle()
    }

    /** A user with a phone logs in on LoginActivity; then taps the "me" tab entry [entry] and returns the screen it opens. */
    private fun <T : Activity> fromMe(entry: Int, type: Class<T>, vararg more: Pair<String, Any?>): T {
        // Extra fields in more come after the defaults, and a duplicate key keeps the later value,
        // so a test can override a default such as coins.
        me = Backend.insert("users", "userId", mutableMapOf("phone" to "5550123", "areaCode" to "1", "password" to "secret12",
                "nickname" to "Kim", "avatar" to "k.png", "sex" to 1, "age" to 30, "isAnchor" to 0, "coins" to 70.0, *more))
        // The saved phone code "1" joined to the typed phone gives "15550123", which is how the
        // login route finds this row. Country id 2 is also what a PayPal binding records.
        DeviceUtils2.saveCountryId(app, 2); DeviceUtils2.saveCountryName(app, "United States"); DeviceUtils2.saveCountryPhoneCode(app, "1")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        idle()
        login.type(R.id.phone, "5550123"); login.type(R.id.edit_password, "secret12")
        login.click(R.id.login)
        val main = follow(MainActivity::class.java)
        // The me tab must show this user's profile, and loading it takes posted work, so the wait
        // comes before the tab clicks.
        waitFor("profile") { AppConfig.personCenter.getUserId() == myId }
        main.click(R.id.me)
        main.click(entry)
        return follow(type)
    }

    /**
     * Reads the orders table at call time, so each assertion sees rows added since the previous
     * call.
     */
    private fun orders() = Backend.table("orders").filter { it.int("userId") == myId }

    @Test
    fun accountShowsCoinsGoodsAndPayWaysAndPaysThroughAnOrder() {
        val account = fromMe(R.id.tv_account, AccountActivity::class.java)
        // Both lists are filled by separate requests, so the wait holds until goods 60, 330 and
        // 700 and both pay ways are all on screen.
        waitFor("goods and pay ways") { account.shown().containsAll(listOf("60", "330", "700", "Google Pay", "Card")) }
        // Coins are shown as a Double, so the 70.0 inserted by fromMe reads "70.0".
        assertEquals("70.0", account.text(R.id.tv_coin_num))
        tap(account.findViewById(R.id.recyclerView), "330")
        tap(account.findViewById(R.id.payRecyclerView), "Card")
        // Paid first (its answer shows in the coins), so no unpaid answer still on its way meets a paid switch.
        BillingService.paid = true
        account.click(R.id.btn_confirm)
        // 70.0 plus the 330 coins bought gives 400.0.
        waitFor("coins") { account.text(R.id.tv_coin_num) == "400.0" }
        // The paid purchase still leaves its order at status 0: the test expects product 2 (the
        // 330 good) and pay way 2 (Card).
        assertEquals(listOf(2, 2, 0), orders().single().let { listOf(it.int("productId"), it.int("payType"), it.int("status")) })
        // The payment service answers unpaid: the order is made and the coins stay.
        BillingService.paid = false
        account.click(R.id.btn_confirm)
        waitFor("order") { orders().size == 2 }
        // A second idle lets any late coin update land before checking that the coins stay at
        // 400.0.
        idle()
        assertEquals("400.0", account.text(R.id.tv_coin_num))
    }

    @Test
    fun memberCentreBuysTheChosenVipGood() {
        val vip = fromMe(R.id.tv_member_centre, MemberCenterActivity::class.java)
        // 9.99 is the price shown before any good is picked, and 2 is the number of pay ways
        // expected in the list.
        waitFor("vip goods") { vip.text(R.id.tv_payNum) == "9.99" && vip.rows(R.id.payRecyclerView) == 2 }
        // A new account is not a member (status 1): the "not opened" texts above the goods.
        assertTrue(vip.shown().containsAll(listOf(vip.getString(R.string.none_day_left), vip.getString(R.string.not_open))))
        // Opens the goods list, which is hidden until this click.
        vip.click(R.id.ly_show)
        // The list sits in a ScrollView that Robolectric lays out again only on a later frame: lay it out now.
        vip.findViewById<View>(R.id.recyclerView_good).let { it.measure(0, 0); it.layout(0, 0, it.measuredWidth, it.measuredHeight) }
        tap(vip.findViewById(R.id.recyclerView_good), "VIP 3 months")
        // Choosing the three-month good replaces 9.99 with its own price.
        assertEquals("24.99", vip.text(R.id.tv_payNum))
        vip.click(R.id.tv_confirm)
        waitFor("order") { orders().size == 1 }
        assertEquals(listOf(2, 1), orders()[0].let { listOf(it.int("productId"), it.int("payType")) })
        // A delta of 0.0 requires an exact match, which holds because the price is copied from the
        // good rather than computed.
        assertEquals(24.99, orders()[0].num("price"), 0.0)
    }

    @Test
    fun rechargeHistoryPagesThroughThePaidOrders() {
        val account = fromMe(R.id.tv_account, AccountActivity::class.java)
        // 35 paid orders, then 5 the payment service left unpaid.
        repeat(40) { Backend.insert("orders", "id", mutableMapOf("userId" to myId, "productId" to 1, "payType" to 1, "price" to 0.99,
                "points" to it, "status" to (if (it < 35) 1 else 0), "createTime" to 1000L * it)) }
        // The 40 orders are inserted after the account screen has opened, so only the history
        // screen, opened next, sees them.
        account.click(R.id.tv_history)
        val history = follow(RechargeHistoryActivity::class.java)
        // Pages hold 15 rows and only paid orders are listed: 15 rows, then 30, then the last 5 of
        // the 35 paid orders.
        waitFor("page 1") { history.rows(R.id.recyclerView) == 15 }
        history.pullUp(R.id.recyclerView, R.id.smartRefreshLayout)
        waitFor("page 2") { history.rows(R.id.recyclerView) == 30 }
        history.pullUp(R.id.recyclerView, R.id.smartRefreshLayout)
        waitFor("page 3") { history.rows(R.id.recyclerView) == 35 }
        // Back on the account screen, the coins shown are the ones spent or won meanwhile.
        AppConfig.personCenter.coins = 40.0
        // Runs only onResume, with no pause or stop first, which is enough for a screen that
        // re-reads the coins when it resumes.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(account)
        assertEquals("40.0", account.text(R.id.tv_coin_num))
    }

    @Test
    fun pointsBindPaypalAndWithdraw() {
        val points = fromMe(R.id.tv_score_exchange, ScoreExchangeActivity::class.java,
                "score" to 1200.0, "liveScore" to 700.0, "videoScore" to 500.0)
        // Points are shown without decimals: 1200.0 is displayed as "1200", unlike the coins.
        waitFor("points") { points.text(R.id.tv_score) == "1200" }
        // Total is live plus video points, 700 + 500 = 1200, here equal to the score.
        assertEquals(listOf("1200", "700", "500"), listOf(R.id.tv_total, R.id.tv_live, R.id.tv_video).map { points.text(it) })
        // 5000 exceeds the 1200 points, so only a toast appears and no bind screen opens.
        tap(points.findViewById(R.id.recyclerView), "5000")
        assertEquals(points.getString(R.string.lack_of_integral), toast())
        tap(points.findViewById(R.id.recyclerView), "1000")
        val bind = follow(BindAccountActivity::class.java)
        waitFor("bind form") { bind.findViewById<View>(R.id.ly_bind).isShown }
        bind.click(R.id.btn_save)
        // This toast is a fixed literal, not a string resource, so it is compared with the literal
        // itself.
        assertEquals("不能为空", toast())
        bind.type(R.id.edt_msg, "kim@pay.example")
        // The Visa tab is chosen before the bind's answer comes: the card form stays, PayPal's tab shows the account.
        assertTrue(bind.findViewById<View>(R.id.btn_save).performClick())
        bind.click(R.id.tv_visa)
        waitFor("bound") { toast() == bind.getString(R.string.bind_success) }
        assertTrue(bind.findViewById<View>(R.id.ly_visa).isShown)
        bind.click(R.id.tv_paypal)
        assertTrue(bind.findViewById<View>(R.id.ly_withdraw).isShown)
        assertEquals("kim@pay.example", bind.text(R.id.tv_account_msg))
        // PayPal is stored as pay type 1, and the country id 2 is the app country saved in fromMe.
        assertEquals(listOf(1, 2), Backend.table("payAccounts").single { it.int("userId") == myId }.let { listOf(it.int("payType"), it.int("countryId")) })
        bind.click(R.id.btn_confirm)
        follow(WithdrawActivity::class.java)
        assertEquals(points.getString(R.string.credit_withdrawal_application_successful), toast())
        // The withdrawal took 1000 of the 1200 points, leaving 200; the fresh read of me shows the
        // deduction.
        assertEquals(200.0, me.num("score"), 0.0)
        assertEquals("kim@pay.example", Backend.table("withdrawals").single { it.int("userId") == myId }["account"])
    }

    @Test
    fun visaChecksTheCardAndTakesTheChosenCountry() {
        val points = fromMe(R.id.tv_score_exchange, ScoreExchangeActivity::class.java, "score" to 1200.0)
        // The two score-money options must be listed before "1000" can be tapped.
        waitFor("points") { points.rows(R.id.recyclerView) == 2 }
        tap(points.findViewById(R.id.recyclerView), "1000")
        val bind = follow(BindAccountActivity::class.java)
        bind.click(R.id.tv_visa)
        bind.click(R.id.btn_save)
        assertEquals(bind.getString(R.string.card_number_not_null), toast())
        // Both card numbers have 13 digits; the test expects the one starting with 5 to be refused
        // and the one starting with 4 to pass on to the country check.
        bind.type(R.id.edt_card, "5111111111111"); bind.type(R.id.edt_csc, "123")
        bind.click(R.id.btn_save)
        assertEquals(bind.getString(R.string.enter_the_card_not_correct_please_enter_again), toast())
        bind.type(R.id.edt_card, "4111111111111")
        bind.click(R.id.btn_save)
        assertEquals(bind.getString(R.string.please_select_visa_card_the_country), toast())
        bind.click(R.id.ly_country)
        val chooser = follow(SelectorCountryActivity::class.java)
        waitFor("countries") { "Thailand" in chooser.shown() }
        tap(chooser.window.decorView, "Thailand")
        // Robolectric does not deliver activity results, so the chooser's result code and intent
        // are handed to bind by hand.
        val result = shadowOf(chooser)
        shadowOf(bind).receiveResult(chooser.intent, result.resultCode, result.resultIntent)
        bind.click(R.id.btn_save)
        waitFor("bound") { bind.findViewById<View>(R.id.ly_withdraw).isShown }
        // Visa is stored as pay type 2, with country id 3 from the Thailand pick.
        assertEquals(listOf(2, 3), Backend.table("payAccounts").single { it.int("userId") == myId }.let { listOf(it.int("payType"), it.int("countryId")) })
        // The card's country is not the app's.
        assertEquals(2, DeviceUtils2.getCountryId(app))
        // With PayPal bound (and bound again) too, each tab shows its own account and withdraws to it.
        bind.click(R.id.tv_paypal)
        // Binding twice checks that a rebind replaces the shown PayPal account. tv_modify reopens
        // the form each time, and the Visa binding must survive both rebinds.
        for (mail in listOf("kim@pay.example", "lee@pay.example")) {
            bind.type(R.id.edt_msg, mail); bind.click(R.id.btn_save)
            waitFor(mail) { bind.text(R.id.tv_account_msg) == mail }
            bind.click(R.id.tv_modify)
        }
        bind.click(R.id.tv_visa)
        // The Visa tab still shows its card, not the PayPal mail bound after it.
        assertEquals("4111111111111", bind.text(R.id.tv_account_msg))
        bind.click(R.id.btn_confirm)
        waitFor("withdrawal") { Backend.table("withdrawals").any { it.int("userId") == myId } }
        assertEquals("4111111111111", Backend.table("withdrawals").single { it.int("userId") == myId }["account"])
    }

    @Test
    fun exchangeHistoryPagesAndOpensTheReviewAndRefusedPages() {
        val points = fromMe(R.id.tv_score_exchange, ScoreExchangeActivity::class.java)
        // Statuses cycle 1, 3, 2 through the 20 rows, so row 18 gets status 1 (awaiting review)
        // and row 19 gets status 3. "$it$" renders as, for example, "18$".
        repeat(20) { Backend.insert("withdrawals", "id", mutableMapOf("userId" to myId, "status" to listOf(1, 3, 2)[it % 3], "payType" to 1,
                "account" to "a", "amount" to "$it$", "createTime" to 1000L * it)) }
        points.click(R.id.tv_history)
        val history = follow(ExchangeHistoryActivity::class.java)
        // With 15 rows per page, the 20 withdrawals come as 15 rows, then all 20.
        waitFor("page 1") { history.rows(R.id.recyclerView) == 15 }
        history.pullUp(R.id.recyclerView, R.id.smartRefreshLayout)
        waitFor("page 2") { history.rows(R.id.recyclerView) == 20 }
        // The list is newest first, so rows 19 and 18 sit at the top and have scrolled out of view
        // after the load-more.
        history.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0); idle()
        tap(history.findViewById(R.id.recyclerView), "18$")
        // Status 1 opens the withdraw screen, titled with the withdraw string.
        assertEquals(history.getString(R.string.withdraw), follow(WithdrawActivity::class.java).text(R.id.tv_title))
        tap(history.findViewById(R.id.recyclerView), "19$")
        // Status 3 opens the refused page, titled with the history string.
        assertEquals(history.getString(R.string.history), follow(ExchangeHistoryRefuseActivity::class.java).text(R.id.tv_title))
    }
}
