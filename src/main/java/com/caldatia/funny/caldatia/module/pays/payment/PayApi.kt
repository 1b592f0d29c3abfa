/*
 * Makes the payment calls to the server. Each public function collects the identifiers its
 * endpoint needs, builds a PaysServices proxy from RetrofitManager, runs the request on the IO
 * scheduler and delivers the result on the Android main thread. A start consumer attached with
 * doOnSubscribe runs when subscription begins. If DeviceUtils sees no connection, it calls
 * onNoNetwork on the caller's ResponseCallback, but the request is still sent. An observer then
 * turns the BaseResponse into onSuccess, onFailure or onError on that same callback.
 */
package com.caldatia.funny.caldatia.module.pays.payment

import com.caldatia.funny.caldatia.MyApp
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.pays.bean.Goods
import com.caldatia.funny.caldatia.module.pays.bean.PayOrder
import com.caldatia.funny.caldatia.module.pays.bean.PayWay
import com.caldatia.funny.caldatia.module.pays.bean.RechargeRecord
import com.caldatia.funny.caldatia.module.pays.interfaces.PaysServices
import com.caldatia.funny.caldatia.retrofits.BaseResponse
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.retrofits.RetrofitManager
import com.caldatia.funny.caldatia.utils.DeviceUtils2
import com.caldatia.funny.caldatia.utils.ErrorMessageUtils
import com.caldatia.funny.caldatia.utils.DeviceUtils
import com.caldatia.funny.caldatia.utils.ToastUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object PayApi {

    /**
     * Takes the device identifier from DeviceUtils2, while createOrder uses the
     * device id stored in AppConfig.
     */
    fun getGoodsList(listener: ResponseCallback<List<Goods>>) {
        val deviceId = DeviceUtils2.getDeviceId()
        RetrofitManager.buildApiRetrofit().create(PaysServices::class.java)
                .selAllGoods(deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(SelectGoodsStartConsumer(listener))
                .subscribe(SelectGoodsObserver(listener))
    }

    fun createOrder(productId: Int, goodsType: Int, payType: Int, listener: ResponseCallback<PayOrder>) {
        val uid = AppConfig.getUserId()
        val rcv = AppConfig.getRcv()
        val country = AppConfig.getCountry()
        val deviceId = AppConfig.deviceId()
        val ip = AppConfig.getIp()
        // A negative user id calls onFailure(null) at once, with no request and no connectivity
        // check, so callbacks must accept a null message.
        if (uid < 0) {
            listener.onFailure(null)
        } else {
            RetrofitManager.buildApiRetrofit().create(PaysServices::class.java)
                    .createOrder(uid, deviceId, productId, goodsType, country, rcv, ip, payType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(CreateOrderStartConsumer(listener))
                    .subscribe(CreateOrderObserver(listener))
        }
    }

    /**
     * offset and size go to the server unchanged for paging, and the user id is not checked here,
     * so a negative id is sent as it is.
     */
    fun getRechargeHistory(offset: Int, size: Int, listener: ResponseCallback<List<RechargeRecord>>) {
        val userId = AppConfig.getUserId()
        RetrofitManager.buildApiRetrofit().create(PaysServices::class.java)
                .payHistory(userId, offset, size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(PayHistoryStartConsumer(listener))
                .subscribe(PayHistoryObserver(listener))
    }

    /**
     * Uses the shared PayWayStartConsumer, which holds no listener, so this call never reports
     * onNoNetwork and a lost connection shows up only as an error from the request.
     */
    fun getPayWays(listener: ResponseCallback<List<PayWay>>) {
        val deviceId = DeviceUtils2.getDeviceId()
        val ip = AppConfig.getIp()
        RetrofitManager.buildApiRetrofit().create(PaysServices::class.java)
                .payWay(deviceId, ip)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(PayWayStartConsumer)
                .subscribe(PayWayObserver(listener))
    }

    /**
     * Runs at subscription time for getGoodsList. It shows nothing: it only calls onNoNetwork when
     * offline and leaves the request running.
     */
    private class SelectGoodsStartConsumer internal constructor(private val listener: ResponseCallback<List<Goods>>) : Consumer<Disposable> {
        @Throws(Exception::class)
        override fun accept(disposable: Disposable) {
            checkNetwork(disposable)
        }

        fun checkNetwork(disposable: Disposable) {
            if (!DeviceUtils.isNetworkAvailable()) {
                listener.onNoNetwork()
            }
        }
    }

    private class CreateOrderStartConsumer internal constructor(private val listener: ResponseCallback<PayOrder>) : Consumer<Disposable> {
        @Throws(Exception::class)
        override fun accept(disposable: Disposable) {
            checkNetwork(disposable)
        }

        fun checkNetwork(disposable: Disposable) {
            if (!DeviceUtils.isNetworkAvailable()) {
                listener.onNoNetwork()
            }
        }
    }

    private class PayHistoryStartConsumer internal constructor(private val listener: ResponseCallback<List<RechargeRecord>>) : Consumer<Disposable> {
        @Throws(Exception::class)
        override fun accept(disposable: Disposable) {
            checkNetwork(disposable)
        }

        fun checkNetwork(disposable: Disposable) {
            if (!DeviceUtils.isNetworkAvailable()) {
                listener.onNoNetwork()
            }
        }
    }

    private object PayWayStartConsumer : Consumer<Disposable> {
        @Throws(Exception::class)
        override fun accept(disposable: Disposable) {
            checkNetwork(disposable)
        }

        fun checkNetwork(disposable: Disposable) {
            DeviceUtils.isNetworkAvailable()
        }
    }

    /**
     * Maps the getPayWays response onto the caller's callback. onSubscribe keeps no Disposable
     * and onComplete does nothing, so the request cannot be cancelled through this observer.
     */
    private class PayWayObserver internal constructor(private val listener: ResponseCallback<List<PayWay>>) : Observer<BaseResponse<List<PayWay>>> {

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(response: BaseResponse<List<PayWay>>) {
            handleResponse(response)
        }

        fun handleResponse(response: BaseResponse<List<PayWay>>) {
            // 1000 is the success code
            if (response.code == 1000) {
                // data is asserted non-null, so a success code that comes with no data throws here
                // instead of reaching onSuccess.
                listener.onSuccess(response.data!!)
            } else {
                // On any other code the user sees a toast built by ErrorMessageUtils from the
                // code, while the callback gets the server's own message text.
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code, MyApp.appConfig.context))
                listener.onFailure(response.message)
            }
        }

        /**
         * Transport or parsing failures skip the toast and only pass the throwable on to the
         * callback.
         */
        override fun onError(e: Throwable) {
            e.printStackTrace()
            listener.onError(e)
        }

        override fun onComplete() {

        }
    }

    /**
     * Maps the getGoodsList response like PayWayObserver: 1000 hands over the goods, any other
     * code toasts and reports onFailure with the server's message.
     */
    private class SelectGoodsObserver internal constructor(private val listener: ResponseCallback<List<Goods>>) : Observer<BaseResponse<List<Goods>>> {

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(response: BaseResponse<List<Goods>>) {
            if (response.code == 1000) {
                listener.onSuccess(response.data!!)
            } else {
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code, MyApp.appConfig.context))
                listener.onFailure(response.message)
            }
        }

        override fun onError(e: Throwable) {
            e.printStackTrace()
            listener.onError(e)
        }

        override fun onComplete() {

        }
    }

    /**
     * Hands the created (still unpaid) order to the payer on 1000; any other code toasts and
     * reports onFailure.
     */
    private class CreateOrderObserver internal constructor(private val listener: ResponseCallback<PayOrder>) : Observer<BaseResponse<PayOrder>> {

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(response: BaseResponse<PayOrder>) {
            if (response.code == 1000) {
                listener.onSuccess(response.data!!)
            } else {
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code, MyApp.appConfig.context))
                listener.onFailure(response.message)
            }
        }

        override fun onError(e: Throwable) {
            e.printStackTrace()
            listener.onError(e)
        }

        override fun onComplete() {

        }
    }

    /**
     * Maps one page of the recharge history: 1000 delivers the page, 1001 (no more records)
     * becomes onEmpty without a toast, any other code toasts and reports onFailure.
     */
    private class PayHistoryObserver internal constructor(private val listener: ResponseCallback<List<RechargeRecord>>) : Observer<BaseResponse<List<RechargeRecord>>> {

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(response: BaseResponse<List<RechargeRecord>>) {
            if (response.code == 1000) {
                listener.onSuccess(response.data!!)
            } else if (response.code == 1001) {
                listener.onEmpty()
            } else {
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code, MyApp.appConfig.context))
                listener.onFailure(response.message)
            }
        }

        override fun onError(e: Throwable) {
            e.printStackTrace()
            listener.onError(e)
        }

        override fun onComplete() {

        }
    }
}
