/*
 * Lets the user bind a PayPal account or a Visa card and then request a withdrawal of an exchanged
 * score amount to it. On start it reads the amount from the launching intent and fetches the
 * existing binding. refreshPanel then picks between two layouts: a bind form when the current tab
 * has no stored account, or a withdraw panel showing that account. Tab clicks set payType and
 * paypalSelected together, and these steer which form is validated, which stored account is shown
 * and which panel a refresh picks. Saving calls AccountApi.bindAccount and redraws on success;
 * confirming calls AccountApi.withdraw with selectedAccount and moves on to WithdrawActivity.
 */
package com.caldatia.funny.caldatia.module.me.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.golive.goo.R
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.login.activity.SelectorCountryActivity
import com.caldatia.funny.caldatia.module.login.bean.CountryObject
import com.caldatia.funny.caldatia.module.me.request.AccountApi
import com.caldatia.funny.caldatia.module.me.bean.PayAccount
import com.caldatia.funny.caldatia.module.me.bean.ScoreMoney
import com.caldatia.funny.caldatia.module.me.dialog.CustomDatePicker
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.AppUtils
import com.caldatia.funny.caldatia.utils.DateUtils
import com.caldatia.funny.caldatia.utils.DensityUtils
import com.caldatia.funny.caldatia.utils.DeviceUtils2
import com.caldatia.funny.caldatia.utils.DialogUtils
import com.caldatia.funny.caldatia.utils.ToastUtils
import java.util.Calendar

class BindAccountActivity : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_acount)
        // initViews finds the views and setListeners attaches listeners to them, so it must
        // come second or the lateinit views throw.
        initViews()
        setListeners()
        // scoreMoney has to be set before any panel is drawn, because updateAccountView and the
        // confirm button read it; the first draw happens only when the loadBindData request below
        // returns.
        readScoreMoney()
        // loadBindData passes this value to getBindInfo, and the first refreshPanel then shows the
        // PayPal side, matching paypalSelected, which starts true.
        payType = 1
        loadBindData()
    }

    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            SelectorCountryActivity.requestCode -> if (resultCode == Activity.RESULT_OK && data != null) {
                // If the result carries no CountryObject, countryId goes back to -1, so a later
                // Visa save stops at the country check. Other request codes are ignored.
                countryId = data.getParcelableExtra<CountryObject>("countryId")?.countryId ?: -1
            }
        }
    }

    private fun readScoreMoney() {
        scoreMoney = intent.getParcelableExtra("exchangeScore")
        // Shows the score from the intent; the amount field is what the panel and the withdrawal
        // use.
        ToastUtils.showToast("${scoreMoney.score}")
    }

    override fun initViews() {
        super.initViews()
        backImage = findViewById(R.id.img_back)
        paypalText = findViewById(R.id.tv_paypal)
        visaText = findViewById(R.id.tv_visa)
        paypalLayout = findViewById(R.id.ly_paypal)
        msgEdit = findViewById(R.id.edt_msg)
        saveButton = findViewById(R.id.btn_save)
        visaLayout = findViewById(R.id.ly_visa)

        countryLayout = findViewById(R.id.ly_country)
        dateLayout = findViewById(R.id.ly_date)
        dateText = findViewById(R.id.tv_date)
        cardEdit = findViewById(R.id.edt_card)
        cscEdit = findViewById(R.id.edt_csc)

        bindLayout = findViewById(R.id.ly_bind)
        withdrawLayout = findViewById(R.id.ly_withdraw)
        payTypeImage = findViewById(R.id.img_pay_type)
        accountTypeText = findViewById(R.id.tv_account_type)
        accountMsgText = findViewById(R.id.tv_account_msg)
        modifyText = findViewById(R.id.tv_modify)
        moneyIconText = findViewById(R.id.money_icon)
        confirmButton = findViewById(R.id.btn_confirm)
        cancelText = findViewById(R.id.tv_cancel)
        cashRmbText = findViewById(R.id.tv_cash_rmb)
        dividerView = findViewById(R.id.view)
        setHeightToStatusBar(dividerView)
        // Placeholder text only; expiry stays null until the picker's handler sets it.
        dateText.text = "MM/yyyy"
        initDatePicker()
    }

    override fun setListeners() {
        super.setListeners()
        backImage.setOnClickListener(this)
        paypalText.setOnClickListener(this)
        visaText.setOnClickListener(this)
        saveButton.setOnClickListener(this)

        countryLayout.setOnClickListener(this)
        dateLayout.setOnClickListener(this)
        modifyText.setOnClickListener(this)
        confirmButton.setOnClickListener(this)
        cancelText.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> finish()
            R.id.tv_paypal -> {
                // Tab clicks are the only place paypalSelected and payType change after start-up.
                // The save and form code read paypalSelected while the panels read payType, so
                // both must change together here.
                paypalSelected = true
                paypalText.setBackgroundResource(R.drawable.background_blue_square_solid)
                visaText.setBackgroundResource(R.drawable.background_square_blue_stroke)
                payType = 1
                showPaypalPanel()
            }
            R.id.tv_visa -> {
                paypalSelected = false
                visaText.setBackgroundResource(R.drawable.background_blue_square_solid)
                paypalText.setBackgroundResource(R.drawable.background_square_blue_stroke)
                payType = 2
                showVisaPanel()
            }

            R.id.ly_country -> SelectorCountryActivity.start(this, false)

            // initialDate is computed once when the activity is built, so the picker always opens
            // at that time, not at the last picked date.
            R.id.ly_date -> datePicker.show(initialDate)

            R.id.btn_save -> {
                if (paypalSelected) {
                    val account = msgEdit.text.toString().trim()
                    if (account.length <= 0) {
                        ToastUtils.showToast("不能为空")
                        return
                    }
                    // PayPal takes its country from DeviceUtils2 rather than the countryId chosen
                    // through ly_country, and sends null for expiry and CSC.
                    submitBinding(account, payType, DeviceUtils2.getCountryId(this), null, null)
                } else {
                    val account = cardEdit.text.toString().trim()
                    val csc = cscEdit.text.toString().trim()
                    if (account.length <= 0 || csc.length <= 0) {
                        ToastUtils.showToast(getString(R.string.card_number_not_null))
                        return
                    }

                    // Visa card numbers: a leading 4 followed by 12 or 15 more digits
                    if (!AppUtils.matches(account, "^(4\\d{12}(?:\\d{3})?)$")) {
                        ToastUtils.showToast(getString(R.string.enter_the_card_not_correct_please_enter_again))
                        return
                    }

                    // -1 is the value countryId holds until a country comes back from
                    // SelectorCountryActivity.
                    if(countryId == -1) {
                        ToastUtils.showToast(getString(R.string.please_select_visa_card_the_country))
                        return
                    }
                    // expiry is sent as is, so it is still null if no date was picked.
                    submitBinding(account, payType, countryId, expiry, csc)
                }
            }

            R.id.tv_modify -> showBindForm()

            R.id.btn_confirm -> {
                // With no account shown yet, the tap does nothing and gives no message.
                val account = selectedAccount ?: return
                val dialog = DialogUtils.createLoadingDialog(this@BindAccountActivity, getString(R.string.loading), false)
                dialog.show()
                // The amount and currency symbol are joined with no separator; an amount of 10 and
                // a symbol of "$" give "10$".
                AccountApi.withdraw(payType, account, "${scoreMoney.amount}${DeviceUtils2.getCurrencySymbol(this)}", object : ResponseCallback<Boolean> {
                    override fun onSuccess(data: Boolean) {
                        dialog.dismiss()
                        // A false result closes the dialog and leaves the user on this screen with
                        // no message.
                        if (data) {
                            ToastUtils.showToast(getString(R.string.credit_withdrawal_application_successful))
                            startActivity(Intent(this@BindAccountActivity, WithdrawActivity::class.java))
                            finish()
                        }
                    }

                    override fun onFailure(msg: String?) {
                        super.onFailure(msg)
                        dialog.dismiss()
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                        dialog.dismiss()
                        ToastUtils.showToast(getString(R.string.network_or_service_error))
                    }
                })
            }

            R.id.tv_cancel -> showBindForm()
        }
    }

    /**
     * Which form appears follows paypalSelected. Each form clears the other form's inputs, so
     * returning here after a tab switch starts that form afresh.
     */
    private fun showBindForm() {
        withdrawLayout.visibility = View.GONE
        bindLayout.visibility = View.VISIBLE
        if (paypalSelected) {
            showPaypalForm()
        } else {
            showVisaForm()
        }
    }


    /**
     * expireTime carries the card expiry and, like csc, is null for PayPal.
     */
    private fun submitBinding(account: String, payType: Int, countryId: Int, expireTime: String?, csc: String?) {
        // Inside this callback payType means the parameter, which shadows the field of the same
        // name. refreshPanel, though, reads the field.
        AccountApi.bindAccount(account, payType, countryId, expireTime, csc, object : ResponseCallback<Boolean> {
            override fun onSuccess(data: Boolean) {
                if (data) {
                    if (payType == 1) {
                        // Each successful bind makes a new local record, so a rebind replaces the
                        // account shown.
                        paypalAccount = PayAccount()
                        paypalAccount!!.account = account
                        paypalAccount!!.payType = payType
                        paypalAccount!!.countryId = countryId
                    } else {
                        visaAccount = PayAccount()
                        visaAccount!!.account = account
                        visaAccount!!.payType = payType
                        visaAccount!!.countryId = countryId
                        visaAccount!!.expiry = expireTime
                        visaAccount!!.csc = csc
                    }
                    ToastUtils.showToast(getString(R.string.bind_success))
                    // Shows the panel of the tab chosen now, which may not be the one bound if the
                    // user switched tabs meanwhile. On the bound tab it makes the new account the
                    // one withdrawn to.
                    refreshPanel()
                }
            }

            override fun onFailure(msg: String?) {
                super.onFailure(msg)
                // A false result in onSuccess shows nothing; only onFailure and onError give a
                // message.
                ToastUtils.showToast(getString(R.string.bind_failed_please_try_again_later))
            }

            override fun onError(t: Throwable) {
                super.onError(t)
                ToastUtils.showToast(getString(R.string.network_or_service_error))
            }
        })
    }

    /**
     * A null paypalAccount sends the user to the bind form; otherwise they see the withdraw panel
     * for the stored account.
     */
    private fun showPaypalPanel() {
        if (paypalAccount == null) {
            showPaypalForm()
            withdrawLayout.visibility = View.GONE
            bindLayout.visibility = View.VISIBLE
        } else {
            withdrawLayout.visibility = View.VISIBLE
            bindLayout.visibility = View.GONE
            updateAccountView()
        }
    }

    private fun showVisaPanel() {
        if (visaAccount == null) {
            showVisaForm()
            withdrawLayout.visibility = View.GONE
            bindLayout.visibility = View.VISIBLE
        } else {
            withdrawLayout.visibility = View.VISIBLE
            bindLayout.visibility = View.GONE
            updateAccountView()
        }
    }

    /**
     * The !! relies on the caller having just checked the account for the current payType.
     * refreshPanel and the tab clicks route 1 to the PayPal panel and 2 to the Visa panel, so the
     * account checked is the one read here.
     */
    private fun updateAccountView() {
        // The visibility is set again so this method leaves the withdraw panel showing even if
        // called on its own.
        bindLayout.visibility = View.GONE
        withdrawLayout.visibility = View.VISIBLE

        if (payType == 1) {
            payTypeImage.setImageResource(R.drawable.icon_paypal_blue)
            accountTypeText.text = getString(R.string.paypal_account)
            accountMsgText.text = paypalAccount!!.account
        } else {
            payTypeImage.setImageResource(R.drawable.icon_visa)
            accountTypeText.text = getString(R.string.card_number)
            accountMsgText.text = visaAccount!!.account
        }
        // The withdrawal goes to the account shown.
        selectedAccount = accountMsgText.text.toString()
        moneyIconText.text = DeviceUtils2.getCurrencySymbol(this)
        // Only the number is shown here; the currency symbol goes in moneyIconText.
        cashRmbText.text = "${scoreMoney.amount}"
    }

    private fun showVisaForm() {
        visaLayout.visibility = View.VISIBLE
        paypalLayout.visibility = View.GONE
        // Clears the PayPal account field when the Visa form is shown.
        msgEdit.setText("")
    }

    private fun showPaypalForm() {
        paypalLayout.visibility = View.VISIBLE
        visaLayout.visibility = View.GONE
        // Clears card number and CSC but not expiry or countryId, so a picked date and country
        // survive a switch to PayPal and back.
        cardEdit.setText("")
        cscEdit.setText("")
    }

    private fun refreshPanel() {
        // Any payType other than 2 falls through to PayPal.
        if (payType == 2) {
            showVisaPanel()
        } else {
            showPaypalPanel()
        }
    }

    private fun loadBindData() {
        // All four callbacks end in refreshPanel, so a panel is drawn however the request ends.
        // Until then, the layouts keep the visibility set in the layout file.
        AccountApi.getBindInfo(payType, object : ResponseCallback<PayAccount> {
            override fun onSuccess(account: PayAccount) {
                // This is replaced by updateAccountView whenever a withdraw panel is drawn.
                selectedAccount = account.account
                // The account is filed by its own payType. A Visa result while payType is 1 leaves
                // the first view on the PayPal bind form, and the card appears when the Visa tab
                // is chosen.
                if (account.payType == 1) {
                    paypalAccount = account
                } else {
                    visaAccount = account
                }
                refreshPanel()
            }

            override fun onFailure(msg: String?) {
                refreshPanel()
            }

            override fun onError(t: Throwable) {
                ToastUtils.showToast(getString(R.string.network_or_service_error))
                refreshPanel()
            }

            // Nothing bound yet: the panel shows the bind form.
            override fun onEmpty() {
                refreshPanel()
            }
        })
    }

    private fun initDatePicker() {
        val calendar = Calendar.getInstance()
        val beginTime = DateUtils.formatDate(calendar.time)

        // The range ends on the last day of the year fifteen years after the current one, and it
        // begins at the current time.
        val endTime = "${calendar.get(Calendar.YEAR) + 15}-12-31 00:00"
        var screenWidth = DensityUtils.getScreenWidth(this)
        val resultHandler = object : CustomDatePicker.ResultHandler {
            override fun handle(time: String) {
                // The picker's string is parsed and reformatted; the result is both shown and kept
                // for the Visa bind request.
                expiry = DateUtils.formatDateString(DateUtils.parseDate(time))
                dateText.text = expiry
            }
        }

        datePicker = CustomDatePicker(this@BindAccountActivity, screenWidth, resultHandler, beginTime, endTime, "")
        datePicker.setCanShowAnim(false)
        datePicker.setScrollLoop(false)
        datePicker.setCanShowPreciseTime(false)
    }


    private lateinit var backImage: ImageView

    private lateinit var paypalText: TextView

    private lateinit var visaText: TextView

    private lateinit var bindLayout: LinearLayout

    private lateinit var withdrawLayout: LinearLayout

    private lateinit var payTypeImage: ImageView

    private lateinit var accountTypeText: TextView

    private lateinit var accountMsgText: TextView

    private lateinit var modifyText: TextView

    private lateinit var moneyIconText: TextView

    private lateinit var confirmButton: Button

    private lateinit var cancelText: TextView

    private lateinit var paypalLayout: LinearLayout


    private lateinit var msgEdit: EditText


    private lateinit var visaLayout: LinearLayout


    private lateinit var cashRmbText: TextView


    /**
     * Read from the "exchangeScore" extra in onCreate; its amount is shown on the withdraw panel
     * and sent with the withdrawal.
     */
    private lateinit var scoreMoney: ScoreMoney


    private lateinit var countryLayout: LinearLayout

    private lateinit var dateLayout: LinearLayout

    private lateinit var dateText: TextView

    private lateinit var datePicker: CustomDatePicker

    private lateinit var cardEdit: EditText


    private lateinit var cscEdit: EditText


    private lateinit var saveButton: Button

    private lateinit var dividerView: View
    /**
     * Each of these two stays null until it is loaded or bound. A null account makes its tab show
     * the bind form instead of the withdraw panel.
     */
    private var paypalAccount: PayAccount? = null
    private var visaAccount: PayAccount? = null
    /**
     * true means the PayPal form is the one validated on save and shown by showBindForm.
     */
    private var paypalSelected = true
    /**
     * The account the confirm button withdraws to; null makes confirm do nothing.
     */
    private var selectedAccount: String? = null
    /**
     * Card expiry as formatted by the picker handler; null until a date is picked.
     */
    private var expiry: String? = null
    private var initialDate = DateUtils.formatTimestamp(System.currentTimeMillis())
    // 1 = PayPal, 2 = Visa
    private var payType = 1
    /**
     * -1 means no country chosen. Only the Visa save path reads it.
     */
    private var countryId = -1

}
