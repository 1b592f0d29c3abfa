/*
 * Drives AccountApi and PayApi through their callback interface and checks both the order of
 * callbacks and the rows Backend holds afterwards. Each request gets a fresh Rec, and call()
 * drains the main looper until Rec has recorded its first outcome, so every assertion runs after
 * the answer has been delivered. Account state that later requests read, the user id and token,
 * lives in AppConfig, so tests set it before the calls that depend on it. Tests also read and edit
 * Backend.user and Backend.table directly, both to seed a case and to confirm its effect.
 */
package com.caldatia.funny.caldatia.module

import android.os.Looper
import com.caldatia.backend.Backend
import com.caldatia.backend.num
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.login.bean.LoginData
import com.caldatia.funny.caldatia.module.login.bean.LoginResponse
import com.caldatia.funny.caldatia.module.login.bean.LoginType
import com.caldatia.funny.caldatia.module.login.bean.RegisterResult
import com.caldatia.funny.caldatia.module.me.bean.ExchangeRecord
import com.caldatia.funny.caldatia.module.me.bean.PayAccount
import com.caldatia.funny.caldatia.module.me.bean.WatchHistoryObject
import com.caldatia.funny.caldatia.module.pays.bean.Goods
import com.caldatia.funny.caldatia.module.pays.bean.PayOrder
import com.caldatia.funny.caldatia.module.pays.bean.RechargeRecord
import com.caldatia.funny.caldatia.module.me.request.AccountApi
import com.caldatia.funny.caldatia.module.pays.payment.PayApi
import com.caldatia.funny.caldatia.module.sqlites.GreenDaoHelper
import com.caldatia.funny.caldatia.module.sqlites.beans.LoginAccount
import com.caldatia.funny.caldatia.module.sqlites.beans.LoginAccountDao
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Sign-in, "me" and pay requests as the screens make them, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class AccountApiTest {
    /** Records the callbacks in order and the data. */
    class Rec<T> : ResponseCallback<T> {
        /**
         * Outcome names in arrival order. call() stops waiting at the first entry, so a
         * one-element list only shows that no other outcome was delivered in the same looper pass.
         */
        val got = ArrayList<String>()
        var value: T? = null
        var message: String? = null
        /**
         * Set only by onStart. Two tests assert it to show that the start hook fires for a request
         * that reaches the server.
         */
        var started = false
        override fun onStart() { started = true }
        override fun onSuccess(dataResponse: T) { value = dataResponse; got += "success" }
        override fun onEmpty() { got += "empty" }
        override fun onFailure(message: String?) { this.message = message; got += "failure" }
        override fun onError(e: Throwable) { got += "error" }
    }

    /**
     * Callbacks posted to the main looper run only when the test idles it, so this alternates 5 ms
     * sleeps with idle() until an outcome arrives. It gives up after 10_000 ms and fails with "no
     * answer".
     */
    private fun <T> call(start: (Rec<T>) -> Unit): Rec<T> {
        val rec = Rec<T>()
        start(rec)
        val end = System.currentTimeMillis() + 10_000
        while (rec.got.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("no answer", rec.got.isNotEmpty())
        return rec
    }

    /**
     * Takes the newest code stored for the number. last{} throws NoSuchElementException if no code
     * was ever sent to it, and the cast fails if the stored code is not a String.
     */
    private fun lastCode(number: String) = Backend.table("smsCodes").last { it["phone"] == number }["code"] as String

    /**
     * sendSms receives the number with "1" prepended, while register receives "1" and the bare
     * number as separate arguments. lastCode therefore looks up the joined form, for example
     * "15550100".
     */
    private fun register(phone: String, password: String) {
        assertEquals(true, call<Boolean> { AccountApi.sendSms("1$phone", 1, it) }.value)
        val result = call<RegisterResult> {
            // The !! fails the test unless registration answered through onSuccess.
            AccountApi.register("1", phone, lastCode("1$phone"), "", password, password, 2, it) }.value!!
        assertEquals(phone, result.phone)
    }

    /**
     * Only phone and password vary here. The other positional arguments are fixed and match what
     * the other tests pass, apart from the third-party call.
     */
    private fun login(phone: String, password: String) = call<LoginData> {
        AccountApi.login(phone, "1", "", password, "", "mac", 1, 0, 1, 1, 1, 2, "", "", 1, -1, it) }

    @Before
    fun setUp() {
        // Runs before every test. payGoodsOrdersAndHistory stops Backend at its end to produce
        // transport errors.
        Backend.start()
    }

    @Test
    fun registerThenLoginStoresTheAccount() {
        register("5550100", "secret1")
        val answer = login("5550100", "secret1")
        // Online, the start hook fires as the request goes out.
        assertTrue(answer.started)
        val data = answer.value!!
        // What LoginActivity does with the answer.
        AppConfig.setUserId(data.userId)
        AppConfig.setToken(data.token!!)
        // The new row is passed a null id, so the DAO assigns one.
        val dao = GreenDaoHelper.getDaoSession().loginAccountDao
        dao.insert(LoginAccount(null, data.phone, data.accountToken, data.nickName, data.userSig, data.userId, data.token,
                data.avatar, data.sex, data.signature, null, null, null))
        // Picks the row whose id equals the row count. That is the newest row only while ids run
        // 1..n with no gaps, and unique() returning null makes !! fail.
        val last = dao.queryBuilder().where(LoginAccountDao.Properties.Id.eq(dao.queryBuilder().count())).unique()!!
        assertEquals("5550100", last.account)
        // The token kept in AppConfig must be the one Backend issued to that user at login.
        assertEquals(Backend.user(AppConfig.getUserId())["token"], AppConfig.getToken())
        // SelectTypeActivity keeps the user's hobbies in the same row.
        val mine = dao.queryBuilder().where(LoginAccountDao.Properties.UserId.eq(AppConfig.getUserId())).unique()!!
        mine.hobbyList = "Music"
        dao.update(mine)
        assertEquals("Music", dao.load(mine.id).hobbyList)
    }

    @Test
    fun refusalsReachOnFailureWithTheServersMessage() {
        register("5550101", "secret1")
        val wrong = login("5550101", "nope")
        // A wrong password gives exactly one callback, onFailure, and it carries the server's
        // message text.
        assertEquals(listOf("failure"), wrong.got)
        assertEquals("account or password error", wrong.message)
        assertTrue(ShadowToast.getTextOfLatestToast().isNotEmpty())
        // A login with a third-party id ("fb-1") and null phone and password is expected to be
        // refused with a message starting "third-party".
        val thirdParty = call<LoginData> { AccountApi.login(null, "1", "fb-1", null, "", "mac", 1, 0, 1, 1, 1, 2, "", "", 1, 1, it) }
        assertTrue(thirdParty.message!!.startsWith("third-party"))
        // A type-1 code request for the number registered above is refused.
        assertEquals(listOf("failure"), call<Boolean> { AccountApi.sendSms("15550101", 1, it) }.got)
        call<Boolean> { AccountApi.sendSms("15550102", 1, it) }
        // The code "x" was never issued for 5550102, so registration fails even though a code was
        // sent just before.
        assertEquals(listOf("failure"), call<RegisterResult> { AccountApi.register("1", "5550102", "x", "", "a", "a", 2, it) }.got)
        // Each send is a fresh code and only the latest one is accepted.
        call<Boolean> { AccountApi.sendSms("15550101", 2, it) }
        val first = lastCode("15550101")
        call<Boolean> { AccountApi.sendSms("15550101", 2, it) }
        // The stale-code check runs only when the two sends produced different codes. If they
        // matched, the first code could not be told apart from the latest.
        if (first != lastCode("15550101")) assertEquals(listOf("failure"), call<String> { AccountApi.verifyPhoneCode("15550101", "1", first, it) }.got)
        assertEquals("ok", call<String> { AccountApi.verifyPhoneCode("15550101", "1", lastCode("15550101"), it) }.value)
        // After the reset, only the new password logs in, shown by the single success.
        assertEquals("ok", call<String> { AccountApi.resetPassword("5550101", "1", "new1", "new1", "", it) }.value)
        assertEquals(listOf("success"), login("5550101", "new1").got)
    }

    @Test
    fun fastLoginKeepsOneAccountPerDevice() {
        val a = call<LoginResponse> { AccountApi.fastLogin(6, "dev-9", "google", 2, it) }.value!!
        val b = call<LoginResponse> { AccountApi.fastLogin(6, "dev-9", "google", 2, it) }.value!!
        // The same device id maps to the same user both times, yet each fast login hands out a new
        // token.
        assertEquals(a.userId, b.userId)
        assertNotEquals(a.token, b.token)
        assertEquals(2, call<List<LoginType>> { AccountApi.fetchLoginTypes(3, it) }.value!!.size)
        // When no login types exist for the argument, the callback is onEmpty rather than
        // onSuccess with an empty list.
        assertEquals(listOf("empty"), call<List<LoginType>> { AccountApi.fetchLoginTypes(1, it) }.got)
    }

    @Test
    fun meScreensProfilePayoutAndLogout() {
        // User 1 with token "t1" must already exist in Backend, since no registration precedes
        // these calls.
        AppConfig.setUserId(1)
        AppConfig.setToken("t1")
        val saved = call<Boolean> { AccountApi.updateProfile("Kim", 30, null, null, null, "Chat", it) }
        assertTrue(saved.started)
        assertEquals(true, saved.value)
        assertEquals("Kim", Backend.user(1)["nickname"])
        // Before any binding, getBindInfo reports onEmpty.
        assertEquals(listOf("empty"), call<PayAccount> { AccountApi.getBindInfo(1, it) }.got)
        assertEquals(true, call<Boolean> { AccountApi.bindAccount("me@pay.example", 1, 2, null, null, it) }.value)
        assertEquals("me@pay.example", call<PayAccount> { AccountApi.getBindInfo(1, it) }.value!!.account)
        // Withdraw refusals come back as onSuccess(false) after a toast.
        assertEquals(false, call<Boolean> { AccountApi.withdraw(1, "me@pay.example", "10$", it) }.value)
        // With 1200 score the "10$" withdrawal succeeds and leaves 200, so this option costs 1000
        // score (1200 - 1000 = 200).
        Backend.user(1)["score"] = 1200.0
        assertEquals(true, call<Boolean> { AccountApi.withdraw(1, "me@pay.example", "10$", it) }.value)
        assertEquals(200.0, Backend.user(1).num("score"), 0.0)
        // The record for the withdrawal just made is first in the list and has status 1.
        assertEquals(1, call<List<ExchangeRecord>> { AccountApi.getExchangeRecords(1, 15, it) }.value!![0].status)
        // No collections: this observer has no empty branch, so 1001 is a failure.
        assertEquals(listOf("failure"), call<List<WatchHistoryObject>> { AccountApi.getWatchHistory(1, 15, it) }.got)
        assertEquals(true, call<Boolean> { AccountApi.updateHobbies("1,2", it) }.value)
        assertEquals(false, call<Boolean> { AccountApi.updateTypes("9", 1, it) }.value)
        // The first logout succeeds and a second one answers false.
        assertEquals(true, call<Boolean> { AccountApi.logout(it) }.value)
        assertEquals(false, call<Boolean> { AccountApi.logout(it) }.value)
    }

    @Test
    fun payGoodsOrdersAndHistory() {
        AppConfig.setUserId(1)
        assertEquals(3, call<List<Goods>> { PayApi.getGoodsList(it) }.value!!.size)
        assertEquals(listOf("empty"), call<List<RechargeRecord>> { PayApi.getRechargeHistory(1, 15, it) }.got)
        // A new order starts with status 0, and it does not count as a recharge until its status
        // changes.
        val order = call<PayOrder> { PayApi.createOrder(2, 1, 1, it) }.value!!
        assertEquals(0, order.status)
        // An unknown first argument (99) makes createOrder fail.
        assertEquals(listOf("failure"), call<PayOrder> { PayApi.createOrder(99, 1, 1, it) }.got)
        // The unpaid order is no recharge; once paid it is.
        assertEquals(listOf("empty"), call<List<RechargeRecord>> { PayApi.getRechargeHistory(1, 15, it) }.got)
        // single() also asserts that only the one order above exists. Setting its status to 1 is
        // what makes it appear in the recharge history.
        Backend.table("orders").single()["status"] = 1
        assertEquals(order.orderId, call<List<RechargeRecord>> { PayApi.getRechargeHistory(1, 15, it) }.value!![0].orderId)
        // With user id -1, order creation is refused.
        AppConfig.setUserId(-1)
        assertEquals(listOf("failure"), call<PayOrder> { PayApi.createOrder(2, 1, 1, it) }.got)
        // A request that gets no answer reaches onError, with no toast of its own.
        Backend.stop()
        assertEquals(listOf("error"), call<List<Goods>> { PayApi.getGoodsList(it) }.got)
        assertEquals(listOf("error"), call<List<LoginType>> { AccountApi.fetchLoginTypes(2, it) }.got)
    }
}
