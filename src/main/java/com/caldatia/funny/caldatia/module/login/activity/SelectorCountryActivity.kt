/*
 * Shows a country list fetched through AccountApi in the device's language and hands the tapped
 * country back to the activity that launched it. `start` opens this screen for a result with code
 * 1001 and an "isSave" flag, which `onCreate` reads into `saveSelection`. The adapter is built
 * over the same `countries` list that the network callback later fills, so the callback only has
 * to append and refresh. A tap can also store the country's fields through DeviceUtils2 before
 * returning RESULT_OK with the chosen CountryObject.
 */
package com.caldatia.funny.caldatia.module.login.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.login.adapter.CountryAdapter
import com.caldatia.funny.caldatia.module.me.request.AccountApi
import com.caldatia.funny.caldatia.module.login.bean.CountryObject
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.DeviceUtils2
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.golive.goo.R

class SelectorCountryActivity : BaseActivity() {

    private lateinit var imageBack: ImageView
    private lateinit var textTitle: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var placeholderView: View
    private lateinit var adapter: CountryAdapter
    /**
     * Read from the "isSave" extra; when false, a tapped country is still returned to the caller
     * but nothing is written through DeviceUtils2.
     */
    private var saveSelection: Boolean = true
    /**
     * The adapter keeps this same list instance, so items appended in onSuccess appear after
     * refresh, and click positions index straight into it.
     */
    private val countries = mutableListOf<CountryObject>()

    companion object {
        // The getter returns 1001 on every read; callers match their onActivityResult request code
        // against this value.
        val requestCode: Int get() {
            return 1001
        }

        // Pressing back finishes without setResult, so the caller sees Android's default
        // RESULT_CANCELED and no country extra.
        fun start(activity: Activity, saveSelection: Boolean = true) {
            val intent = Intent(activity, SelectorCountryActivity::class.java)
            intent.putExtra("isSave", saveSelection)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selector_country)
        // A missing extra counts as true, so the choice is saved unless the caller passes false.
        this.saveSelection = intent.getBooleanExtra("isSave", true)
        // Views must be bound before setListeners and setupCountryList touch them. Moving either
        // call above this would throw on the uninitialized lateinit fields.
        initViews()
        setListeners()
        setupCountryList()
        // This runs after setupCountryList because onSuccess calls refresh on the lateinit
        // adapter, which must already be assigned.
        initCountries()
    }

    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()
    }

    override fun initViews() {
        imageBack = findViewById(R.id.back)
        textTitle = findViewById(R.id.title)
        recyclerView = findViewById(R.id.recyclerView)
        placeholderView = findViewById(R.id.view)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        textTitle.text = getString(R.string.country)
        setHeightToStatusBar(placeholderView)
    }

    override fun setListeners() {
        imageBack.setOnClickListener {
            finish()
        }
    }

    private fun setupCountryList() {
        adapter = CountryAdapter(countries)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener { _, position ->
            if (this.saveSelection) {
                DeviceUtils2.saveCountryId(this, countries[position].countryId)
                DeviceUtils2.saveCountryName(this, countries[position].countryName)
                DeviceUtils2.saveCountryCode(this, countries[position].code)
                DeviceUtils2.saveCountryEnglishName(this, countries[position].englishName)
                DeviceUtils2.saveCountryPhoneCode(this, countries[position].areaCode)
                DeviceUtils2.saveCountryFlag(this, countries[position].flag)
                DeviceUtils2.saveCountrySort(this, countries[position].sort)
            }
            // The result reuses the launching intent, so the "isSave" extra travels back alongside
            // the country.
            val intent = this.intent
            // Despite the key name, the whole CountryObject is stored, and the caller must read it
            // back as an object under "countryId".
            intent.putExtra("countryId", countries[position])
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun initCountries() {
        AccountApi.getCountries(DeviceUtils2.getLanguage(this), object : ResponseCallback<List<CountryObject>> {
            override fun onSuccess(dataResponse: List<CountryObject>) {
                // This appends rather than replaces; onCreate runs initCountries once, so the list
                // starts empty.
                countries.addAll(dataResponse)
                adapter.refresh()
            }

            override fun onError(e: Throwable) {
                ToastUtils.showToast(this@SelectorCountryActivity.getString(R.string.network_or_service_error))
            }

            override fun onForbidden() {
                ToastUtils.showToast(this@SelectorCountryActivity.getString(R.string.access_restriction))
            }

            // A failure leaves the list empty; AccountApi has already shown the error's message.
            override fun onFailure(message: String?) {}
        })
    }
}
