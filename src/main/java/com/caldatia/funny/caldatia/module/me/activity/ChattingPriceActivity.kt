/*
 * Shows a chat-price screen for the user held in AppConfig.personCenter: avatar, level, a
 * private-chat price, an audience price and three feature icons styled by role. onCreate binds the
 * views and fills them from personCenter, then styles them with applyRoleStyle. It then asks
 * AccountApi for the price list, and the reply may overwrite the prices first shown. Only the back
 * button reacts to clicks.
 */
package com.caldatia.funny.caldatia.module.me.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.me.request.AccountApi
import com.caldatia.funny.caldatia.module.me.bean.PriceItem
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.ImageLoader
import com.caldatia.funny.caldatia.widget.CircleImageView
import com.golive.goo.R

class ChattingPriceActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set once in onCreate. It is true only when personCenter.anchorStatus equals 2; every other
     * status gets the non-anchor styling.
     */
    private var isAnchor = false//是否是主播

    private lateinit var titleLayout: RelativeLayout
    private lateinit var imgBack: ImageView
    private lateinit var tvTitle: TextView

    private lateinit var imgUserHead: CircleImageView
    private lateinit var imgCrownBg: ImageView
    private lateinit var tvLevel: TextView
    private lateinit var tvLevelNum: TextView
    private lateinit var progressBarLevel: ProgressBar

    private lateinit var tvChatPrice: TextView
    private lateinit var tvAudience: TextView

    private lateinit var imgPrice:ImageView
    private lateinit var imgKickout:ImageView
    private lateinit var imgIdentified:ImageView


    private lateinit var tvUndone1:TextView
    private lateinit var tvUndone2:TextView
    private lateinit var tvUndone3:TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chatting_price)
        isAnchor = AppConfig.personCenter.anchorStatus == 2
        // initViews binds every lateinit view, so it must run before setListeners and
        // applyRoleStyle. Touching a view any earlier throws UninitializedPropertyAccessException.
        initViews()
        setListeners()
        applyRoleStyle(isAnchor)

        // This runs after the views are bound so the callback can write into them. A type-1 entry
        // replaces the callPrice from AppConfig.personCenter that initViews shows first.
        loadPrices()
    }

    /*
     * 获取价格列表，按类型填入私聊价格和观众价格
     */
    private fun loadPrices() {
        // Walks the whole list: type 1 fills the chat price and type 3 the audience price. Other
        // types are skipped, and if a type repeats, the last entry wins. An empty list, or any
        // outcome other than onSuccess, leaves the texts as initViews set them.
        AccountApi.getPriceList(object : ResponseCallback<List<PriceItem>> {
            override fun onSuccess(dataResponse: List<PriceItem>) {
                if (dataResponse.isNotEmpty()) {
                    for (item in dataResponse) {
                        if (item.type == 1) {
                            // Prepending "" turns the price into display text, so a price of 30
                            // shows as "30".
                            tvChatPrice.text = "" + item.price
                        }
                        if (item.type == 3){
                            tvAudience.text = "" + item.price
                        }
                    }

                }
            }
        })
    }



    //设置主播 游客和普通用户样式
    private fun applyRoleStyle(isAnchor: Boolean) {
        // Anchors see the crown and their level twice, as a bare number and with a prefix (level 5
        // gives "5" and "Lv.5"). They also get the progress bar and the "_on" icons, and the three
        // undone labels are made INVISIBLE, so they still take up space.
        if (isAnchor) {
            imgCrownBg.visibility = View.VISIBLE
            tvLevel.text = "" + AppConfig.personCenter.level
            tvLevelNum.text = "Lv." + AppConfig.personCenter.level
            setLevelProgress(AppConfig.personCenter.level)

            tvUndone1.visibility = View.INVISIBLE
            tvUndone2.visibility = View.INVISIBLE
            tvUndone3.visibility = View.INVISIBLE

            imgPrice.setImageResource(R.mipmap.icon_price_increase_on)
            imgKickout.setImageResource(R.mipmap.icon_kickout_on)
            imgIdentified.setImageResource(R.mipmap.icon_identification_on)
        } else {
            // This branch only swaps icons and shows the labels. The crown, level texts and
            // progress bar keep whatever the layout gives them.
            imgPrice.setImageResource(R.mipmap.icon_price_increase)
            imgKickout.setImageResource(R.mipmap.icon_kickout)
            imgIdentified.setImageResource(R.mipmap.icon_identification)

            tvUndone1.visibility = View.VISIBLE
            tvUndone2.visibility = View.VISIBLE
            tvUndone3.visibility = View.VISIBLE

        }
    }

    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()

    }

    /**
     * Every lateinit field is assigned here before anything reads it. titleLayout must be found
     * before setTopMarginToStatusBar uses it. The chat price starts from personCenter.callPrice
     * until loadPrices replies.
     */
    override fun initViews() {
        super.initViews()
        //返回键
        imgBack = findViewById(R.id.img_back)
        //标题
        tvTitle = findViewById(R.id.tv_title)
        //头像
        imgUserHead = findViewById(R.id.img_userHead)
        //皇冠背景
        imgCrownBg = findViewById(R.id.img_crownBg)

        //等级
        tvLevel = findViewById(R.id.tv_level)
        tvLevelNum = findViewById(R.id.tv_level_num)

        //等级
        progressBarLevel = findViewById(R.id.progress_bar_level)


        //私聊价格
        tvChatPrice = findViewById(R.id.tv_chat_price)
        tvAudience = findViewById(R.id.tv_audience)

        imgPrice = findViewById(R.id.img_price)
        imgKickout = findViewById(R.id.img_kickout)
        imgIdentified = findViewById(R.id.img_identified)


        tvUndone1 = findViewById(R.id.tv_undone_1)
        tvUndone2 = findViewById(R.id.tv_undone_2)
        tvUndone3 = findViewById(R.id.tv_undone_3)


        tvTitle.setText(R.string.chatting_price)
        titleLayout = findViewById(R.id.rl_title)
        //加载头像
        ImageLoader.load(this, AppConfig.personCenter.avatar, imgUserHead)
        setTopMarginToStatusBar(titleLayout)
        tvChatPrice.text=""+AppConfig.personCenter.callPrice

    }

    override fun setListeners() {
        super.setListeners()
        imgBack.setOnClickListener(this)
        imgUserHead.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so only img_back closes the
        // screen.
        when (v?.id) {
            R.id.img_back -> finish()
        }
    }

    /**
     * 设置等级进度条的进度
     * */
    private fun setLevelProgress(level: Int) {
        // Progress is ten per level, so level 4 gives 40; ProgressBar clamps anything past its
        // max.
        progressBarLevel.progress = level * 10
    }











}
