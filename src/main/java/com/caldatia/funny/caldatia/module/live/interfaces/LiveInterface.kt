/*
 * Declares the live module's Retrofit endpoints, each returning an RxJava Observable of
 * BaseResponse, with paths relative to the Retrofit instance's base URL. Every POST except
 * reportUser is form-encoded. Several endpoints repeat the userId, loginMode, token and mac
 * fields, which callers pass on each call. No request is made until an Observable is subscribed,
 * and each subscription makes its own request.
 */
package com.caldatia.funny.caldatia.module.live.interfaces

import com.caldatia.funny.caldatia.module.live.bean.AnchorInfo
import com.caldatia.funny.caldatia.module.live.bean.AnchorTagObject
import com.caldatia.funny.caldatia.module.live.bean.Comment
import com.caldatia.funny.caldatia.module.live.bean.GiftItem
import com.caldatia.funny.caldatia.module.live.bean.GiftRecord
import com.caldatia.funny.caldatia.module.live.bean.LiveSettlement
import com.caldatia.funny.caldatia.module.live.bean.LiveStatus
import com.caldatia.funny.caldatia.module.live.bean.QuickGift
import com.caldatia.funny.caldatia.module.live.bean.ReportReason
import com.caldatia.funny.caldatia.retrofits.BaseResponse
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/** The live, call, gift, video comment and report requests. */
interface LiveInterface {
    @FormUrlEncoded
    @POST("live/loginChannel")
    fun loginChannel(@Field("userId") userId: Int, @Field("channel") channel: String): Observable<BaseResponse<Boolean>>

    @FormUrlEncoded
    @POST("live/closeChannel")
    fun closeChannel(@Field("userId") userId: Int, @Field("channel") channel: String): Observable<BaseResponse<String>>

    @GET("live/findAllgifts")
    fun findAllgifts(): Observable<BaseResponse<List<GiftRecord>>>

    @FormUrlEncoded
    @POST("live/anchorBalance")
    fun anchorBalance(@Field("anchorId") anchorId: Int): Observable<BaseResponse<LiveSettlement>>

    /**
     * Sends one evaluationId per call.
     */
    @FormUrlEncoded
    @POST("live/userEvaluate")
    fun userEvaluate(@Field("userId") userId: Int, @Field("loginMode") loginMode: Int, @Field("token") token: String,
                     @Field("mac") mac: String, @Field("channel") channel: String, @Field("anchorId") anchorId: Int,
                     @Field("evaluationId") evaluationId: Int): Observable<BaseResponse<Boolean>>

    @FormUrlEncoded
    @POST("live/commentVideo")
    fun commentVideo(@Field("userId") userId: Int, @Field("loginMode") loginMode: Int, @Field("token") token: String,
                     @Field("mac") mac: String, @Field("content") content: String, @Field("videoId") videoId: Int): Observable<BaseResponse<Boolean>>

    /**
     * Pages with startIndex and pageSize.
     */
    @FormUrlEncoded
    @POST("live/selCommentById")
    fun selCommentById(@Field("userId") userId: Int, @Field("loginMode") loginMode: Int, @Field("token") token: String,
                       @Field("mac") mac: String, @Field("videoId") videoId: Int, @Field("startIndex") startIndex: Int,
                       @Field("pageSize") pageSize: Int): Observable<BaseResponse<List<Comment>>>

    @FormUrlEncoded
    @POST("live/praiseVideo")
    fun praiseVideo(@Field("userId") userId: Int, @Field("loginMode") loginMode: Int, @Field("token") token: String,
                    @Field("mac") mac: String, @Field("videoId") videoId: Int, @Field("type") type: Int): Observable<BaseResponse<Boolean>>

    /**
     * Its Double result has the same type as the balance that GiftDialog stores after a video
     * reward.
     */
    @FormUrlEncoded
    @POST("live/rewardVideo")
    fun rewardVideo(@Field("userId") userId: Int, @Field("loginMode") loginMode: Int, @Field("token") token: String,
                    @Field("mac") mac: String, @Field("anchorId") anchorId: Int, @Field("giftId") giftId: Int,
                    @Field("videoId") videoId: Int, @Field("amount") amount: Int): Observable<BaseResponse<Double>>

    @FormUrlEncoded
    @POST("live/paymentDetails")
    fun PaymentDetails(@Field("paymentId") paymentId: String): Observable<BaseResponse<String>>

    @FormUrlEncoded
    @POST("live/shareInfo")
    fun shareInfo(@Field("userId") userId: Int, @Field("type") type: Int): Observable<BaseResponse<String>>

    @FormUrlEncoded
    @POST("live/beginLiveOrEndLive")
    fun beginLiveOrEndLive(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<LiveStatus>>

    /**
     * These field names are snake_case, unlike most fields here, and must match the server's names
     * exactly.
     */
    @FormUrlEncoded
    @POST("live/switchRoom")
    fun switchRoom(@Field("live_room_id") liveRoomId: String, @Field("live_room_type") type: Int,
                   @Field("chat_price") price: Double): Observable<BaseResponse<String>>

    @FormUrlEncoded
    @POST("live/entryRoomOrLeaveRoom")
    fun entryRoomOrLeaveRoom(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<AnchorInfo>>

    /**
     * Returns a Double, the type that GiftDialog's send callback stores as the new balance;
     * giftCount and giftType travel as separate fields.
     */
    @FormUrlEncoded
    @POST("live/giveGift")
    fun giveGift(@Field("userId") userId: Int, @Field("token") token: String, @Field("loginMode") loginMode: Int,
                 @Field("mac") mac: String, @Field("live_room_id") liveRoomId: String, @Field("giftId") giftId: Int,
                 @Field("giftCount") giftCount: Int, @Field("giftType") giftType: Int): Observable<BaseResponse<Double>>

    /**
     * Each call is a single request, so repeated checks need one subscription per check.
     */
    @FormUrlEncoded
    @POST("live/heartBeatCheck")
    fun heartBeatCheck(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<String>>

    @FormUrlEncoded
    @POST("live/anchorInfo")
    fun anchorInfo(@Field("anchorId") anchorId: Int): Observable<BaseResponse<AnchorInfo>>

    /**
     * Pages with page and pageSize and filters by a type number.
     */
    @FormUrlEncoded
    @POST("live/giftsList")
    fun giftsList(@Field("userId") userId: Int, @Field("type") type: Int, @Field("page") page: Int,
                  @Field("pageSize") pageSize: Int): Observable<BaseResponse<List<GiftItem>>>

    @FormUrlEncoded
    @POST("live/pullBlack")
    fun pullBlack(@Field("userId") userId: Int, @Field("blackUserId") blackUserId: Int, @Field("type") type: Int): Observable<BaseResponse<String>>

    @GET("live/reasonTag")
    fun reasonTag(): Observable<BaseResponse<List<ReportReason>>>

    @POST("live/reportUser")
    fun reportUser(@Body body: MultipartBody): Observable<BaseResponse<String>>

    @GET("live/anchorTag")
    fun anchorTag(): Observable<BaseResponse<List<AnchorTagObject>>>

    @FormUrlEncoded
    @POST("live/addAnchorTag")
    fun addAnchorTag(@Field("userId") userId: Int, @Field("anchorTagId") anchorTagId: IntArray): Observable<BaseResponse<String>>

    @GET("live/quickGifts")
    fun quickGifts(): Observable<BaseResponse<List<QuickGift>>>

    /**
     * Takes the room id as an Int, while giveGift and switchRoom send live_room_id as a String.
     */
    @FormUrlEncoded
    @POST("live/kickOutUser")
    fun kickOutUser(@Field("userId") userId: Int, @Field("live_room_id") roomId: Int, @Field("type") type: Int): Observable<BaseResponse<String>>
}
