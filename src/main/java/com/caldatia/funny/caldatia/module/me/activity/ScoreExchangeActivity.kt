/*
 * Shows the user's score summary and a two-column grid of score-to-money exchange options loaded
 * from the account API. onCreate binds the views and click listeners, then requests the exchange
 * data. Only a successful response fills the summary texts and builds the grid, so the exchange
 * data and the adapter stay unset until then. Tapping a grid item checks the held score against
 * that item's price, then either shows a toast or opens the account-binding screen with the chosen
 * item.
 */
package com.caldatia.funny.caldatia.module.me.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.golive.goo.R
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.me.adapter.ScoreMoneyAdapter
import com.caldatia.funny.caldatia.module.me.request.AccountApi
import com.caldatia.funny.caldatia.module.me.bean.ExchangeScore
import com.caldatia.funny.caldatia.module.me.bean.ScoreMoney
import com.caldatia.funny.caldatia.module.me.interfaces.ItemClick
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.DialogUtils
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.caldatia.funny.caldatia.widget.SpaceItemDecoration

class ScoreExchangeActivity : BaseActivity(), View.OnClickListener {
    private lateinit var imgBack: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvHistory: TextView
    private lateinit var tvTotal: TextView
    private lateinit var tvScore: TextView
    private lateinit var tvLive: TextView
    private lateinit var tvVideo: TextView
    private lateinit var tvGetScore: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var mView: View
    private lateinit var scoreMoneyAdapter: ScoreMoneyAdapter
    /**
     * This is assigned only in onSuccess. Reading it earlier throws, but item clicks can only
     * happen once the grid exists.
     */
    private lateinit var exchangeScore: ExchangeScore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_score_exchange)
        initViews()
        setListeners()
        // The list is built only when the exchange data request succeeds.
        getExchangeData()
    }

    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()
    }

    /**
     * Runs only after exchangeScore is assigned and its list is non-null, which onSuccess ensures.
     * Each call adds another SpaceItemDecoration, so calling it twice would stack the spacing.
     */
    private fun initRecyclerView() {
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        scoreMoneyAdapter = ScoreMoneyAdapter(this, exchangeScore.scoreMoneyList!!, ExchangeItemClick())
        recyclerView.adapter = scoreMoneyAdapter
        recyclerView.addItemDecoration(SpaceItemDecoration(15, 15, 15, 15))
    }

    private fun getExchangeData() {
        AccountApi.getExchangeScore(object : ResponseCallback<ExchangeScore> {
            override fun onSuccess(dataResponse: ExchangeScore) {
                exchangeScore = dataResponse
                // A null list is replaced with an empty one so the non-null assertions here and in
                // ExchangeItemClick cannot throw. An empty list gives an empty grid.
                if (exchangeScore.scoreMoneyList == null)
                    exchangeScore.scoreMoneyList = ArrayList<ScoreMoney>()
                // Concatenating with a string turns each value into text for the text property.
                tvTotal.text = "" + exchangeScore.total
                tvLive.text = "" + exchangeScore.live
                tvVideo.text = "" + exchangeScore.video
                tvScore.text = "" + exchangeScore.score
                initRecyclerView()
            }

            // On failure or error only a toast is shown. The summary keeps its layout text and no
            // grid is built.
            override fun onFailure(s: String?) {
                ToastUtils.showToast(getString(R.string.failed_to_get_the_integral_data))
            }

            override fun onError(e: Throwable) {
                ToastUtils.showToast(getString(R.string.network_or_service_error))
            }

            // There is no loading indicator to hide, so this is left empty.
            override fun hideLoading() {
            }
        })
    }

    override fun initViews() {
        super.initViews()
        imgBack = findViewById(R.id.img_back)
        tvTitle = findViewById(R.id.tv_title)
        tvHistory = findViewById(R.id.tv_history)
        tvTotal = findViewById(R.id.tv_total)
        tvScore = findViewById(R.id.tv_score)
        tvLive = findViewById(R.id.tv_live)
        tvVideo = findViewById(R.id.tv_video)
        tvGetScore = findViewById(R.id.tv_get_score)
        recyclerView = findViewById(R.id.recyclerView)
        mView = findViewById(R.id.view)
        setHeightToStatusBar(mView)
        tvTitle.setText(R.string.exchange)
        tvHistory.setVisibility(View.VISIBLE)
        val paint = tvGetScore.getPaint()
        // OR-ing keeps the paint's existing flags while adding underline.
        paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG//下划线
    }

    override fun setListeners() {
        super.setListeners()
        imgBack.setOnClickListener(this)
        tvHistory.setOnClickListener(this)
        tvGetScore.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> finish()
            R.id.tv_history -> {
                startActivity(Intent(this, ExchangeHistoryActivity::class.java))
            }
            R.id.tv_get_score -> {
                // The dialog has an empty title and only an OK button, whose listener does nothing
                // beyond closing the dialog.
                DialogUtils.showDialog(this, "", getString(R.string.get_score_tip), getString(R.string.ok_capital), false, { _, _ -> })
            }
        }
    }

    /**
     * This is an inner class so it can read the activity's exchangeScore.
     */
    inner class ExchangeItemClick : ItemClick {
        override fun OnItemClick(v: View, position: Int) {
            // The position indexes the same list that was given to the adapter, so it picks the
            // tapped item.
            val scoreMoney: ScoreMoney = exchangeScore.scoreMoneyList!!.get(position)

            // With a score of 80 and a price of 100 the toast is shown. With a score of 100 and a
            // price of 100 the exchange proceeds, because equal is not less.
            if (exchangeScore.score < scoreMoney.price) {
                ToastUtils.showToast(getString(R.string.lack_of_integral))
            } else {
                val intent: Intent = Intent(baseContext, BindAccountActivity::class.java)
                // The chosen item is passed under the key "exchangeScore". putExtra needs it to be
                // Serializable or Parcelable.
                intent.putExtra("exchangeScore",scoreMoney)
                startActivity(intent)
            }
        }
    }
}
