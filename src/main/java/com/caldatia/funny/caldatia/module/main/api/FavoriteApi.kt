/*
 * Sends the main module's person-center, live-status, follow, follow-list, ranking, user-search,
 * video and certification requests and reports each result to a ResponseCallback. Each public
 * method reads identity values from AppConfig, may return early on a negative
 * id, builds a MainService from RetrofitManager.buildApiRetrofit(), and chains the call through
 * subscribeOn, observeOn and doOnSubscribe before subscribing. Every chain pairs a Loading consumer, which receives the
 * Disposable, with an Observer that branches on BaseResponse.code. The observers share one shape:
 * code 1000 takes the data path, 1001 takes an endpoint-specific path, and other codes show an
 * ErrorMessageUtils toast. Nothing is kept between calls; each request gets fresh Loading and
 * Observer instances bound to its own listener.
 */
package com.caldatia.funny.caldatia.module.main.api

import com.caldatia.funny.caldatia.MyApp
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.home.bean.VideoItem
import com.caldatia.funny.caldatia.module.main.bean.CertificationObject
import com.caldatia.funny.caldatia.module.main.bean.FavoriteBean
import com.caldatia.funny.caldatia.module.main.bean.PersonCenterObject
import com.caldatia.funny.caldatia.module.main.bean.RankItem
import com.caldatia.funny.caldatia.module.main.bean.SearchUserResult
import com.caldatia.funny.caldatia.module.main.interfaces.MainService
import com.caldatia.funny.caldatia.retrofits.BaseResponse
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.retrofits.RetrofitManager
import com.caldatia.funny.caldatia.utils.DeviceUtils
import com.caldatia.funny.caldatia.utils.ErrorMessageUtils
import com.caldatia.funny.caldatia.utils.ToastUtils

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Holds no fields, and no subscription is stored anywhere, so every call builds its own
 * MainService and runs independently of earlier ones.
 */
object FavoriteApi {

    /**
     * The target personId is sent together with the viewer id, the token and the signature.
     */
    fun getPersonCenter(
        personId: Int,
        listener: ResponseCallback<PersonCenterObject>
    ) {
        //登录用户id
        val loginUserId = AppConfig.getUserId()
        val token = AppConfig.getToken()
        val signature = AppConfig.sign()

        // Any negative id, for example -1, fails at once with onFailure(null) and sends nothing;
        // an id of 0 passes and is sent as is.
        if (loginUserId < 0) {
            listener.onFailure(null)
            return
        }

        // MainService arguments are positional, so the order viewer id, token, personId, signature
        // must match the personCenter declaration.
        RetrofitManager.buildApiRetrofit()
            .create(MainService::class.java)
            .personCenter(
                loginUserId,
                token,
                personId,
                signature
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(PersonCenterLoading(listener))
            .subscribe(PersonCenterObserver(listener))
    }

    /**
     * Asks about anchorId for the AppConfig user. The body is ignored and only the reply code
     * decides the Boolean.
     */
    fun loadLiveStatus(anchorId: Int, listener: ResponseCallback<Boolean>) {
        //用户ID
        val userId = AppConfig.getUserId()
        // A negative user id returns without calling any listener method, so the caller receives
        // no callback for this request.
        if (userId < 0) {
            return
        }

        RetrofitManager.buildApiRetrofit()
            .create(MainService::class.java)
            .liveStatus(userId, anchorId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(LiveStatusLoading(listener))
            .subscribe(LiveStatusObserver(listener))
    }

    /**
     * Only anchorId, viewerId and status reach MainService.follow, and status is passed through
     * unchanged. The listener always gets a Boolean from FollowObserver, never onFailure or
     * onEmpty.
     */
    fun setFavorite(anchorId: Int, status: Int, listener: ResponseCallback<Boolean>) {
        //用户ID
        val viewerId = AppConfig.getUserId()
        //用户登录凭证
        val token = AppConfig.getToken()
        //用户验证标记
        val sign = AppConfig.sign()
        //客户端类型
        val clientType = AppConfig.clientType()

        // A negative viewer id returns silently, with no listener call.
        if (viewerId < 0) {
            return
        }

        RetrofitManager.buildApiRetrofit()
            .create(MainService::class.java)
            .follow(anchorId, viewerId, status)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(FollowLoading(listener))
            .subscribe(FollowObserver(listener))
    }

    /**
     * sortType, page and pageSize are forwarded untouched, with no range checks here. Code 1001
     * ends in onEmpty and other non-1000 codes end in onFailure.
     */
    fun getFavoriteList(
        sortType: Int,
        page: Int,
        pageSize: Int,
        listener: ResponseCallback<List<FavoriteBean>>
    ) {
        //用户ID
        val userId = AppConfig.getUserId()
        //用户登录凭证
        val token = AppConfig.getToken()
        //用户验证标记
        val sign = AppConfig.sign()
        //客户端类型
        val clientType = AppConfig.clientType()

        // A negative user id fails fast with onFailure(null) before any request is built.
        if (userId < 0) {
            listener.onFailure(null)
            return
        }

        RetrofitManager.buildApiRetrofit()
            .create(MainService::class.java)
            .followList(
                userId,
                page,
                pageSize,
                sortType,
                clientType,
                token,
                sign
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(FollowListLoading(listener))
            .subscribe(FollowListObserver(listener))
    }

    /**
     * Only the ranking type goes to the server; the board is not paged.
     */
    fun getRanking(
        type: Int,
        listener: ResponseCallback<List<RankItem>>
    ) {
        // A negative type id fails with onFailure(null) and sends no request.
        if (type < 0) {
            listener.onFailure(null)
            return
        }

        RetrofitManager.buildApiRetrofit()
            .create(MainService::class.java)
            .rankingList(type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(RankingLoading(listener))
            .subscribe(RankingObserver(listener))
    }

    /**
     * Sets whether the search frame shows (mode 1 shown, 2 hidden) for the AppConfig user. The
     * listener gets a Boolean through FollowLoading and FollowObserver, as for follow changes.
     */
    fun setSearchVisibility(mode: Int, listener: ResponseCallback<Boolean>) {
        val userId = AppConfig.getUserId()
        if (userId < 0) {
            return
        }
        RetrofitManager.buildApiRetrofit()
            .create(MainService::class.java)
            .searchVisibility(userId, mode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(FollowLoading(listener))
            .subscribe(FollowObserver(listener))
    }

    /**
     * There is no user-id guard here, so even a negative AppConfig user id is sent along with
     * searchId.
     */
    fun searchUserInfo(searchId: Int, listener: ResponseCallback<SearchUserResult>) {
        //用户ID
        val userId = AppConfig.getUserId()
        //用户登录凭证
        val token = AppConfig.getToken()
        //用户验证标记
        val sign = AppConfig.sign()
        //客户端类型
        val clientType = AppConfig.clientType()

        RetrofitManager.buildApiRetrofit()
            .create(MainService::class.java)
            .searchUserInfo(searchId, userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(SearchUserLoading(listener))
            .subscribe(SearchUserObserver(listener))
    }

    /**
     * Sends page, pageSize, versionCode, userId and viewerId in that order. Only userId is checked
     * before the request is built.
     */
    fun loadVideosByUserId(
        page: Int,
        pageSize: Int,
        versionCode: Int,
        listener: ResponseCallback<MutableList<VideoItem>>
    ) {
        //用户登录凭证
        val token = AppConfig.getToken()
        //用户验证标记
        val sign = AppConfig.sign()
        //客户端类型
        val clientType = AppConfig.clientType()
        //登录用户id
        val viewerId = AppConfig.getUserId()
        //用户id
        val userId = AppConfig.getUserId()

        // A negative user id only calls hideLoading. The caller gets no onSuccess, onEmpty or
        // onFailure for this request.
        if (userId < 0) {
            listener.hideLoading()
            return
        }


        RetrofitManager.buildApiRetrofit()
            .create(MainService::class.java)
            .selVideoByUserId(
                page,
                pageSize,
                versionCode,
                userId,
                viewerId
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(VideoLoading(listener))
            .subscribe(VideoObserver(listener))
    }

    /**
     * Sends the user id with the token, client type and sign. There is no id guard, so the
     * request is built on every call.
     */
    fun getCertificationInfo(userId: Int, listener: ResponseCallback<CertificationObject>) {
        //用户登录凭证
        val token = AppConfig.getToken()
        //用户验证标记
        val sign = AppConfig.sign()
        //客户端类型
        val clientType = AppConfig.clientType()

        RetrofitManager.buildApiRetrofit()
            .create(MainService::class.java)
            .isAudit(
                userId,
                token,
                clientType,
                sign
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(AuditLoading(listener))
            .subscribe(AuditObserver(listener))
    }

    /**
     * Called with the Disposable when the chain is subscribed. The Disposable is only passed along
     * to showLoading and is not stored.
     */
    private class FollowLoading internal constructor(private val listener: ResponseCallback<*>?) :
        Consumer<Disposable> {

        @Throws(Exception::class)
        override fun accept(disposable: Disposable) {
            showLoading(disposable)
        }

        private fun showLoading(disposable: Disposable) {
            // The listener's showLoading is reached only when DeviceUtils reports a network
            // connection, so a request that is really sent shows it. Every Loading class in this
            // object uses this same condition.
            if (DeviceUtils.isNetworkAvailable()) {
                listener?.showLoading()
            }
        }
    }

    /**
     * Turns a String reply into a Boolean for follow changes. The reply body itself is never read.
     */
    private class FollowObserver(private val listener: ResponseCallback<Boolean>?) :
        Observer<BaseResponse<String>> {
        /**
         * Left empty: the Disposable is not kept, so the request cannot be disposed through this
         * observer.
         */
        override fun onSubscribe(disposable: Disposable) {

        }

        override fun onNext(response: BaseResponse<String>) {
            handleFollowResult(response)
        }

        private fun handleFollowResult(response: BaseResponse<String>) {
            // Only code 1000 reports true. Every other code, 1001 included, shows the error toast
            // and reports false through onSuccess.
            if (response.code == 1000) {
                listener?.onSuccess(true)
            } else {
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code, MyApp.appConfig.context))
                listener?.onSuccess(false)
            }
        }

        /**
         * Errors raised in the chain go straight to onError without a toast.
         */
        override fun onError(e: Throwable) {
            listener?.onError(e)
        }

        /**
         * Nothing runs after the reply; all listener calls happen in onNext or onError.
         */
        override fun onComplete() {}
    }

    /**
     * Same loading rule as FollowLoading, applied to follow-list requests.
     */
    private class FollowListLoading internal constructor(private val listener: ResponseCallback<*>?) :
        Consumer<Disposable> {

        @Throws(Exception::class)
        override fun accept(disposable: Disposable) {
            showLoading(disposable)
        }

        private fun showLoading(disposable: Disposable) {
            if (DeviceUtils.isNetworkAvailable()) {
                listener?.showLoading()
            }
        }
    }

    /**
     * Delivers one page of FavoriteBean items, an empty signal, or a failure message.
     */
    private class FollowListObserver(private val listener: ResponseCallback<List<FavoriteBean>>?) :
        Observer<BaseResponse<List<FavoriteBean>>> {

        override fun onSubscribe(disposable: Disposable) {

        }

        override fun onNext(response: BaseResponse<List<FavoriteBean>>) {
            handleFollowListResult(response)
        }

        private fun handleFollowListResult(response: BaseResponse<List<FavoriteBean>>) {
            // hideLoading runs before the code check, so it fires on every reply whichever branch
            // follows.
            listener?.hideLoading()
            if (response.code == 1000) {
                // data!! throws a NullPointerException if a 1000 reply carries no data.
                listener?.onSuccess(response.data!!)
            } else if (response.code == 1001) {
                // Code 1001 goes to onEmpty without a toast.
                listener?.onEmpty()
            } else {
                // Any other code, for example 1002, shows the ErrorMessageUtils text for that code
                // and passes the server's msg to onFailure.
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code, MyApp.appConfig.context))
                listener?.onFailure(response.message)
            }
        }

        /**
         * Loading is hidden here too, so a failed request does not leave the loading state on.
         */
        override fun onError(e: Throwable) {
            listener?.hideLoading()
            listener?.onError(e)
        }

        override fun onComplete() {}
    }

    /**
     * Same loading rule as the other Loading consumers, applied to certification audit requests.
     */
    private class AuditLoading internal constructor(private val listener: ResponseCallback<*>?) :
        Consumer<Disposable> {

        @Throws(Exception::class)
        override fun accept(disposable: Disposable) {
            showLoading(disposable)
        }

        private fun showLoading(disposable: Disposable) {
            if (DeviceUtils.isNetworkAvailable()) {
                listener?.showLoading()
            }
        }
    }

    /**
     * Reports the CertificationObject for getCertificationInfo.
     */
    private class AuditObserver(private val listener: ResponseCallback<CertificationObject>?) :
        Observer<BaseResponse<CertificationObject>> {

        override fun onSubscribe(disposable: Disposable) {

        }

        override fun onNext(response: BaseResponse<CertificationObject>) {
            handleAuditResult(response)
        }

        private fun handleAuditResult(response: BaseResponse<CertificationObject>) {
            // hideLoading runs first for every reply code.
            listener?.hideLoading()
            // Code 1000 passes data!!, which must be non-null, to onSuccess.
            if (response.code == 1000) {
                listener?.onSuccess(response.data!!)
            } else if (response.code == 1001) {
                // Code 1001 passes the server msg to onFailure without a toast.
                listener?.onFailure(response.message)
            } else {
                // For any other code, only the toast is shown and no further listener method is
                // called.
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code, MyApp.appConfig.context))
            }
        }

        override fun onError(e: Throwable) {
            listener?.hideLoading()
            listener?.onError(e)
        }

        override fun onComplete() {}
    }

    /**
     * Same loading rule, applied to live-status requests.
     */
    private class LiveStatusLoading internal constructor(private val listener: ResponseCallback<*>?) :
        Consumer<Disposable> {

        @Throws(Exception::class)
        override fun accept(disposable: Disposable) {
            showLoading(disposable)
        }

        private fun showLoading(disposable: Disposable) {
            if (DeviceUtils.isNetworkAvailable()) {
                listener?.showLoading()
            }
        }
    }

    /**
     * Maps the live-status reply code to a Boolean.
     */
    private class LiveStatusObserver(private val listener: ResponseCallback<Boolean>?) :
        Observer<BaseResponse<String>> {

        override fun onSubscribe(disposable: Disposable) {

        }

        override fun onNext(response: BaseResponse<String>) {
            handleLiveStatusResult(response)
        }

        private fun handleLiveStatusResult(response: BaseResponse<String>) {
            // Both 1000 and 1001 report true. For example, a 1001 reply yields onSuccess(true)
            // with no toast.
            if (response.code == 1000 || response.code == 1001) {
                listener?.onSuccess(true)
            } else {
                // Any other code shows the toast and reports false. As with follow, onFailure is
                // never used here.
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code, MyApp.appConfig.context))
                listener?.onSuccess(false)
            }
        }

        override fun onError(e: Throwable) {
            listener?.onError(e)
        }

        override fun onComplete() {}
    }

    /**
     * Same loading rule, applied to person-center requests.
     */
    private class PersonCenterLoading internal constructor(private val listener: ResponseCallback<*>?) :
        io.reactivex.functions.Consumer<Disposable> {

        @Throws(Exception::class)
        override fun accept(disposable: Disposable) {
            showLoading(disposable)
        }

        private fun showLoading(disposable: Disposable) {
            if (DeviceUtils.isNetworkAvailable()) {
                listener?.showLoading()
            }
        }
    }

    /**
     * Delivers a PersonCenterObject. This observer never calls hideLoading.
     */
    private class PersonCenterObserver(private val listener: ResponseCallback<PersonCenterObject>?) :
        Observer<BaseResponse<PersonCenterObject>> {
        override fun onSubscribe(disposable: Disposable) {

        }

        override fun onNext(response: BaseResponse<PersonCenterObject>) {
            handlePersonCenterResult(response)
        }

        private fun handlePersonCenterResult(response: BaseResponse<PersonCenterObject>) {
            // 1000 and 1001 are treated alike, so a 1001 reply must also carry data or the !!
            // throws.
            if (response.code == 1000 || response.code == 1001) {
                listener?.onSuccess(response.data!!)
            } else {
                // Other codes show the toast and pass the server msg to onFailure.
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code, MyApp.appConfig.context))
                listener?.onFailure(response.message)
            }
        }

        override fun onError(e: Throwable) {
            listener?.onError(e)
        }

        override fun onComplete() {}
    }

    /**
     * Same loading rule, applied to ranking requests.
     */
    private class RankingLoading internal constructor(private val listener: ResponseCallback<*>?) :
        io.reactivex.functions.Consumer<Disposable> {
        @Throws(Exception::class)
        override fun accept(disposable: Disposable) {
            showLoading(disposable)
        }

        private fun showLoading(disposable: Disposable) {
            if (DeviceUtils.isNetworkAvailable()) {
                listener?.showLoading()
            }
        }
    }

    /**
     * Ranking results follow the same code handling as the follow list.
     */
    private class RankingObserver(private val listener: ResponseCallback<List<RankItem>>?) :
        Observer<BaseResponse<List<RankItem>>> {
        override fun onSubscribe(disposable: Disposable) {

        }

        override fun onNext(response: BaseResponse<List<RankItem>>) {
            handleRankingResult(response)
        }

        private fun handleRankingResult(response: BaseResponse<List<RankItem>>) {
            // hideLoading runs first, whatever the code.
            listener?.hideLoading()
            // Code 1000 passes data!!, which must be non-null, to onSuccess.
            if (response.code == 1000) {
                listener?.onSuccess(response.data!!)
            } else if (response.code == 1001) {
                // Code 1001 goes to onEmpty with no toast.
                listener?.onEmpty()
            } else {
                // Other codes show the toast and pass msg to onFailure.
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code, MyApp.appConfig.context))
                listener?.onFailure(response.message)
            }
        }

        /**
         * Loading is cleared before the error is reported.
         */
        override fun onError(e: Throwable) {
            listener?.hideLoading()
            listener?.onError(e)
        }

        override fun onComplete() {}
    }

    /**
     * Same loading rule, applied to user searches.
     */
    private class SearchUserLoading internal constructor(private val listener: ResponseCallback<*>?) :
        Consumer<Disposable> {
        @Throws(Exception::class)
        override fun accept(disposable: Disposable) {
            showLoading(disposable)
        }

        private fun showLoading(disposable: Disposable) {
            if (DeviceUtils.isNetworkAvailable()) {
                listener?.showLoading()
            }
        }
    }

    /**
     * Search results are handled like the lists, but without any hideLoading call.
     */
    private class SearchUserObserver(private val listener: ResponseCallback<SearchUserResult>?) :
        Observer<BaseResponse<SearchUserResult>> {
        override fun onSubscribe(disposable: Disposable) {

        }

        override fun onNext(response: BaseResponse<SearchUserResult>) {
            handleSearchUserResult(response)
        }

        private fun handleSearchUserResult(response: BaseResponse<SearchUserResult>) {
            // A 1000 reply must carry data, because the !! throws on null.
            if (response.code == 1000) {
                listener?.onSuccess(response.data!!)
            } else if (response.code == 1001) {
                // Code 1001 goes to onEmpty, with no toast.
                listener?.onEmpty()
            } else {
                // Other codes show the toast and pass msg to onFailure.
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code, MyApp.appConfig.context))
                listener?.onFailure(response.message)
            }
        }

        /**
         * Errors are passed to onError unchanged.
         */
        override fun onError(e: Throwable) {
            listener?.onError(e)
        }

        override fun onComplete() {}
    }

    /**
     * Same loading rule, applied to video requests.
     */
    private class VideoLoading internal constructor(private val listener: ResponseCallback<*>?) :
        Consumer<Disposable> {

        @Throws(Exception::class)
        override fun accept(disposable: Disposable) {
            showLoading(disposable)
        }

        private fun showLoading(disposable: Disposable) {
            if (DeviceUtils.isNetworkAvailable()) {
                listener?.showLoading()
            }
        }
    }

    /**
     * Delivers one page of VideoItem entries for loadVideosByUserId.
     */
    private class VideoObserver(private val listener: ResponseCallback<MutableList<VideoItem>>?) :
        Observer<BaseResponse<MutableList<VideoItem>>> {
        override fun onSubscribe(disposable: Disposable) {

        }

        override fun onNext(response: BaseResponse<MutableList<VideoItem>>) {
            handleVideoResult(response)
        }

        private fun handleVideoResult(response: BaseResponse<MutableList<VideoItem>>) {
            // hideLoading runs on every reply code. This mirrors the early return in
            // loadVideosByUserId, which also calls hideLoading.
            listener?.hideLoading()
            // Code 1000 passes data!!, which must be non-null, to onSuccess.
            if (response.code == 1000) {
                listener?.onSuccess(response.data!!)
            } else if (response.code == 1001) {
                // Code 1001 goes to onEmpty without a toast.
                listener?.onEmpty()
            } else {
                // Other codes show the toast and pass msg to onFailure.
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code, MyApp.appConfig.context))
                listener?.onFailure(response.message)
            }
        }

        /**
         * Loading is hidden before onError, so the loading state clears on failure as well.
         */
        override fun onError(e: Throwable) {
            listener?.hideLoading()
            listener?.onError(e)
        }

        /**
         * Nothing runs after the single reply.
         */
        override fun onComplete() {

        }
    }
}
