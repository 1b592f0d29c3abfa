/*
 * Wraps the requests behind the "me" and sign-in screens: profile, videos, wallet, tags, purchases,
 * countries, SMS codes, registration and logins, with one method per operation.
 * Each method combines its arguments with session values read from
 * AppConfig into a MeService request. Every request runs the same RxJava chain. The network work
 * runs on the io scheduler and results arrive on the Android main thread. A per-request start
 * consumer fires through doOnSubscribe, and a per-request observer maps the BaseResponse code onto
 * the caller's ResponseCallback. Code 1000 always means success, some observers treat 1001 as an
 * empty result, and any other code shows a localized toast from ErrorMessageUtils before the
 * failure is reported. Transport errors skip the toast and go straight to listener.onError.
 */
package com.caldatia.funny.caldatia.module.me.request

import com.caldatia.funny.caldatia.MyApp
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.me.bean.BlacklistUser
import com.caldatia.funny.caldatia.module.me.bean.PayAccount
import com.caldatia.funny.caldatia.module.me.bean.ExchangeRecord
import com.caldatia.funny.caldatia.module.me.bean.ExchangeScore
import com.caldatia.funny.caldatia.module.me.bean.GoodItem
import com.caldatia.funny.caldatia.module.me.bean.OrderResponse
import com.caldatia.funny.caldatia.module.me.bean.PersonInfo
import com.caldatia.funny.caldatia.module.me.bean.PriceItem
import com.caldatia.funny.caldatia.module.me.bean.SelectTypeContent
import com.caldatia.funny.caldatia.module.me.bean.WatchHistoryObject
import com.caldatia.funny.caldatia.module.me.bean.MyVideoObject
import com.caldatia.funny.caldatia.module.me.interfaces.MeService
import com.caldatia.funny.caldatia.module.login.bean.CountryObject
import com.caldatia.funny.caldatia.module.login.bean.LoginData
import com.caldatia.funny.caldatia.module.login.bean.LoginResponse
import com.caldatia.funny.caldatia.module.login.bean.LoginType
import com.caldatia.funny.caldatia.module.login.bean.RegisterResult
import com.caldatia.funny.caldatia.module.login.interfaces.LoginService
import com.caldatia.funny.caldatia.retrofits.BaseResponse
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.retrofits.RetrofitManager
import com.caldatia.funny.caldatia.utils.DeviceUtils
import com.caldatia.funny.caldatia.utils.DeviceUtils2
import com.caldatia.funny.caldatia.utils.ErrorMessageUtils
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.golive.goo.R

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * A singleton with no fields of its own. Each call reads AppConfig again, so a request carries
 * whatever session values are current when it is made. No subscription is returned or kept, so
 * callers learn the outcome only through their listener.
 */
object AccountApi {

    /**
     * 视频列表
     */
    fun getMyVideos(page: Int,pageSize: Int,listener: ResponseCallback<List<MyVideoObject>>){
        // Session identity is read on the caller's thread before the request is built. A login or
        // logout that happens afterwards does not change what this request sends.
        val userId = AppConfig.getUserId()
        val accessToken = AppConfig.getToken()
        val loginMode = AppConfig.getLoginMode()
        val mac = AppConfig.getMac()
        // subscribeOn moves the network call onto the io scheduler, and observeOn delivers the
        // result on the main thread, so the observer can toast and touch the UI. doOnSubscribe
        // runs the start consumer as soon as subscribe is called, before any reply arrives.
        RetrofitManager.buildApiRetrofit()
                .create(MeService::class.java)
                .getMyVideo(userId,accessToken,loginMode,mac,page,pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(MyVideoStartConsumer(listener))
                .subscribe(MyVideoObserver(listener))
    }

    /**
     * 删除视频
     */
    fun deleteMyVideo(videoId: Int, token: String, loginMode:Int, mac:String,type:Int, listener: ResponseCallback<Boolean>){
        // Unlike getMyVideos, the token, login mode and mac come from the caller instead of
        // AppConfig, and no user id is sent. DeleteMyVideoObserver reduces every server reply to a
        // Boolean.
        RetrofitManager.buildApiRetrofit()
                .create(MeService::class.java)
                .deleteMyVideo(videoId,token,loginMode,mac,type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(DeleteMyVideoStartConsumer(listener))
                .subscribe(DeleteMyVideoObserver(listener))
    }

    /**
     * 更新用户资料，只提交非空字段
     */
    fun updateProfile(userName:String?,
                        userAge:Int?,
                        userSex:Int?,
                        userHeight:Double?,
                        userWeight:Double?,
                        makeFriendsGoal:String?,
                        listener: ResponseCallback<Boolean>){
        val userId = AppConfig.getUserId()
        val accessToken = AppConfig.getToken()
        val loginMode = AppConfig.getLoginMode()
        val mac = AppConfig.getMac()

        // A LinkedHashMap keeps entries in insertion order, so the keyword and session keys always
        // come first and the optional fields follow in the order written below.
        val map = LinkedHashMap<String,Any>()
        // keyword selects the server action. bindAccount uses the same map-based form with its own
        // keyword.
        map["keyword"] = "updateUserInfo"
        map["userId"] = userId
        map["token"] = accessToken
        map["loginMode"] = loginMode
        map["mac"] = mac
        // A null argument is simply left out of the request. For example, updateProfile("abc",
        // null, 1, null, null, null, l) sends seven entries: keyword, userId, token, loginMode,
        // mac, userName and userSex.
        if(userName!=null){
            map["userName"]=userName
        }
        if(userAge!=null)map["userAge"]=userAge
        if(userSex!=null)map["userSex"]=userSex
        if(userHeight!=null)map["userHeight"]=userHeight
        if(userWeight!=null)map["userWeight"]=userWeight
        if(makeFriendsGoal!=null)map["makeFriendsGoal"]=makeFriendsGoal

        // The chain is the same as the other methods, but UpdateUserInfoObserver reports non-1000
        // codes through onFailure rather than through onSuccess(false).
        RetrofitManager.buildApiRetrofit()
                .create(MeService::class.java)
                .updateUserInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(UpdateUserInfoStartConsumer(listener))
                .subscribe(UpdateUserInfoObserver(listener))
    }

    /**
     * 获取个人信息
     */
    fun getPersonInfo(listener: ResponseCallback<PersonInfo>){
        // The user id comes from DeviceUtils2.getUserId with the application context, whereas the
        // other methods here read AppConfig.getUserId().
        val userId = DeviceUtils2.getUserId(MyApp.context)
        val accessToken = AppConfig.getToken()
        val loginMode = AppConfig.getLoginMode()
        val mac = AppConfig.getMac()
        // A user id of -1 ends the call before any request is built. The listener then receives no
        // callback at all, not even onStart, so a caller waiting on it must handle that case
        // itself.
        if(userId==-1)return
        RetrofitManager.buildApiRetrofit()
                .create(MeService::class.java)
                .personInfo(userId,accessToken,loginMode,mac)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(PersonInfoStartConsumer(listener))
                .subscribe(PersonInfoObserver(listener))
    }

    /**
     * 退出
     */
    fun logout(listener: ResponseCallback<Boolean>){
        val userId = AppConfig.getUserId()
        val accessToken = AppConfig.getToken()
        val loginMode = AppConfig.getLoginMode()
        val mac = AppConfig.getMac()
        // appLoginOut receives the user id, token, login mode and the constant 2.
        // AppLoginOutObserver turns every reply into onSuccess(true) or onSuccess(false).
        RetrofitManager.buildApiRetrofit()
                .create(MeService::class.java)
                .appLoginOut(userId,accessToken,loginMode,2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(AppLoginOutStartConsumer(listener))
                .subscribe(AppLoginOutObserver(listener))
    }

    /**
     * 提现获取积分配置
     */
    fun getExchangeScore(listener: ResponseCallback<ExchangeScore>){
        // Only the user id is sent, with no token, login mode or mac. The wallet, collection and
        // blacklist calls below follow the same pattern.
        val userId = AppConfig.getUserId()
        RetrofitManager.buildApiRetrofit()
                .create(MeService::class.java)
                .extractScore(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(ExtractScoreStartConsumer(listener))
                .subscribe(ExtractScoreObserver(listener))
    }

    /**
     * 检查是否绑定账户
     */
    fun getBindInfo(blankType: Int,listener: ResponseCallback<PayAccount>){
        val userId = AppConfig.getUserId()
        // blankType is passed through unchanged. HasBindBlankObserver turns code 1001 into
        // onEmpty, so callers can handle it apart from an error that was toasted.
        RetrofitManager.buildApiRetrofit()
                .create(MeService::class.java)
                .hasBindBlank(userId,blankType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(HasBindBlankStartConsumer(listener))
                .subscribe(HasBindBlankObserver(listener))
    }

    /**
     * 绑定银行账户
     */
    fun bindAccount(blank_account:String,
                   blankType:Int,
                   countryId:Int,
                   expireTime:String?,
                   csc:String?,
                   listener: ResponseCallback<Boolean>){
        val userId = AppConfig.getUserId()
        // Keys here use snake_case (user_id, blank_account, country_id), unlike the camelCase keys
        // built in updateProfile. The map reaches MeService.bindBlank exactly as assembled.
        val map = LinkedHashMap<String,Any>()
        map["keyword"] = "bindBlank"
        map["user_id"] = userId
        map["blank_account"] = blank_account
        map["blank_type"] = blankType
        map["country_id"] = countryId
        // expire_time and csc are added only when non-null. With both null, the map holds five
        // entries: keyword, user_id, blank_account, blank_type and country_id.
        if(expireTime!=null)map["expire_time"] = expireTime
        if(csc!=null)map["csc"] = csc
        RetrofitManager.buildApiRetrofit()
                .create(MeService::class.java)
                .bindBlank(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(BindBlankStartConsumer(listener))
                .subscribe(BindBlankObserver(listener))
    }

    /**
     * 申请提现
     */
    fun withdraw(cashType:Int,blank_account:String,total_money:String,listener: ResponseCallback<Boolean>){
        val userId = AppConfig.getUserId()
        // total_money goes out as the String it was given, with no parsing or range check here.
        // ApplyCashObserver reports any non-1000 code as onSuccess(false) after a toast, never
        // through onFailure.
        RetrofitManager.buildApiRetrofit()
                .create(MeService::class.java)
                .applyCash(userId,cashType,blank_account,total_money)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(ApplyCashStartConsumer(listener))
                .subscribe(ApplyCashObserver(listener))
    }

    /**
     * 提现历史
     */
    fun getExchangeRecords(page: Int,pageSize: Int,listener: ResponseCallback<List<ExchangeRecord>>){
        val userId = AppConfig.getUserId()
        // page and pageSize are forwarded untouched, and the caller keeps the paging position. A
        // 1001 reply reaches the listener as onEmpty, separate from failures.
        RetrofitManager.buildApiRetrofit()
                .create(MeService::class.java)
                .applyCashHistory(userId,page,pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(ApplyCashHistoryStartConsumer(listener))
                .subscribe(ApplyCashHistoryObserver(listener))
    }

    /**
     * 获取所有兴趣
     */
    fun getHobbyList(listener: ResponseCallback<List<SelectTypeContent>>){
        val userId = AppConfig.getUserId()
        val accessToken = AppConfig.getToken()
        val loginMode = AppConfig.getLoginMode()
        val mac = AppConfig.getMac()
        // getHobbyList and getTypeList send the same four session values and share
        // the List<SelectTypeContent> result type. Each has its own consumer and observer pair.
        RetrofitManager.buildApiRetrofit()
                .create(MeService::class.java)
                .findAllUserHobby(userId,accessToken,loginMode,mac)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(FindAllUserHobbyStartConsumer(listener))
                .subscribe(FindAllUserHobbyObserver(listener))
    }

    /**
     * 获取所有更加标签
     */
    fun getTypeList(listener: ResponseCallback<List<SelectTypeContent>>){
        val userId = AppConfig.getUserId()
        val accessToken = AppConfig.getToken()
        val loginMode = AppConfig.getLoginMode()
        val mac = AppConfig.getMac()
        RetrofitManager.buildApiRetrofit()
                .create(MeService::class.java)
                .findAllCharacterType(userId,accessToken,loginMode,mac)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(FindAllCharacterTypeStartConsumer(listener))
                .subscribe(FindAllCharacterTypeObserver(listener))
    }

    /**
     * 保存更多标签
     */
    fun updateTypes(type_id:String,typeIndex:Int,listener: ResponseCallback<Boolean>){
        val userId = AppConfig.getUserId()
        val accessToken = AppConfig.getToken()
        val loginMode = AppConfig.getLoginMode()
        val mac = AppConfig.getMac()
        // type_id is sent as the given String, with typeIndex alongside it. SaveMyTypeObserver
        // never calls onFailure, so callers see only onSuccess(true), onSuccess(false) or onError.
        RetrofitManager.buildApiRetrofit()
                .create(MeService::class.java)
                .saveMyType(userId,accessToken,loginMode,mac,type_id,typeIndex)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(SaveMyTypeStartConsumer(listener))
                .subscribe(SaveMyTypeObserver(listener))
    }

    /**
     * 保存兴趣
     */
    fun updateHobbies(hobby_id:String,listener: ResponseCallback<Boolean>){
        val userId = AppConfig.getUserId()
        val accessToken = AppConfig.getToken()
        val loginMode = AppConfig.getLoginMode()
        val mac = AppConfig.getMac()
        // hobby_id goes out unchanged. As with updateTypes, every server reply ends in onSuccess
        // with true or false.
        RetrofitManager.buildApiRetrofit()
                .create(MeService::class.java)
                .saveInterest(userId,accessToken,loginMode,mac,hobby_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(SaveInterestStartConsumer(listener))
                .subscribe(SaveInterestObserver(listener))
    }

    /**
     * Codapay 下单，当前国家不支持时只提示
     */
    fun payWithCoda(channel:Int,title:String,discountMoney:Double,pay_total:String,discountId:Int,listener: ResponseCallback<OrderResponse>){
        // Two values are taken from DeviceUtils2.getPayChannel, one with true and one with false.
        // Both must differ from -1 before an order request is built.
        val codaChannel = DeviceUtils2.getPayChannel(true)
        val codaName = DeviceUtils2.getPayChannel(false)
        // If either value is -1, the this_country_not_use_codapay toast is shown and the method
        // returns before subscribing. The listener then gets no callback, so any progress state a
        // caller showed has to be cleared by that caller.
        if(codaChannel==-1||codaName==-1){
            ToastUtils.showToast(MyApp.context.getString(R.string.this_country_not_use_codapay))
            return
        }
        val userId = AppConfig.getUserId()
        val countryId = AppConfig.countryId
        // codaName is sent in its string form, so 5 goes out as "5". The constant 2 and
        // AppConfig.countryId travel with the order fields. discountMoney is sent as a Double
        // while pay_total stays a String.
        RetrofitManager.buildApiRetrofit()
                .create(MeService::class.java)
                .mycodapay(codaChannel,""+codaName,channel,title,discountMoney,pay_total,userId,2,countryId,discountId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(PayWithCodaStartConsumer(listener))
                .subscribe(PayWithCodaObserver(listener))
    }

    /**
     * 获取价格列表
     */
    fun getPriceList(listener: ResponseCallback<List<PriceItem>>){
        // No user or session value is sent, so every user makes the same price request.
        // LivePriceObserver treats any code other than 1000 as a failure.
        RetrofitManager.buildApiRetrofit()
                .create(MeService::class.java)
                .getLivePrice()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(LivePriceStartConsumer(listener))
                .subscribe(LivePriceObserver(listener))
    }

    /**
     * 获取收藏列表
     */
    fun getWatchHistory(page: Int,pageSize: Int,listener: ResponseCallback<List<WatchHistoryObject>>){
        // CollectionListObserver has no 1001 branch. An empty-result code therefore shows a toast
        // and reaches onFailure, whereas in getExchangeRecords it becomes onEmpty.
        val userId = AppConfig.getUserId()
        RetrofitManager.buildApiRetrofit()
                .create(MeService::class.java)
                .collectionList(userId,page,pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(CollectionListStartConsumer(listener))
                .subscribe(CollectionListObserver(listener))
    }

    /**
     * 黑名单列表
     */
    fun getBlacklist(page: Int,pageSize: Int,listener: ResponseCallback<List<BlacklistUser>>){
        val userId = AppConfig.getUserId()
        // Like getWatchHistory, only userId, page and pageSize are sent, and any non-1000 code
        // ends in a toast plus onFailure.
        RetrofitManager.buildApiRetrofit()
                .create(MeService::class.java)
                .blackList(userId,page,pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(BlackListStartConsumer(listener))
                .subscribe(BlackListObserver(listener))
    }

    /**
     * 获取VIP商品列表
     */
    fun getGoods(listener: ResponseCallback<List<GoodItem>>){
        // The VIP channel is read from DeviceUtils2.getVipChannel() at call time and is the only
        // request parameter. No user id accompanies it.
        val channel = DeviceUtils2.getVipChannel()
        RetrofitManager.buildApiRetrofit()
                .create(MeService::class.java)
                .vipGoods(channel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(VipGoodsStartConsumer(listener))
                .subscribe(VipGoodsObserver(listener))
    }

    /**
     * 国家列表
     */
    fun getCountries(language: String, listener: ResponseCallback<List<CountryObject>>) {
        send(loginService().countries(language), listener)
    }

    /**
     * 按国家获取登录方式
     */
    fun fetchLoginTypes(countryId: Int, listener: ResponseCallback<List<LoginType>>) {
        send(loginService().loginTypes(countryId), listener)
    }

    /**
     * 发送短信验证码；phone 为区号加号码，smsType 1 注册，2 找回密码
     */
    fun sendSms(phone: String, smsType: Int, listener: ResponseCallback<Boolean>) {
        send(loginService().sendSms(phone, smsType), listener)
    }

    /**
     * 校验短信验证码
     */
    fun verifyPhoneCode(phone: String, areaCode: String, code: String, listener: ResponseCallback<String>) {
        send(loginService().verifyPhoneCode(phone, areaCode, code), listener)
    }

    /**
     * 手机号注册
     */
    fun register(areaCode: String, phone: String, code: String, inviteCode: String, password: String, rePassword: String,
                 countryId: Int, listener: ResponseCallback<RegisterResult>) {
        send(loginService().register(areaCode, phone, code, inviteCode, password, rePassword, countryId), listener)
    }

    /**
     * 重置密码
     */
    fun resetPassword(phone: String, areaCode: String, password: String, rePassword: String, oldPassword: String,
                      listener: ResponseCallback<String>) {
        send(loginService().resetPassword(phone, areaCode, password, rePassword, oldPassword), listener)
    }

    /**
     * 当前账号绑定手机或第三方账号
     */
    fun bindAccount(networkType: Int, mac: String, phone: String?, password: String, externalId: String, registerType: Int,
                    code: String, countryId: Int, areaCode: String, listener: ResponseCallback<Boolean>) {
        send(loginService().bindAccount(AppConfig.getUserId(), AppConfig.getToken(), networkType, mac, phone, password,
                externalId, registerType, code, countryId, areaCode), listener)
    }

    /**
     * 登录：手机号加密码，或第三方账号（userAccount）
     */
    fun login(phone: String?, areaCode: String, userAccount: String?, password: String?, code: String, mac: String,
              loginType: Int, loginMode: Int, registerType: Int, smsType: Int, loginSource: Int, countryId: Int,
              nickName: String, avatar: String, loginTypeValue: Int, bindCode: Int, listener: ResponseCallback<LoginData>) {
        send(loginService().login(phone, areaCode, userAccount, password, code, mac, loginType, loginMode, registerType,
                smsType, loginSource, countryId, nickName, avatar, loginTypeValue, bindCode), listener)
    }

    /**
     * 快速登录（设备登录）
     */
    fun fastLogin(loginTypeCode: Int, mac: String, channel: String, countryId: Int, listener: ResponseCallback<LoginResponse>) {
        send(loginService().fastLogin(loginTypeCode, mac, channel, countryId), listener)
    }

    /**
     * 上传登录设备信息，不关心结果
     */
    fun uploadLoginInfo(loginData: LoginData) {
        send(loginService().uploadLoginInfo(loginData.userId, loginData.deviceId, loginData.deviceModel, loginData.deviceToken),
                object : ResponseCallback<String> {})
    }

    private fun loginService() = RetrofitManager.buildApiRetrofit().create(LoginService::class.java)

    /**
     * The sign-in requests run the same chain as the calls above, through one start consumer and
     * one observer shared by all of them. The observer reports hideLoading as each answer (or
     * failure) arrives: the sign-in screens close their progress dialogs on it.
     */
    private fun <T> send(request: Observable<BaseResponse<T>>, listener: ResponseCallback<T>) {
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(LoginStartConsumer(listener))
                .subscribe(LoginObserver(listener))
    }

    /**
     * doOnSubscribe calls accept once per subscription, on the thread that subscribed, and accept
     * hands off to onStart.
     */
    class MyVideoStartConsumer(val listener:ResponseCallback<List<MyVideoObject>>) : Consumer<Disposable> {
        override fun accept(t: Disposable) {
            onStart(t)
        }

        fun onStart(disposable: Disposable){
            // This is the only place that calls listener.onStart(), and whether it fires depends
            // on DeviceUtils.isNetworkAvailable() at subscribe time. The request itself is sent
            // either way.
            if(DeviceUtils.isNetworkAvailable()) listener.onStart()
        }
    }
    /**
     * Because of observeOn, each BaseResponse arrives here on the main thread, so the toast and
     * listener calls below may touch the UI.
     */
    class MyVideoObserver(val listener:ResponseCallback<List<MyVideoObject>>) : Observer<BaseResponse<List<MyVideoObject>>> {
        override fun onNext(t: BaseResponse<List<MyVideoObject>>) {
            handleResponse(t)
        }

        /**
         * Transport and conversion failures arrive here. They bypass ErrorMessageUtils, so no
         * toast is shown and the caller decides what to display.
         */
        override fun onError(e: Throwable) {
            listener.onError(e)
        }

        override fun onComplete() {
        }

        /**
         * The Disposable is not kept, and start-up work is left to MyVideoStartConsumer.
         */
        override fun onSubscribe(d: Disposable) {
        }

        /**
         * Maps the server code: 1000 passes the list to onSuccess, and 1001 becomes onEmpty
         * without a toast. Any other code, say 1005, shows the text ErrorMessageUtils returns for
         * 1005 and then calls onFailure with the server's message.
         */
        fun handleResponse(response: BaseResponse<List<MyVideoObject>>){
            if(response.code==1000){
                // A 1000 reply must carry data. The !! assertion throws a NullPointerException
                // when data is null, and onSuccess is then not reached.
                listener.onSuccess(response.data!!)
            }else if(response.code==1001){
                listener.onEmpty()
            }else{
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code,MyApp.context))
                listener.onFailure(response.message)
            }
        }
    }

    /**
     * Built fresh for each deleteMyVideo call so that it holds that call's listener. It applies
     * the same onStart rule as MyVideoStartConsumer.
     */
    class DeleteMyVideoStartConsumer(val listener:ResponseCallback<Boolean>) : Consumer<Disposable> {
        override fun accept(t: Disposable) {
            onStart(t)
        }

        fun onStart(disposable: Disposable){
            if(DeviceUtils.isNetworkAvailable()) listener.onStart()
        }
    }
    /**
     * The String body of the reply is never read. Only the code decides the outcome.
     */
    class DeleteMyVideoObserver(val listener:ResponseCallback<Boolean>) : Observer<BaseResponse<String>> {
        override fun onNext(t: BaseResponse<String>) {
           handleResponse(t)
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
        }

        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        /**
         * Every non-1000 code still ends in onSuccess(false) after the toast, so callers of
         * deleteMyVideo never receive onFailure. Only onError signals a transport problem.
         */
        fun handleResponse(response: BaseResponse<String>){
            if(response.code==1000){
                listener.onSuccess(true)
            }else{
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code,MyApp.context))
                listener.onSuccess(false)
            }
        }
    }

    /**
     * Bound to the listener passed to updateProfile. It runs before the map request reaches the
     * server.
     */
    class UpdateUserInfoStartConsumer(val listener:ResponseCallback<Boolean>) : Consumer<Disposable> {
        override fun accept(t: Disposable) {
            onStart(t)
        }

        fun onStart(disposable: Disposable){
            if(DeviceUtils.isNetworkAvailable()) listener.onStart()
        }
    }
    class UpdateUserInfoObserver(val listener:ResponseCallback<Boolean>) : Observer<BaseResponse<String>> {
        override fun onNext(t: BaseResponse<String>) {
            handleResponse(t)
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
        }

        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        /**
         * Success is reported as true regardless of the returned string. Failure goes to onFailure
         * carrying response.message, after the localized toast.
         */
        fun handleResponse(response: BaseResponse<String>){
            if(response.code==1000){
                listener.onSuccess(true)
            }else{
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code,MyApp.context))
                listener.onFailure(response.message)
            }
        }
    }

    /**
     * Created only when getPersonInfo passed its user id check. For a -1 id this consumer is never
     * built.
     */
    class PersonInfoStartConsumer(val listener:ResponseCallback<PersonInfo>) : Consumer<Disposable> {
        override fun accept(t: Disposable) {
            onStart(t)
        }

        fun onStart(disposable: Disposable){
            if(DeviceUtils.isNetworkAvailable()) listener.onStart()
        }
    }
    class PersonInfoObserver(val listener:ResponseCallback<PersonInfo>) : Observer<BaseResponse<PersonInfo>> {
        override fun onNext(t: BaseResponse<PersonInfo>) {
            handleResponse(t)
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
        }

        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        /**
         * There is no 1001 branch, so every non-1000 code, including 1001, shows a toast and calls
         * onFailure. On 1000 the PersonInfo payload is required.
         */
        fun handleResponse(response: BaseResponse<PersonInfo>){
            if(response.code==1000){
                listener.onSuccess(response.data!!)
            }else{
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code,MyApp.context))
                listener.onFailure(response.message)
            }
        }
    }

    /**
     * Bound to the logout listener. It fires once per logout call through doOnSubscribe.
     */
    class AppLoginOutStartConsumer(val listener:ResponseCallback<Boolean>) : Consumer<Disposable> {
        override fun accept(t: Disposable) {
            onStart(t)
        }

        fun onStart(disposable: Disposable){
            if(DeviceUtils.isNetworkAvailable()) listener.onStart()
        }
    }
    class AppLoginOutObserver(val listener:ResponseCallback<Boolean>) : Observer<BaseResponse<Boolean>> {
        override fun onNext(t: BaseResponse<Boolean>) {
            handleResponse(t)
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
        }

        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        /**
         * The Boolean payload is ignored, and success comes from the code alone. Failure is
         * reported as onSuccess(false), so logout callers must check the flag rather than wait for
         * onFailure.
         */
        fun handleResponse(response: BaseResponse<Boolean>){
            if(response.code==1000){
                listener.onSuccess(true)
            }else{
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code,MyApp.context))
                listener.onSuccess(false)
            }
        }
    }

    /**
     * Belongs to getExchangeScore and carries a listener typed to ExchangeScore.
     */
    class ExtractScoreStartConsumer(val listener:ResponseCallback<ExchangeScore>) : Consumer<Disposable> {
        override fun accept(t: Disposable) {
            onStart(t)
        }

        fun onStart(disposable: Disposable){
            if(DeviceUtils.isNetworkAvailable()) listener.onStart()
        }
    }
    class ExtractScoreObserver(val listener:ResponseCallback<ExchangeScore>) : Observer<BaseResponse<ExchangeScore>> {
        override fun onNext(t: BaseResponse<ExchangeScore>) {
            handleResponse(t)
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
        }

        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        /**
         * Uses the same three-way mapping as MyVideoObserver: 1000 delivers the ExchangeScore,
         * 1001 becomes onEmpty, and other codes toast and then call onFailure.
         */
        fun handleResponse(response: BaseResponse<ExchangeScore>){
            if(response.code==1000){
                listener.onSuccess(response.data!!)
            }else if(response.code==1001){
                listener.onEmpty()
            }else{
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code,MyApp.context))
                listener.onFailure(response.message)
            }
        }
    }

    /**
     * Belongs to getBindInfo, which sends a request for one blankType at a time.
     */
    class HasBindBlankStartConsumer(val listener:ResponseCallback<PayAccount>) : Consumer<Disposable> {
        override fun accept(t: Disposable) {
            onStart(t)
        }

        fun onStart(disposable: Disposable){
            if(DeviceUtils.isNetworkAvailable()) listener.onStart()
        }
    }
    class HasBindBlankObserver(val listener:ResponseCallback<PayAccount>) : Observer<BaseResponse<PayAccount>> {
        override fun onNext(t: BaseResponse<PayAccount>) {
            handleResponse(t)
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
        }

        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        /**
         * A 1001 reply reaches onEmpty with no toast, so callers can tell a quiet empty result
         * from an error the user has already been shown.
         */
        fun handleResponse(response: BaseResponse<PayAccount>){
            if(response.code==1000){
                listener.onSuccess(response.data!!)
            }else if(response.code==1001){
                listener.onEmpty()
            }else{
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code,MyApp.context))
                listener.onFailure(response.message)
            }
        }
    }

    /**
     * Serves bindAccount and fires for every bind attempt.
     */
    class BindBlankStartConsumer(val listener:ResponseCallback<Boolean>) : Consumer<Disposable> {
        override fun accept(t: Disposable) {
            onStart(t)
        }

        fun onStart(disposable: Disposable){
            if(DeviceUtils.isNetworkAvailable()) listener.onStart()
        }
    }
    class BindBlankObserver(val listener:ResponseCallback<Boolean>) : Observer<BaseResponse<String>> {
        override fun onNext(t: BaseResponse<String>) {
            handleResponse(t)
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
        }

        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        /**
         * Reports through onSuccess(true) or onFailure(message), never through onSuccess(false).
         * The String body is not read.
         */
        fun handleResponse(response: BaseResponse<String>){
            if(response.code==1000){
                listener.onSuccess(true)
            }else{
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code,MyApp.context))
                listener.onFailure(response.message)
            }
        }
    }

    /**
     * Serves withdraw, which sends a money request built from its String amount.
     */
    class ApplyCashStartConsumer(val listener:ResponseCallback<Boolean>) : Consumer<Disposable> {
        override fun accept(t: Disposable) {
            onStart(t)
        }

        fun onStart(disposable: Disposable){
            if(DeviceUtils.isNetworkAvailable()) listener.onStart()
        }
    }
    class ApplyCashObserver(val listener:ResponseCallback<Boolean>) : Observer<BaseResponse<String>> {
        override fun onNext(t: BaseResponse<String>) {
            handleResponse(t)
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
        }

        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        /**
         * Like DeleteMyVideoObserver, every reply ends in onSuccess. Any non-1000 code, say 1002,
         * produces a toast and then onSuccess(false).
         */
        fun handleResponse(response: BaseResponse<String>){
            if(response.code==1000){
                listener.onSuccess(true)
            }else{
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code,MyApp.context))
                listener.onSuccess(false)
            }
        }
    }

    /**
     * Serves getExchangeRecords and fires once for each page request.
     */
    class ApplyCashHistoryStartConsumer(val listener:ResponseCallback<List<ExchangeRecord>>) : Consumer<Disposable> {
        override fun accept(t: Disposable) {
            onStart(t)
        }

        fun onStart(disposable: Disposable){
            if(DeviceUtils.isNetworkAvailable()) listener.onStart()
        }
    }
    class ApplyCashHistoryObserver(val listener:ResponseCallback<List<ExchangeRecord>>) : Observer<BaseResponse<List<ExchangeRecord>>> {
        override fun onNext(t: BaseResponse<List<ExchangeRecord>>) {
            handleResponse(t)
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
        }

        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        /**
         * Each page's list is passed on as delivered. This observer keeps no paging state, so
         * appending pages is the caller's job.
         */
        fun handleResponse(response: BaseResponse<List<ExchangeRecord>>){
            if(response.code==1000){
                listener.onSuccess(response.data!!)
            }else if(response.code==1001){
                listener.onEmpty()
            }else{
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code,MyApp.context))
                listener.onFailure(response.message)
            }
        }
    }

    /**
     * Serves getHobbyList and is typed to List<SelectTypeContent>.
     */
    class FindAllUserHobbyStartConsumer(val listener:ResponseCallback<List<SelectTypeContent>>) : Consumer<Disposable> {
        override fun accept(t: Disposable) {
            onStart(t)
        }

        fun onStart(disposable: Disposable){
            if(DeviceUtils.isNetworkAvailable()) listener.onStart()
        }
    }
    class FindAllUserHobbyObserver(val listener:ResponseCallback<List<SelectTypeContent>>) : Observer<BaseResponse<List<SelectTypeContent>>> {
        override fun onNext(t: BaseResponse<List<SelectTypeContent>>) {
            handleResponse(t)
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
        }

        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        /**
         * A 1000 reply passes the full hobby list, and 1001 becomes onEmpty. Other codes toast and
         * then call onFailure.
         */
        fun handleResponse(response: BaseResponse<List<SelectTypeContent>>){
            if(response.code==1000){
                listener.onSuccess(response.data!!)
            }else if(response.code==1001){
                listener.onEmpty()
            }else{
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code,MyApp.context))
                listener.onFailure(response.message)
            }
        }
    }

    /**
     * Serves getTypeList and shares its listener type with the hobby request.
     */
    class FindAllCharacterTypeStartConsumer(val listener:ResponseCallback<List<SelectTypeContent>>) : Consumer<Disposable> {
        override fun accept(t: Disposable) {
            onStart(t)
        }

        fun onStart(disposable: Disposable){
            if(DeviceUtils.isNetworkAvailable()) listener.onStart()
        }
    }
    class FindAllCharacterTypeObserver(val listener:ResponseCallback<List<SelectTypeContent>>) : Observer<BaseResponse<List<SelectTypeContent>>> {
        override fun onNext(t: BaseResponse<List<SelectTypeContent>>) {
            handleResponse(t)
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
        }

        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        /**
         * Applies the same mapping as FindAllUserHobbyObserver to the character-type list.
         */
        fun handleResponse(response: BaseResponse<List<SelectTypeContent>>){
            if(response.code==1000){
                listener.onSuccess(response.data!!)
            }else if(response.code==1001){
                listener.onEmpty()
            }else{
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code,MyApp.context))
                listener.onFailure(response.message)
            }
        }
    }

    /**
     * Serves updateTypes and fires once for each save.
     */
    class SaveMyTypeStartConsumer(val listener:ResponseCallback<Boolean>) : Consumer<Disposable> {
        override fun accept(t: Disposable) {
            onStart(t)
        }

        fun onStart(disposable: Disposable){
            if(DeviceUtils.isNetworkAvailable()) listener.onStart()
        }
    }
    class SaveMyTypeObserver(val listener:ResponseCallback<Boolean>) : Observer<BaseResponse<Boolean>> {
        override fun onNext(t: BaseResponse<Boolean>) {
            handleResponse(t)
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
        }

        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        /**
         * 1001 maps to onSuccess(false) without a toast. Any other non-1000 code shows a toast
         * first and also yields onSuccess(false), so the caller sees the same false either way and
         * only the toast differs.
         */
        fun handleResponse(response: BaseResponse<Boolean>){
            if(response.code==1000){
                listener.onSuccess(true)
            }else if(response.code==1001){
                listener.onSuccess(false)
            }else{
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code,MyApp.context))
                listener.onSuccess(false)
            }
        }
    }

    /**
     * Serves updateHobbies, built with that call's listener.
     */
    class SaveInterestStartConsumer(val listener:ResponseCallback<Boolean>) : Consumer<Disposable> {
        override fun accept(t: Disposable) {
            onStart(t)
        }

        fun onStart(disposable: Disposable){
            if(DeviceUtils.isNetworkAvailable()) listener.onStart()
        }
    }
    class SaveInterestObserver(val listener:ResponseCallback<Boolean>) : Observer<BaseResponse<Boolean>> {
        override fun onNext(t: BaseResponse<Boolean>) {
            handleResponse(t)
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
        }

        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        /**
         * Follows the same Boolean-only rule as SaveMyTypeObserver: true only on 1000, otherwise
         * false, with a toast except on 1001.
         */
        fun handleResponse(response: BaseResponse<Boolean>){
            if(response.code==1000){
                listener.onSuccess(true)
            }else if(response.code==1001){
                listener.onSuccess(false)
            }else{
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code,MyApp.context))
                listener.onSuccess(false)
            }
        }
    }

    /**
     * Built only after payWithCoda passed both getPayChannel checks. For an unsupported country it
     * is never created.
     */
    class PayWithCodaStartConsumer(val listener:ResponseCallback<OrderResponse>) : Consumer<Disposable> {
        override fun accept(t: Disposable) {
            onStart(t)
        }

        fun onStart(disposable: Disposable){
            if(DeviceUtils.isNetworkAvailable()) listener.onStart()
        }
    }
    class PayWithCodaObserver(val listener:ResponseCallback<OrderResponse>) : Observer<BaseResponse<OrderResponse>> {
        override fun onNext(t: BaseResponse<OrderResponse>) {
            handleResponse(t)
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
        }

        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        /**
         * The OrderResponse from a 1000 reply is handed over whole. Any non-1000 code toasts and
         * calls onFailure, including 1001.
         */
        fun handleResponse(response: BaseResponse<OrderResponse>){
            if(response.code==1000){
                listener.onSuccess(response.data!!)
            }else{
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code,MyApp.context))
                listener.onFailure(response.message)
            }
        }
    }

    /**
     * Serves getPriceList, which sends no session values.
     */
    class LivePriceStartConsumer(val listener:ResponseCallback<List<PriceItem>>) : Consumer<Disposable> {
        override fun accept(t: Disposable) {
            onStart(t)
        }

        fun onStart(disposable: Disposable){
            if(DeviceUtils.isNetworkAvailable()) listener.onStart()
        }
    }
    class LivePriceObserver(val listener:ResponseCallback<List<PriceItem>>) : Observer<BaseResponse<List<PriceItem>>> {
        override fun onNext(t: BaseResponse<List<PriceItem>>) {
            handleResponse(t)
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
        }

        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        /**
         * A 1000 reply must include the price list because of the !! assertion. There is no
         * empty-result branch.
         */
        fun handleResponse(response: BaseResponse<List<PriceItem>>){
            if(response.code==1000){
                listener.onSuccess(response.data!!)
            }else{
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code,MyApp.context))
                listener.onFailure(response.message)
            }
        }
    }

    /**
     * Serves getWatchHistory and fires once for each page request.
     */
    class CollectionListStartConsumer(val listener:ResponseCallback<List<WatchHistoryObject>>) : Consumer<Disposable> {
        override fun accept(t: Disposable) {
            onStart(t)
        }

        fun onStart(disposable: Disposable){
            if(DeviceUtils.isNetworkAvailable()) listener.onStart()
        }
    }
    class CollectionListObserver(val listener:ResponseCallback<List<WatchHistoryObject>>) : Observer<BaseResponse<List<WatchHistoryObject>>> {
        override fun onNext(t: BaseResponse<List<WatchHistoryObject>>) {
            handleResponse(t)
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
        }

        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        /**
         * Here 1001 is not special. It toasts and calls onFailure like any other non-1000 code.
         */
        fun handleResponse(response: BaseResponse<List<WatchHistoryObject>>){
            if(response.code==1000){
                listener.onSuccess(response.data!!)
            }else{
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code,MyApp.context))
                listener.onFailure(response.message)
            }
        }
    }

    /**
     * Serves getBlacklist and fires once for each page request.
     */
    class BlackListStartConsumer(val listener:ResponseCallback<List<BlacklistUser>>) : Consumer<Disposable> {
        override fun accept(t: Disposable) {
            onStart(t)
        }

        fun onStart(disposable: Disposable){
            if(DeviceUtils.isNetworkAvailable()) listener.onStart()
        }
    }
    class BlackListObserver(val listener:ResponseCallback<List<BlacklistUser>>) : Observer<BaseResponse<List<BlacklistUser>>> {
        override fun onNext(t: BaseResponse<List<BlacklistUser>>) {
            handleResponse(t)
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
        }

        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        /**
         * A 1000 reply delivers the blacklist page, and any other code toasts and then calls
         * onFailure with the server message.
         */
        fun handleResponse(response: BaseResponse<List<BlacklistUser>>){
            if(response.code==1000){
                listener.onSuccess(response.data!!)
            }else{
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code,MyApp.context))
                listener.onFailure(response.message)
            }
        }
    }

    /**
     * Serves getGoods, whose only parameter is the VIP channel.
     */
    class VipGoodsStartConsumer(val listener:ResponseCallback<List<GoodItem>>) : Consumer<Disposable> {
        override fun accept(t: Disposable) {
            onStart(t)
        }

        fun onStart(disposable: Disposable){
            if(DeviceUtils.isNetworkAvailable()) listener.onStart()
        }
    }
    class VipGoodsObserver(val listener:ResponseCallback<List<GoodItem>>) : Observer<BaseResponse<List<GoodItem>>> {
        override fun onNext(t: BaseResponse<List<GoodItem>>) {
            handleResponse(t)
        }

        override fun onError(e: Throwable) {
            listener.onError(e)
        }

        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        /**
         * A 1000 reply requires a non-null goods list. Any other code, including 1001, produces a
         * toast followed by onFailure.
         */
        fun handleResponse(response: BaseResponse<List<GoodItem>>){
            if(response.code==1000){
                listener.onSuccess(response.data!!)
            }else{
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code,MyApp.context))
                listener.onFailure(response.message)
            }
        }
    }

    /**
     * Serves the sign-in requests, with the same onStart rule as the consumers above.
     */
    class LoginStartConsumer<T>(val listener: ResponseCallback<T>) : Consumer<Disposable> {
        override fun accept(t: Disposable) {
            if (DeviceUtils.isNetworkAvailable()) listener.onStart()
        }
    }

    /**
     * Maps a sign-in reply like MyVideoObserver: 1000 delivers the data, 1001 becomes onEmpty, and
     * any other code (a wrong password, a wrong SMS code) toasts and then calls onFailure with the
     * server's message.
     */
    class LoginObserver<T>(val listener: ResponseCallback<T>) : Observer<BaseResponse<T>> {
        override fun onNext(t: BaseResponse<T>) {
            listener.hideLoading()
            if (t.code == 1000) {
                listener.onSuccess(t.data!!)
            } else if (t.code == 1001) {
                listener.onEmpty()
            } else {
                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(t.code, MyApp.context))
                listener.onFailure(t.message)
            }
        }

        override fun onError(e: Throwable) {
            listener.hideLoading()
            listener.onError(e)
        }

        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }
    }
}
