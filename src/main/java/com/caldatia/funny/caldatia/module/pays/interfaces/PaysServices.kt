/*
 * Declares Retrofit form-POST endpoints for buying coins. Each returns an Observable of a
 * BaseResponse around a pays bean, and the request runs when the Observable is subscribed.
 */
package com.caldatia.funny.caldatia.module.pays.interfaces

import com.caldatia.funny.caldatia.module.pays.bean.Goods
import com.caldatia.funny.caldatia.module.pays.bean.PayOrder
import com.caldatia.funny.caldatia.module.pays.bean.PayWay
import com.caldatia.funny.caldatia.module.pays.bean.RechargeRecord
import com.caldatia.funny.caldatia.retrofits.BaseResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The payment requests: coin goods, pay ways, orders and the recharge history. */
interface PaysServices {
    @FormUrlEncoded
    @POST("pay/goods")
    fun selAllGoods(@Field("deviceId") deviceId: String): Observable<BaseResponse<List<Goods>>>

    /**
     * Sends the chosen Goods id as productId, with the device, country, rcv, ip and payType, and
     * receives a PayOrder.
     */
    @FormUrlEncoded
    @POST("pay/createOrder")
    fun createOrder(@Field("userId") uid: Int, @Field("deviceId") deviceId: String, @Field("productId") productId: Int,
                    @Field("goodsType") goodsType: Int, @Field("country") country: String, @Field("rcv") rcv: String,
                    @Field("ip") ip: String, @Field("payType") payType: Int): Observable<BaseResponse<PayOrder>>

    /**
     * Paging here uses the field name size, not pageSize as in MeService.
     */
    @FormUrlEncoded
    @POST("pay/history")
    fun payHistory(@Field("userId") userId: Int, @Field("page") page: Int, @Field("size") size: Int): Observable<BaseResponse<List<RechargeRecord>>>

    /**
     * Sends deviceId and ip and returns PayWay entries.
     */
    @FormUrlEncoded
    @POST("pay/payWays")
    fun payWay(@Field("deviceId") deviceId: String, @Field("ip") ip: String): Observable<BaseResponse<List<PayWay>>>
}
