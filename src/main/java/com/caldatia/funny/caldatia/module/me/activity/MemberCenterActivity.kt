/*
 * Shows a member center screen where the user picks a goods item and a payment way, pays through
 * PayUtils, and sees the layout for their VIP state. onCreate binds the views, attaches click
 * listeners and adapters, then starts two asynchronous loads whose callbacks fill the goods and
 * pay-way lists behind those adapters. The header texts and the first VIP state come from the
 * cached AppConfig.personCenter. After a successful payment, loadPersonCenter refreshes that cache
 * and updateVipInfo redraws from the response. The item click handler and the confirm button share
 * the selection state held in selectedPayIndex, selectedGoodIndex and showAll.
 */
package com.caldatia.funny.caldatia.module.me.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.main.bean.PersonCenterObject
import com.caldatia.funny.caldatia.module.main.api.FavoriteApi
import com.caldatia.funny.caldatia.module.me.adapter.GoodAdapter
import com.caldatia.funny.caldatia.module.me.adapter.PayWayAdapter
import com.caldatia.funny.caldatia.module.me.request.AccountApi
import com.caldatia.funny.caldatia.module.me.bean.GoodItem
import com.caldatia.funny.caldatia.module.me.interfaces.ItemClick
import com.caldatia.funny.caldatia.module.pays.bean.PayWay
import com.caldatia.funny.caldatia.module.pays.payment.PayApi
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.PayUtils.PayUtils
import com.caldatia.funny.caldatia.utils.ImageLoader
import com.caldatia.funny.caldatia.utils.Logger2
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.caldatia.funny.caldatia.widget.CircleImageView
import com.golive.goo.R

class MemberCenterActivity : BaseActivity(), View.OnClickListener {
    private lateinit var openVipLayout: LinearLayout
    private lateinit var vipLayout: LinearLayout
    private lateinit var vipImage: ImageView
    private lateinit var ifOpenVipText: TextView
    private lateinit var backImage: ImageView
    private lateinit var titleText: TextView
    private lateinit var userHeadView: CircleImageView

    private lateinit var userNameText: TextView
    private lateinit var payNumText: TextView
    private lateinit var confirmText: TextView
    private lateinit var showLayout: LinearLayout
    private lateinit var dayLeftText: TextView
    private lateinit var payRecyclerView: RecyclerView
    private lateinit var goodRecyclerView: RecyclerView
    /**
     * Backs PayWayAdapter. loadPayWays refills this same list in place, so the adapter keeps its
     * reference and only needs a notify.
     */
    private val payWays: MutableList<PayWay> = ArrayList()
    private var payAdapter: PayWayAdapter? = null
    /**
     * -1 means no payment way is chosen, and confirm refuses to pay while it stays -1. Once set,
     * it holds a PayWay id rather than a list position, and confirm passes it to setPayType.
     */
    private var selectedPayIndex = -1
    private var selectedPayWay: String = ""

    /**
     * Holds every item returned by getGoods. Confirm indexes it with selectedGoodIndex.
     */
    private var goods: MutableList<GoodItem> = ArrayList()

    /**
     * Starts at 0 so confirm can pay for the first item without any click. A failed goods load
     * sets it to -1, which blocks confirm.
     */
    private var selectedGoodIndex = 0
    /**
     * Holds only the first loaded item, so the list shows a single entry until ly_show is tapped.
     */
    private var selectedGoods: MutableList<GoodItem> = ArrayList()
    /**
     * False while the adapter shows selectedGoods, and true after ly_show swaps in the full goods
     * list. GoodItemClick reads it to know which list a position refers to.
     */
    private var showAll = false

    private var goodAdapter: GoodAdapter? = null

    private lateinit var backVipImage: ImageView
    private lateinit var titleVipText: TextView
    private lateinit var vipUserHeadView: CircleImageView
    private lateinit var vipUserNameText: TextView
    private lateinit var vipDateText: TextView
    private lateinit var vipDeadlineText: TextView
    private lateinit var renewalText: TextView
    private lateinit var hScrollView: HorizontalScrollView

    private lateinit var payUtils: PayUtils

    /**
     * The order matters. initViews binds every lateinit view, so it must run before
     * setListeners attaches listeners, before setupRecyclerViews sets adapters, and before
     * updateVipStatus touches the layouts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_center)
        initViews()
        setListeners()
        setupRecyclerViews()
        loadGoods()
        loadPayWays()
        updateVipStatus(AppConfig.personCenter.vipStatus)
        setupPayUtils()
    }

    /**
     * Forwards every result to payUtils, which is lateinit and assigned in setupPayUtils, the last
     * step of onCreate.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        payUtils.onActivityResult(requestCode, resultCode, data)
    }

    private fun setupPayUtils() {
        payUtils = PayUtils(this)
        payUtils.setListener(object : PayUtils.PayListener {
            override fun onStartPay() {

            }

            override fun onPaySuccess() {
                // Only success triggers a refresh, so the VIP views can change to match the new
                // purchase.
                loadPersonCenter()
            }

            override fun onPayFailed() {

            }

            override fun onInvalidPay() {

            }

            override fun onPayCancel() {

            }

        })
    }

    /**
     * This uses the cached AppConfig.personCenter. Status 1 shows the not-open texts, 2 shows
     * openVipLayout, and 3 shows vipLayout with the deadline and day-left text. Any other value
     * leaves the views unchanged.
     */
    @SuppressLint("SetTextI18n")
    private fun updateVipStatus(status: Int) {
        when (status) {
            1 -> {
                openVipLayout.visibility = View.GONE
                vipLayout.visibility = View.VISIBLE
                vipImage.visibility = View.INVISIBLE
                ifOpenVipText.setText(R.string.none_day_left)
                dayLeftText.setText(R.string.not_open)
            }
            2 -> {
                openVipLayout.visibility = View.VISIBLE
                vipLayout.visibility = View.GONE
                vipImage.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(AppConfig.personCenter.vipDeadline)) {
                    vipDeadlineText.text = AppConfig.personCenter.vipDeadline + " "
                }
            }
            3 -> {
                openVipLayout.visibility = View.GONE
                vipLayout.visibility = View.VISIBLE
                vipImage.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(AppConfig.personCenter.vipDeadline)) {
                    vipDeadlineText.text = AppConfig.personCenter.vipDeadline + " "
                    dayLeftText.text=AppConfig.personCenter.vipDeadline+" "

                    ifOpenVipText.text =
                        AppConfig.personCenter.vipDeadline + " " + getText(R.string.day_left)
                }
            }
        }
    }

    private fun setupRecyclerViews() {

        payAdapter = PayWayAdapter(payWays)
        payRecyclerView.adapter = payAdapter
        payRecyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter reports a position, and the stored value is the id of the way at that
        // position, the same kind of value loadPayWays stores. For example, tapping position 1
        // whose id is 5 stores 5.
        payAdapter!!.setOnPayWaySelected { index, payWay ->
            selectedPayIndex = payWays[index].id
            selectedPayWay = payWay
        }

        // GoodItemClick is an inner class so it can update this activity's selection fields. The
        // adapter starts on the goods list, which stays empty until loadGoods hands it
        // selectedGoods.
        goodAdapter = GoodAdapter(goods, GoodItemClick())
        goodRecyclerView.adapter = goodAdapter
        goodRecyclerView.layoutManager = LinearLayoutManager(this)

    }

    override fun initViews() {
        super.initViews()
        openVipLayout = findViewById(R.id.ly_openVip)
        vipLayout = findViewById(R.id.ly_vip)
        backVipImage = findViewById(R.id.img_backVip)
        titleVipText = findViewById(R.id.tv_titleVip)
        vipUserHeadView = findViewById(R.id.img_vip_user_head)
        vipUserNameText = findViewById(R.id.tv_vip_user_name)
        vipDateText = findViewById(R.id.tv_vip_date)
        vipDeadlineText = findViewById(R.id.tv_vip_deadline)
        renewalText = findViewById(R.id.tv_renewal)

        backImage = findViewById(R.id.img_back)
        titleText = findViewById(R.id.tv_title)
        userHeadView = findViewById(R.id.img_userHead)
        vipImage = findViewById(R.id.img_vip)
        userNameText = findViewById(R.id.tv_user_name)
        ifOpenVipText = findViewById(R.id.tv_ifOpenVip)
        hScrollView = findViewById(R.id.hScrollView)
        payNumText = findViewById(R.id.tv_payNum)
        confirmText = findViewById(R.id.tv_confirm)
        showLayout = findViewById(R.id.ly_show)
        dayLeftText = findViewById(R.id.tv_dayLeft)
        payRecyclerView = findViewById(R.id.payRecyclerView)
        goodRecyclerView = findViewById(R.id.recyclerView_good)
        titleVipText.setText(R.string.member_centre)
        titleText.setText(R.string.member_centre)
        if (selectedGoodIndex == -1) {
            payNumText.setText(R.string.no_commodity)
        }

        // Avatar and nickname are read from the cached personCenter once at creation. A later
        // refresh in loadPersonCenter does not reload them here.
        ImageLoader.load(this, AppConfig.personCenter.avatar, vipUserHeadView)
        ImageLoader.load(this, AppConfig.personCenter.avatar, userHeadView)
        userNameText.setText(AppConfig.personCenter.nickname)
        vipUserNameText.setText(AppConfig.personCenter.nickname)
        // The scroll is posted with a short delay so it runs after the view has gone through
        // layout instead of inside onCreate.
        Handler().postDelayed({ hScrollView.scrollTo(100, 0) }, 50)

    }

    override fun onClick(v: View?) {
        // The !! throws if a null view is ever passed in.
        when (v!!.id) {
            R.id.img_backVip -> finish()
            R.id.img_back -> finish()
            R.id.tv_renewal -> {
                updateVipStatus(3)
            }
            R.id.tv_confirm -> {
                // Payment needs three things: at least one loaded item, a pay way (set once
                // getPayWays returns any), and a valid goods index. For example, with 3 goods and
                // a first way of id 2, the defaults pay for goods[0] with type 2. A failed goods
                // load or an empty pay-way list leads to the toast instead.
                if (goods.size > 0 && selectedPayIndex != -1 && selectedGoodIndex != -1) {
                    payUtils.setPayType(selectedPayIndex)
                    // While showAll is false, the only clickable position is 0, so
                    // goods[selectedGoodIndex] is the same item as selectedGoods[0].
                    payUtils.setVipGood(goods.get(selectedGoodIndex))
                    payUtils.pay()

                } else {

                    val string = getString(R.string.can_not_pay)
                    ToastUtils.showToast(string)
                }

            }
            R.id.ly_show -> {
                // Once the layout is hidden it cannot be tapped again, so the switch to the full
                // list happens only once.
                showAll = true;
                showLayout.setVisibility(View.GONE)
                goodAdapter!!.setData(goods)
            }

        }
    }

    private fun loadGoods() {
        AccountApi.getGoods(object : ResponseCallback<List<GoodItem>> {
            override fun onSuccess(dataResponse: List<GoodItem>) {
                // An empty response leaves goods empty, which makes confirm show the can't-pay
                // toast. The first item's price is shown as the default, matching
                // selectedGoodIndex 0.
                if (!dataResponse.isEmpty()) {
                    payNumText.text = dataResponse[0].price.toString()
                    goods.addAll(dataResponse)
                    selectedGoods.add(dataResponse[0])
                    goodAdapter!!.setData(selectedGoods)
                }
            }

            override fun onFailure(msg: String?) {
                super.onFailure(msg)
                // -1 makes confirm refuse payment.
                selectedGoodIndex = -1
            }
        })
    }

    private fun loadPayWays() {
        PayApi.getPayWays(object : ResponseCallback<List<PayWay>> {
            override fun onSuccess(dataResponse: List<PayWay>) {
                // Clearing first keeps a repeated load from duplicating entries in the shared
                // list.
                payWays.clear()
                payWays.addAll(dataResponse)
                if (payWays.size > 0) {
                    // The first way is preselected, both in its selected flag for the adapter and
                    // in the fields that confirm reads. Here selectedPayIndex takes the way's
                    // id, not its list position.
                    payWays[0].isSelected = true
                    selectedPayIndex = payWays[0].id
                    selectedPayWay = payWays[0].name
                }
                // Needed because the adapter's list was changed in place rather than replaced.
                payAdapter!!.notifyDataSetChanged()
            }
        })
    }

    private fun loadPersonCenter() {
        FavoriteApi.getPersonCenter(
            AppConfig.getUserId(),
            object : ResponseCallback<PersonCenterObject> {
                override fun onSuccess(dataResponse: PersonCenterObject) {
                    Logger2.log("MemberCenterActivity", "personCenter onSuccess!")
                    // This runs before updateVipInfo because the deadline text there is read from
                    // AppConfig.personCenter, not from dataResponse.
                    AppConfig.updateUserInfo(dataResponse)
                    updateVipInfo(dataResponse)
                }

                override fun onFailure(msg: String?) {

                    // On failure the VIP views keep their previous state, and only a toast
                    // appears.
                    val canNotRefresh = getString(R.string.can_not_refresh)
                    ToastUtils.showToast(canNotRefresh)

                }

                // Errors are swallowed here, so nothing on screen changes.
                override fun onError(e: Throwable) {}
            })
    }

    @SuppressLint("SetTextI18n")
    private fun updateVipInfo(personCenter: PersonCenterObject) {
        // The status comes from the fresh response, while the deadline comes from
        // AppConfig.personCenter.
        when (personCenter.vipStatus) {
            1 -> {
                openVipLayout.visibility = View.GONE
                vipLayout.visibility = View.VISIBLE
                vipImage.visibility = View.INVISIBLE
                ifOpenVipText.setText(R.string.none_day_left)
                dayLeftText.setText(R.string.not_open)
                vipDeadlineText.text = ""
            }
            2 -> {
                openVipLayout.visibility = View.VISIBLE
                vipLayout.visibility = View.GONE
                vipImage.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(AppConfig.personCenter.vipDeadline)) {
                    vipDeadlineText.text = AppConfig.personCenter.vipDeadline + " "
                }
            }
            3 -> {
                openVipLayout.visibility = View.GONE
                vipLayout.visibility = View.VISIBLE
                vipImage.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(AppConfig.personCenter.vipDeadline)) {
                    vipDeadlineText.text =
                        AppConfig.personCenter.vipDeadline + " " + getText(R.string.day_left)
                }
            }
        }
    }

    override fun setListeners() {
        super.setListeners()
        // This must run after initViews, because these views are lateinit and bound there.
        backVipImage.setOnClickListener(this)
        renewalText.setOnClickListener(this)
        backImage.setOnClickListener(this)
        confirmText.setOnClickListener(this)
        showLayout.setOnClickListener(this)
    }

    inner class GoodItemClick : ItemClick {
        /**
         * position indexes whichever list the adapter holds at that moment. Before showAll is set,
         * that list has one entry, so the price always comes from selectedGoods[0]. After that,
         * goods[position] gives the price, and updateData gets the position so it can mark the
         * chosen row.
         */
        override fun OnItemClick(v: View, position: Int) {
            selectedGoodIndex = position
            if (!showAll) {
                payNumText.text = selectedGoods[0].price.toString()
                goodAdapter!!.updateData(selectedGoods, position)
            } else {
                payNumText.text = goods[position].price.toString()
                goodAdapter!!.updateData(goods, position)
            }

        }

    }
}
