/*
 * Wraps the live-streaming and video endpoints of LiveInterface in one-call helpers that report
 * their results through ResponseCallback. Each helper reads the stored credentials from AppConfig,
 * builds the request arguments or a parameter map, runs the Retrofit observable on the io
 * scheduler and delivers results on the Android main thread. Each endpoint has its own nested
 * Observer that unwraps the BaseResponse, picks a callback from the server code and shows a toast
 * for codes it does not accept. Many endpoints also attach a Consumer through doOnSubscribe, which
 * runs once when the chain is subscribed and before any response arrives. None of the observers
 * keeps its Disposable, so a request started here cannot be cancelled through this code.
 */
package com.caldatia.funny.caldatia.module.live.api

import com.caldatia.funny.caldatia.MyApp
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.live.bean.AnchorInfo
import com.caldatia.funny.caldatia.module.live.bean.AnchorTagObject
import com.caldatia.funny.caldatia.module.live.bean.Comment
import com.caldatia.funny.caldatia.module.live.bean.GiftItem
import com.caldatia.funny.caldatia.module.live.bean.GiftRecord
import com.caldatia.funny.caldatia.module.live.bean.LiveSettlement
import com.caldatia.funny.caldatia.module.live.bean.LiveStatus
import com.caldatia.funny.caldatia.module.live.bean.QuickGift
import com.caldatia.funny.caldatia.module.live.bean.ReportReason
import com.caldatia.funny.caldatia.module.live.interfaces.LiveInterface
import com.caldatia.funny.caldatia.retrofits.BaseResponse
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.retrofits.RetrofitManager
import com.caldatia.funny.caldatia.retrofits.subscriber.ResponseSubscriber
import com.caldatia.funny.caldatia.retrofits.body.FileUploadBody
import com.caldatia.funny.caldatia.utils.DeviceUtils
import com.caldatia.funny.caldatia.utils.ErrorMessageUtils
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.golive.goo.R
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.MultipartBody
import java.io.File
import java.util.LinkedHashMap

/**
 * Stateless singleton: every method asks RetrofitManager for a fresh service proxy and holds
 * nothing between calls, so the methods can be called in any order and from any thread that may
 * call subscribe.
 */
object LiveApi {

    /**
     * 登陆频道
     */
    fun startLive(channel: String, listener: ResponseCallback<Boolean>) {
        // Only the user id and channel reach the request; the answer is reduced to a Boolean by
        // LoginChannelObserver.
        val userId = AppConfig.getUserId()
        // In this chain the doOnSubscribe consumer sees the Disposable when subscribe is called,
        // so its network check runs before the io request has produced anything, and the observer
        // then receives the request's outcome on the main thread.
        RetrofitManager.buildApiRetrofit()
                .create(LiveInterface::class.java)
                .loginChannel(userId, channel)
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .doOnSubscribe(LoginChannelConsumer(listener))
                .subscribe(LoginChannelObserver(listener))
    }

    /**
     * 退出登陆频道
     */
    fun finishLive(channel: String, listener: ResponseCallback<String>) {
        // The channel is closed for the stored user id; the server's String data is handed back
        // unchanged on success.
        val userId = AppConfig.getUserId()
        RetrofitManager.buildApiRetrofit()
                .create(LiveInterface::class.java)
                .closeChannel(userId, channel)
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .doOnSubscribe(CloseChannelConsumer(listener))
                .subscribe(CloseChannelObserver(listener))
    }

    /**
     * 获取礼物的数据列表
     */
    fun getGifts(listener: ResponseCallback<List<GiftRecord>>) {
        // The gift record list is fetched without any arguments; GiftsObserver passes the list on
        // and treats codes 1000 and 1001 alike.
        RetrofitManager.buildApiRetrofit()
                .create(LiveInterface::class.java)
                .findAllgifts()
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .doOnSubscribe(GiftsConsumer(listener))
                .subscribe(GiftsObserver(listener))

    }

    /**
     * 查询主播结算余额
     */
    fun getSettlement(anchorId: Int, listener: ResponseCallback<LiveSettlement>) {
        // The settlement for the given anchor id is fetched; AnchorBalanceObserver accepts only
        // code 1000 and turns a missing body into a failure.
        RetrofitManager.buildApiRetrofit()
                .create(LiveInterface::class.java)
                .anchorBalance(anchorId)
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .doOnSubscribe(AnchorBalanceConsumer(listener))
                .subscribe(AnchorBalanceObserver(listener))
    }

    /**
     * 给主播评价
     */
    fun submitRating(channel: String, anchorId: Int, evaluationId: Int, listener: ResponseCallback<Boolean>) {
        val userId = AppConfig.getUserId()
        val token = AppConfig.getToken()
        val mac = AppConfig.getMac()
        val loginMode = AppConfig.getLoginMode()
        // The argument order is userId, loginMode, token, mac, then the call-specific values;
        // LiveInterface's parameter list must keep this order, since all values are passed by
        // position.
        RetrofitManager.buildApiRetrofit()
                .create(LiveInterface::class.java)
                .userEvaluate(userId, loginMode, token, mac, channel, anchorId, evaluationId)
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .doOnSubscribe(EvaluateUserConsumer(listener))
                .subscribe(EvaluateUserObserver(listener))
    }

    /**
     * Posts a comment on a video using the full credential set; the result is reported as a
     * Boolean by CommentVideoObserver, which has a separate path for code 2029.
     */
    fun commentVideo(content: String, videoId: Int, listener: ResponseCallback<Boolean>){
        val userId = AppConfig.getUserId()
        val token = AppConfig.getToken()
        val mac = AppConfig.getMac()
        val loginMode = AppConfig.getLoginMode()
        RetrofitManager.buildApiRetrofit()
                .create(LiveInterface::class.java)
                .commentVideo(userId, loginMode, token, mac, content, videoId)
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .doOnSubscribe(CommentVideoConsumer(listener))
                .subscribe(CommentVideoObserver(listener))
    }

    /**
     * Fetches one page of comments; startIndex and pageSize are passed straight through, so the
     * caller owns the paging arithmetic, for example startIndex 20 with pageSize 10 for a third
     * page if the server counts items from zero.
     */
    fun getComments(videoId: Int, startIndex: Int, pageSize: Int, listener: ResponseCallback<List<Comment>>) {
        val userId = AppConfig.getUserId()
        val token = AppConfig.getToken()
        val mac = AppConfig.getMac()
        val loginMode = AppConfig.getLoginMode()
        RetrofitManager.buildApiRetrofit()
                .create(LiveInterface::class.java)
                .selCommentById(userId, loginMode, token, mac, videoId, startIndex, pageSize)
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .doOnSubscribe(CommentsConsumer(listener))
                .subscribe(CommentsObserver(listener))
    }

    /**
     * The type value is forwarded without checks; PraiseVideoObserver hides the caller's loading
     * state before it reports any result.
     */
    fun likeVideo(type: Int, videoId: Int, listener: ResponseCallback<Boolean>){
        val userId = AppConfig.getUserId()
        val token = AppConfig.getToken()
        val mac = AppConfig.getMac()
        val loginMode = AppConfig.getLoginMode()
        RetrofitManager.buildApiRetrofit()
                .create(LiveInterface::class.java)
                .praiseVideo(userId, loginMode, token, mac, videoId, type)
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .doOnSubscribe(PraiseVideoConsumer(listener))
                .subscribe(PraiseVideoObserver(listener))
    }

    /**
     * Sends a reward for a video; on success the listener receives the Double carried in the
     * response data.
     */
    fun rewardVideo(anchorId: Int, giftId: Int, videoId: Int, amount: Int, listener: ResponseCallback<Double>){
        val userId = AppConfig.getUserId()
        val token = AppConfig.getToken()
        val mac = AppConfig.getMac()
        val loginMode = AppConfig.getLoginMode()
        RetrofitManager.buildApiRetrofit()
                .create(LiveInterface::class.java)
                .rewardVideo(userId, loginMode, token, mac, anchorId, giftId, videoId, amount)
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .doOnSubscribe(RewardVideoConsumer(listener))
                .subscribe(RewardVideoObserver(listener))
    }

    /**
     * 查询支付订单详情
     */
    fun getPaymentDetails(paymentId: String, listener: ResponseCallback<Boolean>) {
        // DismissLoadingConsumer is an object, so nothing about this request reaches the listener
        // until PaymentDetailsObserver sees a response.
        RetrofitManager.buildApiRetrofit()
                .create(LiveInterface::class.java)
                .PaymentDetails(paymentId)
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .doOnSubscribe(DismissLoadingConsumer)
                .subscribe(PaymentDetailsObserver(listener))
    }

    /**
     * 分享
     */
    fun reportShare(type: Int, listener: ResponseCallback<Boolean>) {
        // Only the stored user id and the share type are sent; ShareInfoObserver maps code 1011 to
        // onNetworkError.
        val userId = AppConfig.getUserId()
        RetrofitManager.buildApiRetrofit()
                .create(LiveInterface::class.java)
                .shareInfo(userId, type)
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .doOnSubscribe(ShareInfoConsumer)
                .subscribe(ShareInfoObserver(listener))
    }


    /**
     * 开始直播和结束直播
     */
    fun updateLiveStatus(userId: Int, live_room_id: String, type: Int, isBegin: Boolean, listener: ResponseCallback<LiveStatus?>) {
        // The user id comes from the caller here, while token, mac and login mode still come from
        // AppConfig.
        val token = AppConfig.getToken()
        val mac = AppConfig.getMac()
        val loginMode = AppConfig.getLoginMode()

        // A LinkedHashMap keeps the keys in insertion order, so keyword is always the first entry;
        // the same endpoint serves both actions and the keyword selects which one.
        val hashMap: MutableMap<String, Any> = LinkedHashMap()
        hashMap["keyword"] = if (isBegin) "beginLive" else "endLive"
        hashMap["userId"] = userId
        hashMap["token"] = token
        hashMap["loginMode"] = loginMode
        hashMap["mac"] = mac
        hashMap["live_room_id"] = live_room_id
        // live_room_type is sent only when starting; an end request carries just the credentials
        // and room id.
        if(isBegin){
            hashMap["live_room_type"] = type
        }

        // BeginLiveObserver is given isBegin so that it can decide what to deliver: the server's
        // LiveStatus for a start, a new empty LiveStatus for an end.
        RetrofitManager.buildApiRetrofit()
                .create(LiveInterface::class.java)
                .beginLiveOrEndLive(hashMap)
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .doOnSubscribe(BeginLiveConsumer)
                .subscribe(BeginLiveObserver(isBegin, listener))
    }


    /**
     * 切换房间模式
     */
    fun switchRoom(live_room_id: String, type: Int, price: Double, listener: ResponseCallback<Boolean>) {
        // The room id, new type and price are sent without credentials; any non-1000 code becomes
        // a toast plus onFailure.
        RetrofitManager.buildApiRetrofit()
                .create(LiveInterface::class.java)
                .switchRoom(live_room_id, type, price)
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .doOnSubscribe(SwitchRoomConsumer)
                .subscribe(SwitchRoomObserver(listener))
    }


    /**
     * 进入或离开房间
     */
    fun joinLive(userId: Int, roomId: Int, type: Int, price: Double, isEntry: Boolean, listener: ResponseCallback<Boolean>) {
        val token = AppConfig.getToken()
        val mac = AppConfig.getMac()
        val loginMode = AppConfig.getLoginMode()

        // Same map layout as updateLiveStatus, but here live_room_id is an Int and live_room_type is
        // sent for both entry and exit.
        val hashMap: MutableMap<String, Any> = LinkedHashMap()
        hashMap["keyword"] = if (isEntry) "entryRoom" else "leaveRoom"
        hashMap["userId"] = userId
        hashMap["token"] = token
        hashMap["loginMode"] = loginMode
        hashMap["mac"] = mac
        hashMap["live_room_id"] = roomId
        hashMap["live_room_type"] = type
        // chat_price goes only with an entry request, so a leave request ignores the price
        // argument.
        if (isEntry) {
            hashMap["chat_price"] = price
        }

        // EnterRoomObserver always answers through onSuccess with a Boolean, including on
        // transport errors, so callers never see onFailure from this call.
        RetrofitManager.buildApiRetrofit()
                .create(LiveInterface::class.java)
                .entryRoomOrLeaveRoom(hashMap)
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .doOnSubscribe(EnterRoomConsumer)
                .subscribe(EnterRoomObserver(listener, isEntry))
    }

    /**
     * 赠送礼物
     */
    fun giveGift(live_room_id: String, giftId: Int, giftCount: Int, giftType: Int, listener: ResponseCallback<Double>) {
        // The credentials are read in a different order here because giveGift takes token before
        // loginMode in its parameter list.
        val token = AppConfig.getToken()
        val mac = AppConfig.getMac()
        val loginMode = AppConfig.getLoginMode()
        val userId = AppConfig.getUserId()
        // On success GiveGiftObserver delivers the Double from the response data; transport errors
        // reach the listener's onError.
        RetrofitManager.buildApiRetrofit()
                .create(LiveInterface::class.java)
                .giveGift(userId, token, loginMode, mac, live_room_id, giftId, giftCount, giftType)
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .doOnSubscribe(GiveGiftConsumer)
                .subscribe(GiveGiftObserver(listener))
    }


    /**
     * 发送心跳接口
     */
    fun heartBeat(live_room_id: String, isOnline: Boolean, listener: ResponseCallback<Boolean>) {
        val token = AppConfig.getToken()
        val mac = AppConfig.getMac()
        val loginMode = AppConfig.getLoginMode()
        val userId = AppConfig.getUserId()

        // The map is filled in two steps: the mode-specific keys first, then the shared
        // credentials and room id.
        val hashMap: MutableMap<String, Any> = LinkedHashMap()

        // With isOnline true the request carries AppConfig.online and the checkLiveRoom keyword;
        // otherwise only the checkClient keyword is added, with no online entry.
        if (isOnline) {
            hashMap["online"] = AppConfig.online
            hashMap["keyword"] = "checkLiveRoom"
        } else {
            hashMap["keyword"] = "checkClient"
        }
        hashMap["userId"] = userId
        hashMap["token"] = token
        hashMap["loginMode"] = loginMode
        hashMap["mac"] = mac
        hashMap["live_room_id"] = live_room_id

        // HeartBeatObserver reports code 1000 as success and other codes as failure; network
        // exceptions are only printed, so a caller that counts heartbeat results gets no signal
        // for them.
        RetrofitManager.buildApiRetrofit()
                .create(LiveInterface::class.java)
                .heartBeatCheck(hashMap)
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .doOnSubscribe(HeartBeatConsumer)
                .subscribe(HeartBeatObserver(listener))
    }


    /**
     * 获取主播信息
     */
    fun getAnchorInfo(anchorId: Int, listener: ResponseCallback<AnchorInfo>) {
        // With no doOnSubscribe here, no network pre-check runs; subscribeOn still moves the
        // request to io even though it comes after observeOn, because subscribeOn's position in
        // the chain does not change the subscription thread.
        RetrofitManager.buildApiRetrofit()
                .create(LiveInterface::class.java)
                .anchorInfo(anchorId)
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .subscribe(AnchorInfoObserver(listener))
    }

    /**
     * 获取礼物的所有数据
     */
    fun getGiftsList(type: Int, page: Int, pageSize: Int, listener: ResponseCallback<List<GiftItem>>) {
        // The user id and the three paging and filter values are sent; errors reach the listener as
        // onFailure with the exception message, not onError.
        val userId = AppConfig.getUserId()
        RetrofitManager.buildApiRetrofit()
                .create(LiveInterface::class.java)
                .giftsList(userId, type, page, pageSize)
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .subscribe(GiftsListObserver(listener))
    }

    /**
     * 主播拉黑用户或取消
     */
    fun pullBlack(userId: Int, isBlack: Boolean, listener: ResponseCallback<Boolean>) {
        val myUserId = AppConfig.getUserId()
        // isBlack picks the type value sent: true sends 3 and false sends 4; myUserId is the
        // acting user and userId is the target.
        val type = if (isBlack) 3 else 4
        RetrofitManager.buildApiRetrofit()
                .create(LiveInterface::class.java)
                .pullBlack(myUserId, userId, type)
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .subscribe(PullBlackObserver(listener))
    }

    /**
     * 获取举报原因标签
     */
    fun getReportReasons(listener: ResponseCallback<List<ReportReason>>) {
        // Fetches the list of report reasons; ReasonTagObserver requires non-null data on code
        // 1000.
        RetrofitManager.buildApiRetrofit()
                .create(LiveInterface::class.java)
                .reasonTag()
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .subscribe(ReasonTagObserver(listener))
    }

    /**
     * 举报用户
     */
    fun submitReport(files: List<File>?, otherId: Int, reasonId: Int, reasonText: String?, fileUploadObserver: ResponseSubscriber<BaseResponse<String>>) {
        val userId = AppConfig.getUserId()
        // The report goes through the upload Retrofit instance, and the same fileUploadObserver
        // both wraps every file body and receives the final response.
        val observable = RetrofitManager.buildApiRetrofit()
                .create(LiveInterface::class.java)
        // The parts are added in this order: all files first, then the text fields.
        val builder = MultipartBody.Builder()
        // A null list adds no file parts, and the text fields are still sent.
        if (files != null) {
            for (file in files) {
                // Every file becomes a part named file, so several files produce repeated parts
                // with the same name, each carrying its own file name.
                val fileBody = FileUploadBody(file, fileUploadObserver)
                builder.addFormDataPart("file", file.name, fileBody)
            }
        }
        // The numeric ids are sent as decimal strings through string templates.
        builder.addFormDataPart("user_id", "$userId")
        builder.addFormDataPart("keyword", "reportUser")
        builder.addFormDataPart("report_user_id", "$otherId")
        builder.addFormDataPart("report_reason_id", "$reasonId")
        // A null description is sent as an empty part rather than left out, so the server always
        // receives report_description.
        builder.addFormDataPart("report_description", reasonText ?: "")
        builder.addFormDataPart("white_list_id", AppConfig.getWhiteListId())

        val multipartBody = builder.build()
        // Unlike the other calls, this one has no doOnSubscribe and no response mapping; the
        // caller's ResponseSubscriber handles the raw BaseResponse.
        observable.reportUser(multipartBody)
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribe(fileUploadObserver)

    }

    /**
     * 获取标签选择主播兴趣的标签列表
     */
    fun getAnchorTags(listener: ResponseCallback<List<AnchorTagObject>>) {
        // Fetches the interest tags for anchors; code 1000 with null data throws inside
        // AnchorTagObserver because of the `!!`.
        RetrofitManager.buildApiRetrofit()
                .create(LiveInterface::class.java)
                .anchorTag()
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .subscribe(AnchorTagObserver(listener))
    }

    /**
     * 选择喜欢主播的标签
     */
    fun addAnchorTags(userId: Int, anchorTagId: IntArray, listener: ResponseCallback<Boolean>) {
        // The IntArray is passed to addAnchorTag as is; how it is encoded depends on the
        // LiveInterface declaration.
        RetrofitManager.buildApiRetrofit()
                .create(LiveInterface::class.java)
                .addAnchorTag(userId, anchorTagId)
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .subscribe(AddAnchorTagObserver(listener))
    }


    /**
     * 获取快捷礼物
     */
    fun getQuickGifts(listener: ResponseCallback<QuickGift>) {
        // QuickGiftsObserver expects the data to be a list and hands only its first element to the
        // listener.
        RetrofitManager.buildApiRetrofit()
                .create(LiveInterface::class.java)
                .quickGifts()
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .doOnSubscribe(QuickGiftsConsumer(listener))
                .subscribe(QuickGiftsObserver(listener))
    }


    /**
     * 踢人接口
     */
    fun kickOutUser(userId: Int, roomId: Int, type: Int, listener: ResponseCallback<Boolean>) {
        // KickOutObserver calls onSuccess for code 1000, onFailure with a toast for other codes and
        // onError for transport errors.
        RetrofitManager.buildApiRetrofit()
                .create(LiveInterface::class.java)
                .kickOutUser(userId, roomId, type)
                .subscribeOn(Schedulers.io())//请求数据的事件发生在io线程
                .observeOn(AndroidSchedulers.mainThread())//请求完成后在主线程更显UI
                .doOnSubscribe(KickOutConsumer)
                .subscribe(KickOutObserver(listener))
    }


    /**
     * Shared pattern for the per-call consumers: when doOnSubscribe fires, it reports
     * onNetworkError if no network is available.
     */
    class LoginChannelConsumer(private val listener: ResponseCallback<*>) : Consumer<Any> {

        override fun accept(t: Any) {
            kotlin.run {
                // run is inline, so this return leaves accept itself; the Disposable is not
                // disposed, so the request still goes ahead and the observer may also report its
                // outcome.
                if (!DeviceUtils.isNetworkAvailable()) {
                    listener.onNetworkError()
                    return
                }
            }
        }

    }

    /**
     * Reduces the login response to a Boolean; every callback for this call goes through
     * onSuccess, apart from transport errors.
     */
    class LoginChannelObserver(private val listener: ResponseCallback<Boolean>) : Observer<Any> {
        override fun onComplete() {

        }

        /**
         * The Disposable is ignored here, so the subscription lives until the request ends.
         */
        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: Any) {
            // The cast checks only that the value is a BaseResponse; the type argument is erased
            // at runtime.
            val baseResp = t as BaseResponse<Boolean>
            kotlin.run {
                // Code 1001 is accepted as well as 1000, so both give onSuccess(true).
                if (baseResp.code == 1000 || baseResp.code == 1001) {//1000：成功
                    listener.onSuccess(true)
                } else {
                    // A rejected login both shows a toast built from the code and reports
                    // onSuccess(false), not onFailure.
                    ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(baseResp.code, MyApp.context))
                    listener.onSuccess(false)
                }
            }
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
        }

    }

    /**
     * Same network pre-check as LoginChannelConsumer, bound to the close-channel listener.
     */
    class CloseChannelConsumer(private val listener: ResponseCallback<*>) : Consumer<Any> {

        override fun accept(t: Any) {
            kotlin.run {
                if (!DeviceUtils.isNetworkAvailable()) {
                    listener.onNetworkError()
                    return
                }
            }
        }

    }

    /**
     * Passes the server's String data through on codes 1000 or 1001.
     */
    class CloseChannelObserver(private val listener: ResponseCallback<String>) : Observer<Any> {
        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: Any) {
            val baseResp = t as BaseResponse<String>
            kotlin.run {
                if (baseResp.code == 1000 || baseResp.code == 1001) {//1000：成功
                    // Precondition: with code 1000 or 1001 the data must be non-null, or `!!`
                    // throws a NullPointerException inside onNext.
                    listener.onSuccess(baseResp.data!!)
                } else {
                    ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(baseResp.code, MyApp.context))
                    // baseResp.message is forwarded as given, so the listener may receive null
                    // here.
                    listener.onFailure(baseResp.message)
                }
            }
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
        }

    }

    /**
     * Network pre-check for the gift record request.
     */
    class GiftsConsumer(private val listener: ResponseCallback<*>) : Consumer<Any> {

        override fun accept(t: Any) {
            kotlin.run {
                if (!DeviceUtils.isNetworkAvailable()) {
                    listener.onNetworkError()
                    return
                }
            }
        }

    }

    /**
     * Delivers the gift record list; codes 1000 and 1001 both count as success.
     */
    class GiftsObserver(private val listener: ResponseCallback<List<GiftRecord>>) : Observer<Any> {
        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: Any) {
            val baseResp = t as BaseResponse<List<GiftRecord>>
            kotlin.run {
                if (baseResp.code == 1000 || baseResp.code == 1001) {//1000：成功
                    // Code 1001 must also carry data, because the `!!` applies to both accepted
                    // codes.
                    listener.onSuccess(baseResp.data!!)
                } else {
                    ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(baseResp.code, MyApp.context))
                    listener.onFailure(baseResp.message)
                }
            }
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
        }

    }

    /**
     * Shared by getPaymentDetails: it casts the subscribe signal to Disposable and runs the
     * network check, but holds no listener, so the check's result is not reported anywhere.
     */
    object DismissLoadingConsumer : Consumer<Any> {

        override fun accept(t: Any) {
            kotlin.run { dismissLoading(t as Disposable) }
        }

        private fun dismissLoading(it: Disposable) {
            // The Boolean result is discarded; the request proceeds whatever the network state.
            DeviceUtils.isNetworkAvailable()
        }
    }

    //查询主播结算余额
    class AnchorBalanceConsumer(private val listener: ResponseCallback<*>) : Consumer<Any> {

        /**
         * Network pre-check for the anchor balance request.
         */
        override fun accept(t: Any) {
            kotlin.run {
                if (!DeviceUtils.isNetworkAvailable()) {
                    listener.onNetworkError()
                    return
                }
            }
        }
    }

    /**
     * Unlike most observers here, it checks for missing data before it unwraps the response.
     */
    class AnchorBalanceObserver(private val listener: ResponseCallback<LiveSettlement>) : Observer<Any> {
        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: Any) {
            val baseResp = t as BaseResponse<LiveSettlement>
            kotlin.run {
                // Only 1000 is accepted; 1001 falls to the toast-and-failure branch.
                if (baseResp.code == 1000) {//1000：成功
                    // A success code without data becomes onFailure with the server message, and
                    // the `!!` means that message must then be present.
                    if (baseResp.data == null) {
                        listener.onFailure(baseResp.message!!)
                    } else {
                        listener.onSuccess(baseResp.data!!)
                    }
                } else {
                    ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(baseResp.code, MyApp.context))
                    listener.onFailure(baseResp.message)
                }
            }
        }

        override fun onError(e: Throwable) {
            // Errors reach the listener's onError.
            listener.onError(e)
        }

    }

    //用户评价
    class EvaluateUserConsumer(private val listener: ResponseCallback<*>) : Consumer<Any> {

        /**
         * Network pre-check for the evaluation request.
         */
        override fun accept(t: Any) {
            kotlin.run {
                if (!DeviceUtils.isNetworkAvailable()) {
                    listener.onNetworkError()
                    return
                }
            }
        }

    }

    /**
     * Reports success as onSuccess(true); unlike LoginChannelObserver, a rejected code goes to
     * onFailure.
     */
    class EvaluateUserObserver(private val listener: ResponseCallback<Boolean>) : Observer<Any> {
        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: Any) {
            val baseResp = t as BaseResponse<Boolean>
            kotlin.run {
                if (baseResp.code == 1000 || baseResp.code == 1001) {//1000：成功
                    // Codes 1000 and 1001 both reach this branch.
                    listener.onSuccess(true)
                } else {
                    ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(baseResp.code, MyApp.context))
                    listener.onFailure(baseResp.message)
                }
            }
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
        }

    }

    /**
     * Network pre-check for posting a video comment.
     */
    class CommentVideoConsumer(private val listener: ResponseCallback<*>) : Consumer<Any> {

        override fun accept(t: Any) {
            kotlin.run {
                if (!DeviceUtils.isNetworkAvailable()) {
                    listener.onNetworkError()
                    return
                }
            }
        }

    }

    /**
     * Three outcomes: 1000 gives success, 2029 gives a dedicated toast, and any other code gives
     * the generic toast plus onFailure.
     */
    class CommentVideoObserver(private val listener: ResponseCallback<Boolean>) : Observer<Any> {
        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: Any) {
            val baseResp = t as BaseResponse<Boolean>
            kotlin.run {
                if (baseResp.code == 1000) {//1000：成功
                    listener.onSuccess(true)
                }else if (baseResp.code == 2029){
                    // On code 2029 the listener receives no callback at all, so any UI state it
                    // set before the call stays as it was.
                    ToastUtils.showToast(MyApp.context.getString(R.string.do_not_repeat_comments))
                }
                else  {
                    // The message comes from ErrorMessageUtils using the app context, so it does
                    // not depend on an activity.
                    ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(baseResp.code, MyApp.context))
                    listener.onFailure(baseResp.message)
                }
            }
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
        }
    }

    /**
     * Delivers one page of gift items; code 1000 must carry non-null data.
     */
    class GiftsListObserver(private val listener: ResponseCallback<List<GiftItem>>) : Observer<Any> {

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: Any) {
            val baseResp = t as BaseResponse<List<GiftItem>>
            kotlin.run {
                if (baseResp.code == 1000) {//1000：成功
                    listener.onSuccess(baseResp.data!!)
                } else {
                    ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(baseResp.code, MyApp.context))
                    listener.onFailure(baseResp.message)
                }
            }
        }

        /**
         * Transport exceptions arrive as onFailure with the exception message, which may be null,
         * so the listener cannot tell them apart from server rejections.
         */
        override fun onError(e: Throwable) {
            listener.onFailure(e.message)
        }

        override fun onComplete() {

        }

    }

    /**
     * Anchor tag list mapping: 1000 with data gives success, and any other code gives a toast plus
     * onFailure.
     */
    class AnchorTagObserver(private val listener: ResponseCallback<List<AnchorTagObject>>) : Observer<Any> {

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: Any) {
            val baseResp = t as BaseResponse<List<AnchorTagObject>>
            kotlin.run {
                if (baseResp.code == 1000) {//1000：成功
                    listener.onSuccess(baseResp.data!!)
                } else {
                    ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(baseResp.code, MyApp.context))
                    listener.onFailure(baseResp.message)
                }
            }
        }

        /**
         * As in GiftsListObserver, exceptions are folded into onFailure.
         */
        override fun onError(e: Throwable) {
            listener.onFailure(e.message)
        }

        override fun onComplete() {

        }

    }

    /**
     * Report reason mapping: same shape as AnchorTagObserver.
     */
    class ReasonTagObserver(private val listener: ResponseCallback<List<ReportReason>>) : Observer<Any> {

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: Any) {
            val baseResp = t as BaseResponse<List<ReportReason>>
            kotlin.run {
                if (baseResp.code == 1000) {//1000：成功
                    listener.onSuccess(baseResp.data!!)
                } else {
                    ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(baseResp.code, MyApp.context))
                    listener.onFailure(baseResp.message)
                }
            }
        }

        /**
         * A transport error arrives as onFailure with e.message.
         */
        override fun onError(e: Throwable) {
            listener.onFailure(e.message)
        }

        override fun onComplete() {

        }

    }


    /**
     * Anchor info mapping; code 1000 must carry an AnchorInfo or the `!!` throws.
     */
    class AnchorInfoObserver(private val listener: ResponseCallback<AnchorInfo>) : Observer<Any> {

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: Any) {
            val baseResp = t as BaseResponse<AnchorInfo>
            kotlin.run {
                if (baseResp.code == 1000) {//1000：成功
                    listener.onSuccess(baseResp.data!!)
                } else {
                    ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(baseResp.code, MyApp.context))
                    listener.onFailure(baseResp.message)
                }
            }
        }

        /**
         * Transport errors take the same onFailure path as rejected codes.
         */
        override fun onError(e: Throwable) {
            listener.onFailure(e.message)
        }

        override fun onComplete() {

        }

    }

    /**
     * Network pre-check for the praise request, written with a helper that takes the Disposable.
     */
    class PraiseVideoConsumer(private val listener: ResponseCallback<*>) : Consumer<Any> {


        override fun accept(t: Any) {
            // The cast to Disposable holds because doOnSubscribe always passes the upstream
            // Disposable to its consumer.
            kotlin.run { checkNetwork(t as Disposable) }
        }

        /**
         * The Disposable parameter is not used; the method only reports onNetworkError when the
         * network is unavailable.
         */
        private fun checkNetwork(it: Disposable) {
            if (!DeviceUtils.isNetworkAvailable()) {
                listener.onNetworkError()
                return
            }
        }
    }

    /**
     * Reports the praise result and always clears the caller's loading state, whether the response
     * is accepted or not.
     */
    class PraiseVideoObserver(private val listener: ResponseCallback<Boolean>) : Observer<Any> {

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: Any) {
            handleResponse(t as BaseResponse<Boolean>)
        }

        private fun handleResponse(baseResp: BaseResponse<Boolean>) {
            // hideLoading runs before the code is checked, so every response path clears the
            // loading state first.
            listener.hideLoading()
            kotlin.run {
                // The early return keeps the toast and onFailure from running after a success.
                if (baseResp.code == 1000) {//1000：成功
                    listener.onSuccess(true)
                    return
                }
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(baseResp.code, MyApp.context))
                listener.onFailure(baseResp.message)
            }
        }

        override fun onError(e: Throwable) {
            // On a transport error, onError comes before hideLoading, the opposite of the
            // response path.
            listener.onError(e)
            listener.hideLoading()
        }

        override fun onComplete() {

        }

    }

    /**
     * Network pre-check for the comment page request.
     */
    class CommentsConsumer (private val listener: ResponseCallback<*>) : Consumer<Any> {


        override fun accept(t: Any) {
            kotlin.run { checkNetwork(t as Disposable) }
        }

        private fun checkNetwork(it: Disposable) {
            if (!DeviceUtils.isNetworkAvailable()) {
                listener.onNetworkError()
                return
            }
        }
    }

    /**
     * Maps one comment page to three callbacks: data, empty or failure.
     */
    class CommentsObserver(private val listener: ResponseCallback<List<Comment>>) : Observer<Any> {

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: Any) {
            handleResponse(t as BaseResponse<List<Comment>>)
        }

        private fun handleResponse(baseResp: BaseResponse<List<Comment>>) {
            listener.hideLoading()
            kotlin.run {
                // Code 1000 must carry a non-null list.
                if (baseResp.code == 1000) {//1000：成功
                    listener.onSuccess(baseResp.data!!)
                } else if (baseResp.code == 1001) {
                    // Here 1001 means there are no comments, reported through onEmpty without a
                    // toast, unlike the observers that treat 1001 as success.
                    listener.onEmpty()
                } else {
                    ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(baseResp.code, MyApp.context))
                    listener.onFailure(baseResp.message)
                }
            }
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
            listener.hideLoading()
        }

        override fun onComplete() {

        }

    }

    /**
     * The response is read as BaseResponse<String>, and only its code is used; the data is
     * ignored.
     */
    class PaymentDetailsObserver(private val listener: ResponseCallback<Boolean>) : Observer<Any> {

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: Any) {
            // The cast ignores the element type, so the declared String has no effect on the
            // result.
            handleResponse(t as BaseResponse<String>)
        }

        private fun handleResponse(requestBody: BaseResponse<String>) {
            kotlin.run {
                if (requestBody.code == 1000) {//1000：成功
                    listener.onSuccess(true)
                } else if (requestBody.code == 1002) {

                    // Code 1002 is reported as onNetworkError rather than as a failure with a
                    // message.
                    listener.onNetworkError()
                } else if (requestBody.code == 2031) {
                    // Code 2031 is a normal answer that maps to onSuccess(false) with no toast.
                    listener.onSuccess(false)
                } else {
                    ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(requestBody.code, MyApp.context))
                    listener.onFailure(requestBody.message)
                }
            }
        }

        override fun onError(e: Throwable) {
            // Exceptions are printed only; the listener receives no callback for them.
            e.printStackTrace()
        }

        override fun onComplete() {

        }

    }

    /**
     * Maps the tag-saving response to a Boolean; the response data is not read.
     */
    class AddAnchorTagObserver(private val listener: ResponseCallback<Boolean>) : Observer<Any> {

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: Any) {
            // Only the code is used, so the String type argument does not matter.
            val baseResp = t as BaseResponse<String>
            kotlin.run {
                if (baseResp.code == 1000) {//1000：成功
                    listener.onSuccess(true)
                } else {
                    ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(baseResp.code, MyApp.context))
                    listener.onFailure(baseResp.message)
                }
            }
        }

        override fun onError(e: Throwable) {
            listener.onFailure(e.message)
        }

        override fun onComplete() {

        }

    }

    /**
     * Subscribe hook for reportShare: runs the network check and discards its result, so it has no
     * visible effect on the listener.
     */
    object ShareInfoConsumer : Consumer<Any> {

        override fun accept(t: Any) {
            kotlin.run { checkNetwork(t as Disposable) }
        }

        private fun checkNetwork(it: Disposable) {
            DeviceUtils.isNetworkAvailable()
        }
    }

    /**
     * Maps the share response: 1000 gives success, 1011 gives onNetworkError, and others give a
     * toast plus onFailure.
     */
    class ShareInfoObserver(private val listener: ResponseCallback<Boolean>) : Observer<Any> {

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: Any) {
            val baseResp = t as BaseResponse<String>
            kotlin.run {
                if (baseResp.code == 1000) {//1000：成功
                    listener.onSuccess(true)
                } else if (baseResp.code == 1011) {
                    // Code 1011 is turned into onNetworkError without a toast.
                    listener.onNetworkError()
                } else {
                    ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(baseResp.code, MyApp.context))
                    listener.onFailure(baseResp.message)
                }
            }
        }

        override fun onError(e: Throwable) {
            e.printStackTrace()
        }

        override fun onComplete() {

        }

    }


    /**
     * Subscribe hook for switchRoom, with the same ignored network check as the other object
     * consumers.
     */
    object SwitchRoomConsumer : Consumer<Any> {

        override fun accept(t: Any) {
            kotlin.run { checkNetwork(t as Disposable) }
        }

        private fun checkNetwork(it: Disposable) {
            DeviceUtils.isNetworkAvailable()
        }
    }


    /**
     * Maps the room-switch response to a Boolean using only the code.
     */
    class SwitchRoomObserver(private val listener: ResponseCallback<Boolean>) : Observer<Any> {

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: Any) {
            val baseResp = t as BaseResponse<String>
            kotlin.run {
                if (baseResp.code == 1000) {//1000：成功
                    listener.onSuccess(true)
                } else {
                    ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(baseResp.code, MyApp.context))
                    listener.onFailure(baseResp.message)
                }
            }
        }

        /**
         * Exceptions are printed and not forwarded, so the caller's callback stays silent on
         * network failure.
         */
        override fun onError(e: Throwable) {
            e.printStackTrace()
        }

        override fun onComplete() {

        }

    }


    /**
     * Network pre-check for the quick gift request.
     */
    class QuickGiftsConsumer(private val listener: ResponseCallback<*>) : Consumer<Any> {

        override fun accept(t: Any) {
            kotlin.run { checkNetwork(t as Disposable) }
        }

        private fun checkNetwork(it: Disposable) {
            if (!DeviceUtils.isNetworkAvailable()) {
                listener.onNetworkError()
                return
            }
        }
    }

    /**
     * The listener receives a single QuickGift even though the response is read as a list.
     */
    class QuickGiftsObserver(private val listener: ResponseCallback<QuickGift>) : Observer<Any> {

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: Any) {
            // The response is read as a list of QuickGift, while the listener's type is a single
            // QuickGift.
            handleResponse(t as BaseResponse<List<QuickGift>>)
        }

        private fun handleResponse(baseResp: BaseResponse<List<QuickGift>>) {
            kotlin.run {
                if (baseResp.code == 1000) {//1000：成功
                    // Only the first element is delivered: the data must be non-null and
                    // non-empty, or `!!` or the index throws inside onNext.
                    listener.onSuccess(baseResp.data!![0])
                } else {
                    ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(baseResp.code, MyApp.context))
                    listener.onFailure(baseResp.message)
                }
            }
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
        }

        override fun onComplete() {

        }

    }


    /**
     * Subscribe hook for updateLiveStatus: the network check result is discarded.
     */
    object BeginLiveConsumer : Consumer<Any> {

        override fun accept(t: Any) {
            kotlin.run { checkNetwork(t as Disposable) }
        }

        private fun checkNetwork(it: Disposable) {
            DeviceUtils.isNetworkAvailable()
        }
    }

    /**
     * isBegin comes from updateLiveStatus and decides what a successful response delivers.
     */
    class BeginLiveObserver(private val isBegin: Boolean, private val listener: ResponseCallback<LiveStatus?>) : Observer<Any> {

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: Any) {
            handleResponse(t as BaseResponse<LiveStatus>)
        }

        private fun handleResponse(baseResp: BaseResponse<LiveStatus>) {
            kotlin.run {
                // Code 2034 takes the same success path as 1000.
                if (baseResp.code == 1000 ||
                        baseResp.code == 2034) {//1000：成功
                    if (isBegin) {
                        // No `!!` here, so a start response without data passes null on to the
                        // listener.
                        listener.onSuccess(baseResp.data)
                    } else {
                        // For an end request the response data is ignored and a freshly built
                        // LiveStatus is delivered, so callers always get a non-null object.
                        listener.onSuccess(LiveStatus())
                    }
                } else {
                    ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(baseResp.code, MyApp.context))
                    listener.onFailure(baseResp.message)
                }
            }
        }

        /**
         * A transport error becomes onFailure with the exception message.
         */
        override fun onError(e: Throwable) {
            listener.onFailure(e.message)
        }

        override fun onComplete() {

        }

    }

    /**
     * Subscribe hook for joinLive, with the same discarded network check.
     */
    object EnterRoomConsumer : Consumer<Any> {

        override fun accept(t: Any) {
            kotlin.run { checkNetwork(t as Disposable) }
        }

        private fun checkNetwork(it: Disposable) {
            DeviceUtils.isNetworkAvailable()
        }
    }

    /**
     * Always answers through onSuccess; true means the caller may go ahead with entering or
     * closing, and false means entry was refused.
     */
    class EnterRoomObserver(private val listener: ResponseCallback<Boolean>, private val isEntry: Boolean) : Observer<Any> {


        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: Any) {
            // The body is read as BaseResponse<AnchorInfo>, but only the code is used.
            handleResponse(t as BaseResponse<AnchorInfo>)
        }

        private fun handleResponse(baseResp: BaseResponse<AnchorInfo>) {
            kotlin.run {
                if (baseResp.code == 1000) {
                    listener.onSuccess(true)
                } else if (baseResp.code == 1018){
                    // Code 1018 shows a fixed English toast instead of a message from
                    // ErrorMessageUtils, then reports false.
                    ToastUtils.showToast("You're not welcome in the live")
                    listener.onSuccess(false)
                }else if (!isEntry) {//若退出，不管成功与否，都直接关闭
                    // This branch is reached only when leaving with a code other than 1000 or
                    // 1018.
                    listener.onSuccess(true)
                }else {
                    ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(baseResp.code, MyApp.context))
                    listener.onSuccess(false)
                }
            }
        }

        /**
         * Transport errors follow the same split as server codes: leaving still reports true, and
         * entering reports false after a toast.
         */
        override fun onError(e: Throwable) {
            e.printStackTrace()
            if(!isEntry){//若退出，不管成功与否，都直接关闭
                listener.onSuccess(true)
            }else {
                // The toast text is looked up with the fixed code 1002 because the exception
                // carries no server code.
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(1002, MyApp.context))
                listener.onSuccess(false)
            }
        }

        override fun onComplete() {

        }

    }


    /**
     * Subscribe hook for heartBeat: the network check's result is discarded.
     */
    object HeartBeatConsumer : Consumer<Any> {

        override fun accept(t: Any) {
            kotlin.run { checkNetwork(t as Disposable) }
        }

        private fun checkNetwork(it: Disposable) {
            DeviceUtils.isNetworkAvailable()
        }
    }


    /**
     * Maps the heartbeat answer to a Boolean; the caller decides what to do when it fails.
     */
    class HeartBeatObserver(private val listener: ResponseCallback<Boolean>) : Observer<Any> {

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: Any) {
            val baseResp = t as BaseResponse<String>
            kotlin.run {
                if (baseResp.code == 1000) {//1000：成功
                    listener.onSuccess(true)
                } else {
                    ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(baseResp.code, MyApp.context))
                    listener.onFailure(baseResp.message)
                }
            }
        }

        /**
         * Exceptions are printed only, so a lost heartbeat produces no callback.
         */
        override fun onError(e: Throwable) {
            e.printStackTrace()
        }

        override fun onComplete() {

        }

    }

    /**
     * Subscribe hook for giveGift, with the same discarded network check.
     */
    object GiveGiftConsumer : Consumer<Any> {

        override fun accept(t: Any) {
            kotlin.run { checkNetwork(t as Disposable) }
        }

        private fun checkNetwork(it: Disposable) {
            DeviceUtils.isNetworkAvailable()
        }
    }

    /**
     * On success it delivers the Double carried in the gift response data.
     */
    class GiveGiftObserver(private val listener: ResponseCallback<Double>) : Observer<Any> {

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: Any) {
            handleResponse(t as BaseResponse<Double>)
        }

        private fun handleResponse(baseResp: BaseResponse<Double>) {
            kotlin.run {
                if (baseResp.code == 1000) {//1000：成功
                    // Code 1000 must carry a value, or the `!!` throws inside onNext.
                    listener.onSuccess(baseResp.data!!)
                } else {
                    ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(baseResp.code, MyApp.context))
                    listener.onFailure(baseResp.message)
                }
            }
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
        }

        override fun onComplete() {

        }

    }


    /**
     * Network pre-check for the video reward request.
     */
    class RewardVideoConsumer(private val listener: ResponseCallback<*>) : Consumer<Any> {

        override fun accept(t: Any) {
            kotlin.run { checkNetwork(t as Disposable) }
        }

        private fun checkNetwork(it: Disposable) {
            if (!DeviceUtils.isNetworkAvailable()) {
                listener.onNetworkError()
                return
            }
        }
    }


    /**
     * Delivers the Double from the reward response; codes 1000 and 1001 are both accepted.
     */
    class RewardVideoObserver(private val listener: ResponseCallback<Double>) : Observer<Any> {

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: Any) {
            handleResponse(t as BaseResponse<Double>)
        }

        private fun handleResponse(baseResp: BaseResponse<Double>) {
            kotlin.run {
                // Both accepted codes must carry data, because the `!!` applies to either one.
                if (baseResp.code == 1000 || baseResp.code == 1001) {//1000：成功
                    listener.onSuccess(baseResp.data!!)
                } else {
                    ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(baseResp.code, MyApp.context))
                    listener.onFailure(baseResp.message)
                }
            }
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
        }

        override fun onComplete() {

        }

    }

    /**
     * Maps the block or unblock response to a Boolean using only the code.
     */
    class PullBlackObserver(private val listener: ResponseCallback<Boolean>) : Observer<Any> {

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: Any) {
            handleResponse(t as BaseResponse<String>)
        }

        private fun handleResponse(baseResp: BaseResponse<String>) {
            kotlin.run {
                if (baseResp.code == 1000) {//1000：成功
                    listener.onSuccess(true)
                } else {
                    ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(baseResp.code, MyApp.context))
                    listener.onFailure(baseResp.message)
                }
            }
        }

        /**
         * Exceptions become onFailure with the exception message, the same as a server rejection.
         */
        override fun onError(e: Throwable) {
            listener.onFailure(e.message)
        }

        override fun onComplete() {

        }

    }


    /**
     * Subscribe hook for kickOutUser: the network check is run and its result dropped.
     */
    object KickOutConsumer : Consumer<Any> {

        override fun accept(t: Any) {
            kotlin.run { checkNetwork(t as Disposable) }
        }

        private fun checkNetwork(it: Disposable) {
            DeviceUtils.isNetworkAvailable()
        }
    }

    /**
     * Reports success, refusals and transport errors; the response data is not read.
     */
    class KickOutObserver(private val listener: ResponseCallback<Boolean>) : Observer<Any> {


        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(t: Any) {
            handleResponse(t as BaseResponse<String>)
        }

        private fun handleResponse(baseResp: BaseResponse<String>) {
            kotlin.run {
                if (baseResp.code == 1000) {
                    listener.onSuccess(true)
                } else {
                    ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(baseResp.code, MyApp.context))
                    listener.onFailure(baseResp.message)
                }
            }
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
        }

        override fun onComplete() {

        }

    }

}
