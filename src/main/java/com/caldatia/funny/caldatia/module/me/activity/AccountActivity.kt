/*
 * Runs a recharge screen where the user picks a coin package from a three-column grid and a
 * payment method from a list, then pays through PayUtils. PayApi callbacks fill the goods and
 * pay-way lists, preselect the first entry of each and refresh the adapters. Taps on either list
 * then overwrite selectedGoods or selectedPayWayIndex. The confirm button hands both selections to
 * PayUtils, and a successful payment adds the package's points to the coins cached in
 * AppConfig.personCenter and redraws the balance. Activity results and destruction are forwarded
 * to PayUtils, and a help link asks SendBirdHelper for a customer service chat.
 */
package com.caldatia.funny.caldatia.module.me.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.golive.goo.R
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.live.activity.TermsActivity
import com.caldatia.funny.caldatia.module.me.adapter.PayWayAdapter
import com.caldatia.funny.caldatia.module.messages.activitys.PrivateGroupChannelMessageActivity
import com.caldatia.funny.caldatia.module.pays.adapter.GoodsAdapter
import com.caldatia.funny.caldatia.module.pays.bean.Goods
import com.caldatia.funny.caldatia.module.pays.bean.PayWay
import com.caldatia.funny.caldatia.module.pays.payment.PayApi
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.PayUtils.PayUtils
import com.caldatia.funny.caldatia.utils.DensityUtils
import com.caldatia.funny.caldatia.utils.ImageLoader
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.caldatia.funny.caldatia.utils.SendBirdUtils.SendBirdHelper
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.widget.RoundImageView
import com.caldatia.funny.caldatia.widget.SpaceItemDecoration
import com.caldatia.funny.caldatia.callback.ChannelCallback
import com.sendbird.android.GroupChannel
import org.greenrobot.eventbus.EventBus

/**
 * Keeps both selections in fields so the confirm tap and the payment success callback read the
 * same package.
 */
class AccountActivity : BaseActivity(),View.OnClickListener {

    companion object {
        val TAG = "AccountActivity"
    }

    private lateinit var imgBack: ImageView
    private lateinit var tvTitle:TextView
    private lateinit var tvHistory:TextView
    private lateinit var bannerImage:RoundImageView
    private lateinit var recyclerView: RecyclerView
    private lateinit var payRecyclerView:RecyclerView
    private lateinit var btnConfirm:Button
    private lateinit var tvServicesTerms:TextView
    private lateinit var tvCoinNum:TextView
    /**
     * Null until setupGoodsView runs, and the goods callback dereferences it with !!.
     */
    private var goodsAdapter: GoodsAdapter? = null

    // 定义一个Goods类型的变量selectedGoods，初始值为null
    private var selectedGoods: Goods? = null

    // 定义一个PayWayAdapter类型的变量payWayAdapter，初始值为null
    private var payWayAdapter: PayWayAdapter? = null

    // 定义一个PayWay类型的列表payWayList
    private val payWayList = ArrayList<PayWay>()

    // 定义一个Goods类型的列表goodsList
    private val goodsList = ArrayList<Goods>()

    // 定义一个int类型的变量selectedPayWayIndex，初始值为-1
    private var selectedPayWayIndex = -1

    // 定义一个String类型的变量selectedPayWayName
    private var selectedPayWayName: String = ""

    // 定义一个PayUtils类型的变量payUtils
    private lateinit var payUtils: PayUtils

    /**
     * Passed to setHeightToStatusBar in initViews.
     */
    private lateinit var view: View

    private lateinit var tvHelp: TextView

    /**
     * Reused member list for the help chat. It is cleared before each build so repeated taps do
     * not pile up ids.
     */
    private val channelArgs = mutableListOf<String>()

    /**
     * The order matters: initViews binds every lateinit view, setupGoodsView creates the
     * adapters that the load callbacks dereference with !!, and payUtils must be set before
     * onActivityResult or onDestroy run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        initViews()
        // Registers click listeners on views bound by initViews, so it cannot run before it.
        setListeners()
        loadBanner()
        setupGoodsView()
        setListeners()
        loadGoods()
        loadPayWays()
        initPayUtils()
    }

    private fun initPayUtils() {
        // 创建PayUtils对象
        payUtils = PayUtils(this)

        // 为PayUtils对象添加支付监听器
        payUtils.setListener(object : PayUtils.PayListener {
            override fun onStartPay() {
                // 当支付开始时的回调
            }

            // Reads selectedGoods, which the confirm path only lets reach pay() when it is
            // non-null.
            override fun onPaySuccess() {
                // 当支付成功时的回调
                val personCenterObject = AppConfig.personCenter
                // Adds the selected goods' points to the cached coin count, e.g. 100
                // coins plus 60 points gives 160, then redraws the coin text.
                personCenterObject.coins = personCenterObject.coins.plus(
                    selectedGoods!!.points!!
                )
                showCoins()
            }

            override fun onPayFailed() {
                // 当支付失败时的回调
            }

            override fun onPayCancel() {
                // 当支付取消时的回调
            }

            override fun onInvalidPay() {
                // 当支付无效时的回调
            }
        }
        )
    }

    /**
     * Also runs right after onCreate, so the balance is drawn again once the screen is visible.
     */
    override fun onResume() {
        super.onResume()
        refreshData()
    }

    /** Shows the coins as they are now when the screen comes back. */
    override fun refreshData() = showCoins()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to PayUtils whatever the request code. This needs initPayUtils to have
        // run in onCreate, or the lateinit access throws.
        payUtils.onActivityResult(requestCode, resultCode, data)
    }

    private fun setupGoodsView() {
        goodsAdapter = GoodsAdapter(this, goodsList, true)
        recyclerView.adapter = goodsAdapter
        // Three columns, so six packages fill two rows.
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        // Puts 10 dp in the second and third arguments of SpaceItemDecoration and zero in the
        // first and fourth.
        recyclerView.addItemDecoration(
            SpaceItemDecoration(
                0,
                DensityUtils.dp2px(this, 10f),
                DensityUtils.dp2px(this, 10f),
                0
            )
        )

        // 调用goodsAdapter的setOnGoodsSelectedListener方法，设置点击事件
        goodsAdapter!!.setOnGoodsSelectedListener { goods: Goods ->
            // 将选中的goods赋值给selectedGoods
            selectedGoods = goods
        }

        // 初始化PayWayAdapter
        payWayAdapter = PayWayAdapter(payWayList)
        payRecyclerView.adapter = payWayAdapter
        payRecyclerView.layoutManager = LinearLayoutManager(this)

        // 设置PayWayAdapter的选择监听器
        payWayAdapter!!.setOnPayWaySelected { position: Int, payWayName: String ->
            selectedPayWayIndex = payWayList[position].id
            selectedPayWayName = payWayName
        }
    }

    private fun loadGoods() {
        PayApi.getGoodsList(object : ResponseCallback<List<Goods>> {
            override fun onError(e: Throwable) {
                ToastUtils.showToast(getString(R.string.network_or_service_error))
            }

            override fun onFailure(msg: String?) {
                ToastUtils.showToast(getString(R.string.failed_to_get_recharge_list))
            }

            override fun onSuccess(data: List<Goods>) {
                // An empty list leaves the grid blank and selectedGoods null, so the confirm
                // button then does nothing.
                if (data.isEmpty()) {
                    return
                }
                // Appends without clearing. The list starts empty here only because loadGoods is
                // called once, from onCreate.
                goodsList.addAll(data)
                // Preselecting the first package lets confirm work without a tap. For packages [A,
                // B, C], A is highlighted and becomes selectedGoods.
                goodsList[0].isSelected = true
                selectedGoods = goodsList[0]
                goodsAdapter!!.notifyDataSetChanged()
            }
        })
    }

    private fun loadPayWays() {
        PayApi.getPayWays(object : ResponseCallback<List<PayWay>> {

            override fun onSuccess(data: List<PayWay>) {
                //装载PayWayAdapter
                payWayList.clear()
                // Cleared first, so a repeated load replaces the list rather than duplicating it.
                payWayList.addAll(data)
                // With an empty list the selection fields keep their earlier values, -1 and "" if
                // nothing was ever chosen.
                if (payWayList.isNotEmpty()) {
                    payWayList[0].isSelected = true
                    // Stores the first pay way's id, not its position. A later tap overwrites this
                    // with the tapped way's id.
                    selectedPayWayIndex = payWayList[0].id
                    selectedPayWayName = payWayList[0].name
                }
                //刷新data
                payWayAdapter!!.notifyDataSetChanged()
            }
        })
    }

    override fun onClick(v: View?) {
        // When v is null the safe call yields null and no branch matches.
        when(v?.id){
            R.id.tv_history->{
                RechargeHistoryActivity.launcher.start(this@AccountActivity)
            }

            R.id.img_back->{
                finish()
            }

            R.id.btn_confirm->{
                // Stays null until goods load with at least one entry.
                if (selectedGoods == null) {
                    return
                }

                // Passes the pay way's id, or -1 if no pay way has been loaded or tapped yet.
                payUtils.setPayType(selectedPayWayIndex)
                payUtils.setSelectedGood(selectedGoods!!)

                // The outcome comes back through the listener set in initPayUtils, not through
                // this call.
                payUtils.pay()
            }

            R.id.tv_servicesTerms->{
                TermsActivity.start(
                    this@AccountActivity,
                    getString(R.string.services_terms)
                )
            }

            R.id.help->{
                channelArgs.clear()
                // The members are the current user's id as text and the fixed id CS_01.
                channelArgs.add("${AppConfig.getUserId()}")
                channelArgs.add("CS_01")

                // For this one user id the tap ends here, after the list is filled, and no channel
                // is requested.
                if (AppConfig.getUserId() == 339) return

                // onClick does nothing with the outcome itself. Success or failure is handled only
                // in onResult below.
                SendBirdHelper.createGroupChannel(
                    channelArgs,
                    false,
                    null,
                    "Customer service",
                    false,
                    true,
                    object : ChannelCallback() {
                        override fun onResult(isSuccessful: Boolean, groupChannel: GroupChannel?) {
                            // The chat opens and the channel is posted (sticky) on the default EventBus
                            // only when creation succeeded and returned a channel. Otherwise the
                            // user only sees a toast.
                            if (isSuccessful && groupChannel != null) {
                                // Because the post below is sticky, a subscriber that registers
                                // after this start call still receives the channel.
                                PrivateGroupChannelMessageActivity.start(
                                    this@AccountActivity,
                                    groupChannel.name
                                )
                                EventBus.getDefault().postSticky(groupChannel)
                            } else {
                                ToastUtils.showToast(getString(R.string.unable_to_open__the_customer_service_chat__window_please_try_again_later))
                            }
                        }
                    }
                )
            }
        }
    }

    /**
     * Binds every lateinit view used elsewhere. setListeners, showCoins and setupGoodsView all
     * need it to have run first.
     */
    override fun initViews() {
        super.initViews()
        imgBack = this.findViewById(R.id.img_back)
        tvTitle = this.findViewById(R.id.tv_title)
        tvHistory = this.findViewById(R.id.tv_history)
        bannerImage = this.findViewById(R.id.banner)
        recyclerView = this.findViewById(R.id.recyclerView)
        payRecyclerView = this.findViewById(R.id.payRecyclerView)
        btnConfirm = this.findViewById(R.id.btn_confirm)
        tvServicesTerms = this.findViewById(R.id.tv_servicesTerms)
        tvCoinNum = this.findViewById(R.id.tv_coin_num)
        //设置标题
        tvTitle.setText(R.string.Account)
        //显示充值历史按钮
        tvHistory.visibility = View.VISIBLE
        view = this.findViewById(R.id.view)
        tvHelp = this.findViewById(R.id.help)
        //设置banner的角度
        bannerImage.setCorners(15)
        bannerImage.setBorderRadius(5)
        // Runs after view is bound two lines up, since it uses that view.
        setHeightToStatusBar(view)
        //显示金币数量
        showCoins()
    }

    /**
     * Uses this activity as the one listener for all five views, and onClick tells them apart by
     * id.
     */
    override fun setListeners() {
        super.setListeners()
        imgBack.setOnClickListener(this)
        tvHistory.setOnClickListener(this)
        btnConfirm.setOnClickListener(this)
        tvServicesTerms.setOnClickListener(this)
        tvHelp.setOnClickListener(this)
    }

    private fun loadBanner() {
        // Loads the banner from a fixed remote address into the rounded banner view set up in
        // initViews.
        ImageLoader.load(
            this@AccountActivity,
            "https://cdn.example/imges/backimges/banner-chongzhi@2x.png",
            bannerImage
        )
    }
    /**
     * Copies the coin count from AppConfig.personCenter into tvCoinNum. It is called after a
     * successful payment to show the new total.
     */
    fun showCoins() {
        // Concatenating with an empty string turns the number into text, so 160 shows as "160".
        tvCoinNum.text = ""+AppConfig.personCenter.coins
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets PayUtils release what it holds. It assumes initPayUtils ran, otherwise the lateinit
        // access throws.
        payUtils.onDestroy()
    }
}
