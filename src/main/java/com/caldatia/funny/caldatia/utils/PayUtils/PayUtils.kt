package com.caldatia.funny.caldatia.utils.PayUtils

import android.app.Activity
import android.content.Intent
import com.caldatia.billing.BillingService
import com.caldatia.funny.caldatia.module.me.bean.GoodItem
import com.caldatia.funny.caldatia.module.pays.bean.Goods
import com.caldatia.funny.caldatia.module.pays.bean.PayOrder
import com.caldatia.funny.caldatia.module.pays.payment.PayApi
import com.caldatia.funny.caldatia.retrofits.ResponseCallback

/**
 * Pays for a coin package or a VIP package: creates the (unpaid) order on the server, pays it
 * through the payment service, and tells the screen how the payment went.
 */
class PayUtils(private val activity: Activity) {
    interface PayListener {
        fun onStartPay()
        fun onPaySuccess()
        fun onPayFailed()
        fun onInvalidPay()
        fun onPayCancel()
    }

    private var listener: PayListener? = null
    private var payType = -1
    private var productId = 0
    /** 1 coins (goods), 2 a VIP good, as the server's orders tell them apart. */
    private var goodsType = 1
    private var amount: Double? = null

    fun setListener(listener: PayListener) {
        this.listener = listener
    }

    fun setPayType(payType: Int) {
        this.payType = payType
    }

    /** A coin package. */
    fun setSelectedGood(goods: Goods) {
        productId = goods.id
        goodsType = 1
        amount = goods.price
    }

    /** A VIP package. */
    fun setVipGood(good: GoodItem) {
        productId = good.id
        goodsType = 2
        amount = good.price
    }

    /** Pays for the chosen package the chosen way; without both the payment is invalid. */
    fun pay() {
        val price = amount
        if (payType < 0 || price == null) {
            listener?.onInvalidPay()
            return
        }
        listener?.onStartPay()
        PayApi.createOrder(productId, goodsType, payType, object : ResponseCallback<PayOrder> {
            override fun onSuccess(dataResponse: PayOrder) {
                BillingService.purchase(activity, productId, price, payType, object : BillingService.Callback {
                    override fun onPaid() {
                        listener?.onPaySuccess()
                    }

                    override fun onUnpaid(reason: String) {
                        listener?.onPayFailed()
                    }
                })
            }

            override fun onFailure(message: String?) {
                listener?.onPayFailed()
            }

            override fun onError(e: Throwable) {
                listener?.onPayFailed()
            }
        })
    }

    /** The payment service answers through its callback and opens no page, so no page result comes back here. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /** A payment that answers after the screen is gone tells nobody. */
    fun onDestroy() {
        listener = null
    }
}
