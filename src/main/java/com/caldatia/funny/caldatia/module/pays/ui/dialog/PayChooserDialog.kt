/*
 * Shows a bottom sheet where the user picks a coin pack from a three-column grid and a pay way
 * from a list, each filled by its own PayApi request started in the constructor. Each request,
 * whichever answers first, replaces its list, marks and selects the first item and redraws its
 * adapter; the adapters' listeners then overwrite the selection as the user taps. Pay now reads
 * both selections, closes the dialog and passes them to the listener from setOnPayClickListener,
 * which may be set any time before the tap.
 */
package com.caldatia.funny.caldatia.module.pays.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.caldatia.funny.caldatia.module.me.adapter.PayWayAdapter
import com.caldatia.funny.caldatia.module.pays.adapter.GoodsAdapter
import com.caldatia.funny.caldatia.module.pays.bean.Goods
import com.caldatia.funny.caldatia.module.pays.bean.PayWay
import com.caldatia.funny.caldatia.module.pays.payment.PayApi
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.golive.goo.R

/**
 * Chooses a coin pack and a pay way (the first of each preselected); pay now hands the pay way's
 * id and name and the pack to the listener and closes.
 */
class PayChooserDialog(activity: Activity) : Dialog(activity, R.style.MyTransparentDialog) {
    /**
     * Shared by reference with the adapters, so the requests refill these lists in place and then
     * notify.
     */
    private val goodsList = ArrayList<Goods>()
    private val payWays = ArrayList<PayWay>()
    private val goodsAdapter = GoodsAdapter(activity, goodsList, true)
    private val payWayAdapter = PayWayAdapter(payWays)
    private var selectedGoods: Goods? = null
    private var selectedPayWay: PayWay? = null
    private var onPayClick: ((Int, String, Goods) -> Unit)? = null

    init {
        setContentView(R.layout.dialog_pay_chooser)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        findViewById<RecyclerView>(R.id.pay_goods).apply {
            layoutManager = GridLayoutManager(activity, 3)
            adapter = goodsAdapter
        }
        findViewById<RecyclerView>(R.id.pay_ways).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = payWayAdapter
        }
        goodsAdapter.setOnGoodsSelectedListener { selectedGoods = it }
        // The position indexes payWays, the same list the adapter shows.
        payWayAdapter.setOnPayWaySelected { position, _ -> selectedPayWay = payWays[position] }
        findViewById<View>(R.id.pay_now).setOnClickListener {
            val goods = selectedGoods
            val payWay = selectedPayWay
            // Until both requests have answered with at least one item, nothing is selected and
            // the tap does nothing; a failed request leaves its list empty, since only onSuccess
            // is overridden.
            if (goods != null && payWay != null) {
                dismiss()
                onPayClick?.invoke(payWay.id, payWay.name, goods)
            }
        }
        PayApi.getGoodsList(object : ResponseCallback<List<Goods>> {
            override fun onSuccess(data: List<Goods>) {
                goodsList.clear()
                goodsList.addAll(data)
                selectedGoods = goodsList.firstOrNull()?.apply { isSelected = true }
                goodsAdapter.notifyDataSetChanged()
            }
        })
        PayApi.getPayWays(object : ResponseCallback<List<PayWay>> {
            override fun onSuccess(data: List<PayWay>) {
                payWays.clear()
                payWays.addAll(data)
                selectedPayWay = payWays.firstOrNull()?.apply { isSelected = true }
                payWayAdapter.notifyDataSetChanged()
            }
        })
    }

    /** Listener of pay now: (pay way id, pay way name, coin pack). */
    fun setOnPayClickListener(listener: (type: Int, payWay: String, goods: Goods) -> Unit) {
        onPayClick = listener
    }
}
