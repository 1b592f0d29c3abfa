// Stands in for the payment service behind PayUtils (its pay page and billing SDK). Billing is not rebuilt here: no
// purchase is made, and every payment is answered unpaid. [BillingService.paid] is the one switch; only a test may
// set it, no main code does.
package com.caldatia.billing

import android.app.Activity
import android.os.Handler
import android.os.Looper

object BillingService {
    /** Whether payments succeed: false (unpaid) unless a test sets it. */
    @JvmStatic
    var paid = false

    interface Callback {
        fun onPaid()
        fun onUnpaid(reason: String)
    }

    /** Pays [amount] for product [productId] the [payType] way; the answer comes later on the main thread. */
    fun purchase(activity: Activity, productId: Int, amount: Double, payType: Int, callback: Callback) {
        Handler(Looper.getMainLooper()).post {
            if (paid) callback.onPaid() else callback.onUnpaid("payment service not available")
        }
    }
}
