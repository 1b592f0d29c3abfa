/*
 * Declares the Retrofit endpoints behind the user's own pages. Each method maps to a path relative
 * to the Retrofit base URL, and all but getLivePrice send their arguments as a form-encoded POST
 * body. Every reply is a BaseResponse around a bean from the me bean package, and with the RxJava
 * call adapter no request is made until the returned Observable is subscribed. Calls tied to the
 * signed-in session send userId with token, loginMode and mac; the others send only their own
 * listed fields.
 */
package com.caldatia.funny.caldatia.module.me.interfaces

import com.caldatia.funny.caldatia.module.me.bean.BlacklistUser
import com.caldatia.funny.caldatia.module.me.bean.ExchangeRecord
import com.caldatia.funny.caldatia.module.me.bean.ExchangeScore
import com.caldatia.funny.caldatia.module.me.bean.GoodItem
import com.caldatia.funny.caldatia.module.me.bean.MyVideoObject
import com.caldatia.funny.caldatia.module.me.bean.OrderResponse
import com.caldatia.funny.caldatia.module.me.bean.PayAccount
import com.caldatia.funny.caldatia.module.me.bean.PersonInfo
import com.caldatia.funny.caldatia.module.me.bean.PriceItem
import com.caldatia.funny.caldatia.module.me.bean.SelectTypeContent
import com.caldatia.funny.caldatia.module.me.bean.WatchHistoryObject
import com.caldatia.funny.caldatia.retrofits.BaseResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/** The "me" requests: profile, videos, wallet and payouts, tags, prices, collections and blacklist. */
interface MeService {
    /**
     * Returns one page of the user's videos as MyVideoObject items, where type 1 marks the header
     * entry.
     */
    @FormUrlEncoded
    @POST("me/myVideos")
    fun getMyVideo(@Field("userId") userId: Int, @Field("token") token: String, @Field("loginMode") loginMode: Int,
                   @Field("mac") mac: String, @Field("page") page: Int, @Field("pageSize") pageSize: Int): Observable<BaseResponse<List<MyVideoObject>>>

    @FormUrlEncoded
    @POST("me/deleteVideo")
    fun deleteMyVideo(@Field("videoId") videoId: Int, @Field("token") token: String, @Field("loginMode") loginMode: Int,
                      @Field("mac") mac: String, @Field("type") type: Int): Observable<BaseResponse<String>>

    @FormUrlEncoded
    @POST("me/updateUserInfo")
    fun updateUserInfo(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<String>>

    @FormUrlEncoded
    @POST("me/personInfo")
    fun personInfo(@Field("userId") userId: Int, @Field("token") token: String, @Field("loginMode") loginMode: Int,
                   @Field("mac") mac: String): Observable<BaseResponse<PersonInfo>>

    /**
     * Sends clientType where the other session calls send mac; the reply wraps a Boolean.
     */
    @FormUrlEncoded
    @POST("me/logout")
    fun appLoginOut(@Field("userId") userId: Int, @Field("token") token: String, @Field("loginMode") loginMode: Int,
                    @Field("clientType") clientType: Int): Observable<BaseResponse<Boolean>>

    @FormUrlEncoded
    @POST("me/score")
    fun extractScore(@Field("userId") userId: Int): Observable<BaseResponse<ExchangeScore>>

    /**
     * Returns the payout account bound for the given blankType as a PayAccount.
     */
    @FormUrlEncoded
    @POST("me/bindInfo")
    fun hasBindBlank(@Field("userId") userId: Int, @Field("blankType") blankType: Int): Observable<BaseResponse<PayAccount>>

    /**
     * Same FieldMap pattern as updateUserInfo: the map's keys become the form fields of the
     * binding request.
     */
    @FormUrlEncoded
    @POST("me/bindBlank")
    fun bindBlank(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<String>>

    /**
     * The amount travels as a string in total_money and the account in blank_account, alongside
     * cashType.
     */
    @FormUrlEncoded
    @POST("me/applyCash")
    fun applyCash(@Field("userId") userId: Int, @Field("cashType") cashType: Int, @Field("blank_account") account: String,
                  @Field("total_money") totalMoney: String): Observable<BaseResponse<String>>

    @FormUrlEncoded
    @POST("me/applyCashHistory")
    fun applyCashHistory(@Field("userId") userId: Int, @Field("page") page: Int,
                         @Field("pageSize") pageSize: Int): Observable<BaseResponse<List<ExchangeRecord>>>

    /**
     * Both tag lists come back as SelectTypeContent: hobbies are named by name, character types by
     * typeName.
     */
    @FormUrlEncoded
    @POST("me/hobbies")
    fun findAllUserHobby(@Field("userId") userId: Int, @Field("token") token: String, @Field("loginMode") loginMode: Int,
                         @Field("mac") mac: String): Observable<BaseResponse<List<SelectTypeContent>>>

    @FormUrlEncoded
    @POST("me/characterTypes")
    fun findAllCharacterType(@Field("userId") userId: Int, @Field("token") token: String, @Field("loginMode") loginMode: Int,
                             @Field("mac") mac: String): Observable<BaseResponse<List<SelectTypeContent>>>

    /**
     * The ids go out as one string in type_id, with typeIndex beside it; saveInterest does the
     * same with hobby_id.
     */
    @FormUrlEncoded
    @POST("me/saveTypes")
    fun saveMyType(@Field("userId") userId: Int, @Field("token") token: String, @Field("loginMode") loginMode: Int,
                   @Field("mac") mac: String, @Field("type_id") typeId: String, @Field("typeIndex") typeIndex: Int): Observable<BaseResponse<Boolean>>

    @FormUrlEncoded
    @POST("me/saveHobbies")
    fun saveInterest(@Field("userId") userId: Int, @Field("token") token: String, @Field("loginMode") loginMode: Int,
                     @Field("mac") mac: String, @Field("hobby_id") hobbyId: String): Observable<BaseResponse<Boolean>>

    /**
     * Creates a Codapay order. discountMoney is sent as a Double and pay_total as a String, and
     * the reply carries the orderId.
     */
    @FormUrlEncoded
    @POST("pay/codapay")
    fun mycodapay(@Field("codaChannel") codaChannel: Int, @Field("codaName") codaName: String, @Field("channel") channel: Int,
                  @Field("title") title: String, @Field("discountMoney") discountMoney: Double, @Field("pay_total") payTotal: String,
                  @Field("userId") userId: Int, @Field("clientType") clientType: Int, @Field("countryId") countryId: Int,
                  @Field("discountId") discountId: Int): Observable<BaseResponse<OrderResponse>>

    @GET("me/livePrice")
    fun getLivePrice(): Observable<BaseResponse<List<PriceItem>>>

    @FormUrlEncoded
    @POST("me/collections")
    fun collectionList(@Field("userId") userId: Int, @Field("page") page: Int,
                       @Field("pageSize") pageSize: Int): Observable<BaseResponse<List<WatchHistoryObject>>>

    @FormUrlEncoded
    @POST("me/blacklist")
    fun blackList(@Field("userId") userId: Int, @Field("page") page: Int,
                  @Field("pageSize") pageSize: Int): Observable<BaseResponse<List<BlacklistUser>>>

    /**
     * channel is a String here, while mycodapay sends channel as an Int.
     */
    @FormUrlEncoded
    @POST("me/vipGoods")
    fun vipGoods(@Field("channel") channel: String): Observable<BaseResponse<List<GoodItem>>>
}
