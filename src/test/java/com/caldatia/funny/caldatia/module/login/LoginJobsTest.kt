/*
 * Runs the sign-in, registration, password-recovery and phone-binding screens under Robolectric as
 * a user would: typing into views, tapping them and following each started intent into a real
 * activity. Outcomes are checked in three places. The first is what the screen shows (text,
 * toasts, dialogs); the second is the backend's tables; the third is the greenDAO account store
 * with the values saved through DeviceUtils2 and AppConfig. The helpers keep the order a user
 * follows. A country is saved or chosen before the login screen loads its tiles. An SMS code is
 * sent before it is read back from the backend. A started intent is fetched before the screen it
 * names is opened.
 */
package com.caldatia.funny.caldatia.module.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.caldatia.backend.Backend
import com.caldatia.funny.caldatia.StartApp
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.live.activity.TermsActivity
import com.caldatia.funny.caldatia.module.login.activity.LoginActivity
import com.caldatia.funny.caldatia.module.login.activity.RegisterActivity
import com.caldatia.funny.caldatia.module.login.activity.SelectorCountryActivity
import com.caldatia.funny.caldatia.module.login.activity.SetPasswordActivity
import com.caldatia.funny.caldatia.module.main.activity.MainActivity
import com.caldatia.funny.caldatia.module.main.activity.RankingListActivity
import com.caldatia.funny.caldatia.module.me.activity.AccountSecurityActivity
import com.caldatia.funny.caldatia.module.me.activity.SettingActivity
import com.caldatia.funny.caldatia.module.sqlites.GreenDaoHelper
import com.caldatia.funny.caldatia.utils.DeviceUtils2
import com.golive.goo.R
import com.sendbird.android.SendBird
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

/** The login jobs as a user runs them: views clicked, results read on screen, in the backend and in greenDAO. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    /**
     * Getters, not stored values, so each access reads the application and DAO session current at
     * that moment.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val dao get() = GreenDaoHelper.getDaoSession().loginAccountDao

    @Before
    fun setUp() {
        StartApp.host()
        // The device's part: an Android id (the app's mac).
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * StartApp.waitFor with this class's looper drain as its step.
     */
    private fun waitFor(what: String, done: () -> Boolean) = StartApp.waitFor(what, ::idle, done)

    private fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(app, type)): T =
            Robolectric.buildActivity(type, intent).setup().get()

    /**
     * Waits for the next started intent for type, draining the looper, and returns it without
     * opening it.
     */
    private fun started(type: Class<*>) = StartApp.started(type, ::idle)

    /**
     * started() then open(): follows a navigation into the screen it starts.
     */
    private fun <T : Activity> follow(type: Class<T>): T = open(type, started(type))

    private fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
    /**
     * performClick returns false when no click listener is set, so the assert catches a tap on a
     * dead view.
     */
    private fun Activity.click(id: Int) = assertTrue(findViewById<View>(id).performClick())

    /** The rows of the screen's list (login-method tiles, countries) by their label. */
    private fun Activity.tiles(): Map<String, View> {
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        // Laid out by hand at 2000 by 2000 so the RecyclerView binds its rows.
        list.measure(0, 0); list.layout(0, 0, 2000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }
                .associateBy { ((it as? TextView) ?: it.findViewById(R.id.tv_name)).text.toString() }
    }

    /**
     * getValue throws if no row carries that label, failing the test at the tap.
     */
    private fun Activity.tile(name: String) = assertTrue(tiles().getValue(name).performClick())

    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
    /**
     * null when no dialog was shown or the latest one has closed, so polls can wait on it.
     */
    private fun dialogText(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            ?.findViewById<TextView>(R.id.prompt_message)?.text?.toString()

    /** The country a user chose earlier, as SelectorCountryActivity saves it. */
    private fun chosen(id: Int, name: String, areaCode: String) {
        DeviceUtils2.saveCountryId(app, id)
        DeviceUtils2.saveCountryName(app, name)
        DeviceUtils2.saveCountryPhoneCode(app, areaCode)
    }

    /** Picks [country] from the screen's country row, as the user does, and hands the pick back to the screen. */
    private fun Activity.choose(country: String) {
        click(R.id.ll_country)
        val pick = started(SelectorCountryActivity::class.java)
        val sca = open(SelectorCountryActivity::class.java, pick)
        // Waits until the picker lists its three countries.
        waitFor("countries") { sca.tiles().size == 3 }
        sca.tile(country)
        assertTrue(sca.isFinishing)
        // The picker's result code and intent are handed to this screen as onActivityResult would
        // receive them, so the screen takes the new country.
        shadowOf(this).receiveResult(pick, shadowOf(sca).resultCode, shadowOf(sca).resultIntent)
    }

    /**
     * Inserts a phone user keyed by userId and returns the row; tests later read userId and token
     * from this same map.
     */
    private fun user(phone: String, password: String, areaCode: String = "1") =
            Backend.insert("users", "userId", mutableMapOf("phone" to phone, "areaCode" to areaCode, "password" to password,
                    "nickname" to "Kim", "avatar" to "k.png", "sex" to 1, "age" to 30, "isAnchor" to 0, "coins" to 0.0))

    private fun loginScreen(): LoginActivity {
        // The country is saved first, because the screen reads it on opening and its tiles follow
        // it.
        chosen(2, "United States", "1")
        // Returned only once its tiles have loaded.
        return open(LoginActivity::class.java).also { la -> waitFor("tiles") { la.tiles().isNotEmpty() } }
    }

    private fun phoneLogin(la: Activity, phone: String, password: String) {
        la.type(R.id.phone, phone); la.type(R.id.edit_password, password); la.click(R.id.login)
    }

    /** Sends the SMS code to [phone] from a RegisterActivity and types the code the replacement sent. */
    private fun smsCode(ra: Activity, phone: String) {
        ra.type(R.id.phone, phone)
        ra.click(R.id.send_verification)
        waitFor("code sent") { toast() == ra.getString(R.string.send_success) }
        // The backend keeps the phone with the area code in front. For 5550130 under area code 1,
        // the row is found by 15550130, and the latest such row's code is typed.
        ra.type(R.id.edit_verification, Backend.table("smsCodes").last { it["phone"] == "1$phone" }["code"] as String)
    }

    @Test
    fun guestIsSentToLoginAndChoosesACountry() {
        val main = StartApp.launch()
        RankingListActivity.start(main)
        // The ranking screen in turn starts the login screen for the guest.
        follow(RankingListActivity::class.java)
        val la = follow(LoginActivity::class.java)
        // Before a country is chosen, the name is empty and no tiles show.
        assertEquals("", la.text(R.id.country_name))
        assertTrue(la.tiles().isEmpty())
        la.choose("United States")
        assertEquals("United States", la.text(R.id.country_name))
        assertEquals("+1", la.text(R.id.area_code))
        // choose() stored the picked row's country id, 2.
        assertEquals(2, AppConfig.countryId)
        waitFor("tiles") { la.tiles().isNotEmpty() }
        assertEquals(listOf("Fast login", "Facebook", "Twitter", "Kakao", "Snapchat"), la.tiles().keys.toList())
        // China has no sign-in ways of its own: Fast login alone.
        la.choose("China")
        waitFor("China's tiles") { la.tiles().keys.toList() == listOf("Fast login") }
    }

    @Test
    fun phoneLoginStoresTheAccountAndOpensMainWithTheProfile() {
        val kim = user("5550123", "secret12")
        val la = loginScreen()
        phoneLogin(la, "5550123", "secret12")
        // Main is only started, not opened, so the stored id, token and account can be checked
        // first.
        val main = started(MainActivity::class.java)
        assertEquals(kim["userId"], AppConfig.getUserId())
        assertEquals(kim["token"], AppConfig.getToken())
        // Login state 1 after a phone login; the fast-login test expects 2.
        assertEquals(1, DeviceUtils2.getLoginState(app))
        // The user's greenDAO row keeps the phone number as its accountToken.
        assertEquals("5550123", dao.loadAll().single { it.userId == kim["userId"] }.accountToken)
        open(MainActivity::class.java, main)
        // Opening main loads the profile; waitFor drains until AppConfig holds this user's
        // profile.
        waitFor("profile") { AppConfig.personCenter.getUserId() == kim["userId"] }
        assertEquals("Kim", AppConfig.personCenter.getNickname())
    }

    @Test
    fun phoneLoginEmptyFieldsAndRefusals() {
        user("5550124", "secret12")
        val la = loginScreen()
        // An empty password, then an empty phone: neither starts a screen nor shows a toast.
        phoneLogin(la, "5550124", "")
        phoneLogin(la, "", "secret12")
        idle()
        assertNull(shadowOf(app).nextStartedActivity)
        assertNull(toast())
        // A wrong password gives both a dialog and an error toast carrying code 2008.
        phoneLogin(la, "5550124", "wrong")
        waitFor("refusal") { dialogText() != null }
        assertEquals(la.getString(R.string.account_or_password_error), dialogText())
        assertEquals(la.getString(R.string.error_code_message, 2008), toast())
        assertNull(shadowOf(app).nextStartedActivity)
        // -1 shows no user id was stored.
        assertEquals(-1, AppConfig.getUserId())
    }

    @Test
    fun fastLoginMakesTheDeviceAccount() {
        val la = loginScreen()
        la.tile("Fast login")
        started(MainActivity::class.java)
        // The device account is the only users row with deviceMac set, and fast login created it.
        val device = Backend.table("users").single { it["deviceMac"] != null }
        assertEquals(device["userId"], AppConfig.getUserId())
        assertEquals(device["token"], AppConfig.getToken())
        assertEquals(2, DeviceUtils2.getLoginState(app))
        // single(): fast login leaves exactly one greenDAO account.
        assertEquals(device["userId"], dao.loadAll().single().userId)
    }

    @Test
    fun thirdPartyTilesEndInTheirStandInsAnswers() {
        val la = loginScreen()
        for (name in listOf("Facebook", "Twitter", "Snapchat")) {
            // Toasts are reset first, so waitFor sees this tile's toast and not the previous
            // one's.
            ShadowToast.reset()
            la.tile(name)
            waitFor(name) { toast() == la.getString(R.string.login_fail) }
        }
        // Kakao's tile only records the tap.
        ShadowToast.reset()
        la.tile("Kakao")
        idle()
        assertNull(toast())
        assertNull(shadowOf(app).nextStartedActivity)
        // A different country (id 3, area code 66) gives a login screen with a tile the US list
        // lacks.
        chosen(3, "Thailand", "66")
        val th = open(LoginActivity::class.java).also { waitFor("tiles") { it.tiles().isNotEmpty() } }
        th.tile("LINE")
        // That tile starts an activity for a result. The two answers fed back below are a result
        // with no data, read as a cancel, and one with an empty Intent, read as a failure.
        val line = shadowOf(th).nextStartedActivityForResult
        shadowOf(th).receiveResult(line.intent, Activity.RESULT_OK, null)
        assertEquals(th.getString(R.string.login_cancel), toast())
        shadowOf(th).receiveResult(line.intent, Activity.RESULT_OK, Intent())
        assertEquals(th.getString(R.string.login_fail), toast())
        assertEquals(-1, AppConfig.getUserId())
    }

    @Test
    fun registerWithPhoneAndSmsCodeThenLogIn() {
        val la = loginScreen()
        la.click(R.id.register)
        val ra = follow(RegisterActivity::class.java)
        smsCode(ra, "5550130")
        ra.type(R.id.edit_password, "secret12")
        // The terms link starts TermsActivity titled with the terms-of-service string.
        ra.click(R.id.term)
        assertEquals(ra.getString(R.string.title_terms_of_service), started(TermsActivity::class.java).getStringExtra("title"))
        ra.click(R.id.sign)
        started(MainActivity::class.java)
        val new = Backend.table("users").single { it["phone"] == "5550130" }
        assertEquals(new["userId"], AppConfig.getUserId())
        assertEquals(new["token"], AppConfig.getToken())
        // The new account is the only greenDAO row, stored with the phone as its account.
        assertEquals("5550130", dao.loadAll().single().account)
    }

    @Test
    fun registrationAndRecoveryChecksAndRefusals() {
        user("5550160", "secret12")
        // Under China's area code 86 the seven-digit number is refused before any code is sent.
        chosen(1, "China", "86")
        val ra = open(RegisterActivity::class.java)
        ra.type(R.id.phone, "5550161")
        ra.click(R.id.send_verification)
        assertEquals(ra.getString(R.string.please_input_the_correct_phone_number), toast())
        chosen(2, "United States", "1")
        val us = open(RegisterActivity::class.java)
        smsCode(us, "5550161")
        // The real code is overwritten with x, so sign is refused with code 2003.
        us.type(R.id.edit_verification, "x"); us.type(R.id.edit_password, "secret12")
        us.click(R.id.sign)
        waitFor("wrong code") { toast() == us.getString(R.string.error_code_message, 2003) }
        // isForgetPassword turns RegisterActivity into the recovery form.
        val forgot = open(RegisterActivity::class.java, Intent(app, RegisterActivity::class.java).putExtra("isForgetPassword", true))
        forgot.type(R.id.phone, "5550160"); forgot.type(R.id.edit_verification, "x")
        ShadowToast.reset()
        forgot.click(R.id.sign)
        // Done once a toast has shown and the progress dialog has closed.
        waitFor("wrong recovery code") { toast() != null && !ShadowDialog.getLatestDialog().isShowing }
        assertNull(shadowOf(app).nextStartedActivity)
        // No account was created for the number whose registration failed.
        assertTrue(Backend.table("users").none { it["phone"] == "5550161" })
    }

    @Test
    fun forgottenPasswordInTwoStepsThenLoginWithTheNewOne() {
        user("5550140", "oldpass1")
        val la = loginScreen()
        la.click(R.id.forget)
        val ra = follow(RegisterActivity::class.java)
        assertEquals(ra.getString(R.string.find_password), ra.text(R.id.title))
        smsCode(ra, "5550140")
        // With a valid code the recovery form moves on to SetPasswordActivity.
        ra.click(R.id.sign)
        val spa = follow(SetPasswordActivity::class.java)
        // Entries that differ are refused on the screen with a toast.
        spa.type(R.id.password, "newpass1"); spa.type(R.id.reInput, "newpass2")
        spa.click(R.id.confirm)
        assertEquals(spa.getString(R.string.entered_passwords_differ), toast())
        spa.type(R.id.reInput, "newpass1")
        spa.click(R.id.confirm)
        // Confirming returns to the login screen, where the new password is then used.
        val back = follow(LoginActivity::class.java)
        assertEquals(spa.getString(R.string.reset_success), toast())
        phoneLogin(back, "5550140", "newpass1")
        started(MainActivity::class.java)
    }

    @Test
    fun bindAPhoneToTheDeviceAccountFromTheSecurityScreen() {
        // Fast login first, so the account to bind is the device account.
        loginScreen().tile("Fast login")
        started(MainActivity::class.java)
        // The backend row itself, so later assertions see the phone the bind writes into it.
        val device = Backend.user(AppConfig.getUserId())
        open(SettingActivity::class.java).click(R.id.ly_security)
        val ra = follow(RegisterActivity::class.java)
        assertEquals(ra.getString(R.string.safe_guard), ra.text(R.id.title))
        smsCode(ra, "5550150")
        ra.type(R.id.edit_password, "secret12")
        ra.click(R.id.sign)
        // The bind starts AccountSecurityActivity with the new phone, and RegisterActivity then
        // finishes.
        assertEquals("5550150", started(AccountSecurityActivity::class.java).getStringExtra("phoneNumber"))
        waitFor("bound login") { ra.isFinishing }
        assertEquals("5550150", device["phone"])
        // AppConfig still holds the device account's token, and the bound phone is saved as the
        // account in DeviceUtils2.
        assertEquals(device["token"], AppConfig.getToken())
        assertEquals("5550150", DeviceUtils2.getAccount(app))
    }

    /** The bind screen's sign-in tiles follow the country chosen there: China has none. */
    @Test
    fun bindScreenTilesFollowTheChosenCountry() {
        loginScreen().tile("Fast login")
        started(MainActivity::class.java)
        open(SettingActivity::class.java).click(R.id.ly_security)
        val ra = follow(RegisterActivity::class.java)
        waitFor("tiles") { ra.tiles().isNotEmpty() }
        // The bind screen lists the third-party tiles without Fast login.
        assertEquals(listOf("Facebook", "Twitter", "Kakao", "Snapchat"), ra.tiles().keys.toList())
        ra.choose("China")
        assertEquals("+86", ra.text(R.id.area_code))
        waitFor("China's tiles") { ra.tiles().isEmpty() }
    }

    /** The manifest's launcher entry besides the app's own (SplashActivity), as a launcher starts it. */
    private fun chinaEntry(): Activity {
        // Launcher intents are limited to the app's package; queryIntentActivities lists every
        // launcher activity in the manifest.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val first = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className
        // single() requires exactly one launcher activity besides the default one.
        val entry = app.packageManager.queryIntentActivities(launch, 0).map { it.activityInfo.name }.single { it != first }
        // Opened with the launcher intent aimed at that class, as a launcher would start it.
        return open(Class.forName(entry).asSubclass(Activity::class.java), launch.setClassName(app, entry))
    }

    /** The seeded anchor Lena signs in from the China entry after changing her password; a wrong password is refused. */
    @Test
    fun chinaAnchorLoginAndPasswordChange() {
        // The backend row itself, so the password the change writes is visible in it.
        val anchor = Backend.user(2)
        val cal = chinaEntry()
        cal.click(R.id.forget)
        cal.type(R.id.phone, "13800000002")
        // Three refusals come in order. First a too-short new password, then new and confirm
        // entries that differ, then a wrong old password, which the backend refuses with code 2007
        // as the dialog closes.
        cal.type(R.id.edit_new_password, "short"); cal.type(R.id.edit_confirm_password, "short")
        cal.click(R.id.login)
        assertEquals(cal.getString(R.string.password_too_short_please_input_again), dialogText())
        cal.type(R.id.edit_new_password, "newpass12"); cal.type(R.id.edit_confirm_password, "newpass13")
        cal.click(R.id.login)
        assertEquals(cal.getString(R.string.password_not_fit), dialogText())
        cal.type(R.id.edit_confirm_password, "newpass12"); cal.type(R.id.edit_old_password, "wrong")
        cal.click(R.id.login)
        waitFor("refusal") { toast() == cal.getString(R.string.error_code_message, 2007) }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        cal.type(R.id.edit_old_password, "lena2024")
        cal.click(R.id.login)
        // The right old password signs in and starts main, which is then opened.
        open(MainActivity::class.java, started(MainActivity::class.java))
        assertEquals("newpass12", anchor["password"])
        assertEquals(2, AppConfig.getUserId())
        // Country id 1, the id chosen() uses for China.
        assertEquals(1, AppConfig.countryId)
        // Her profile loads and chat connects as her (not as an earlier test's user), though SplashActivity never ran.
        waitFor("profile and chat") { AppConfig.personCenter.getNickname() == "Lena" && SendBird.getCurrentUser()?.userId == "2" }
        // The next time, the phone is filled in from the cached account; a wrong password is refused.
        val again = chinaEntry()
        // A second entry screen fills the phone from the cached account.
        assertEquals("13800000002", again.text(R.id.phone))
        again.type(R.id.edit_password, "lena2024")
        again.click(R.id.login)
        // The old password is no longer accepted after the change.
        waitFor("refusal") { dialogText() == again.getString(R.string.account_or_password_error) }
    }
}
