/*
 * Retrofit turns each method into a form-encoded POST relative to the base URL. Each returns an
 * RxJava Observable wrapping BaseResponse, and no request goes out until that Observable is
 * subscribed.
 */
package com.caldatia.funny.caldatia.module.home.interfaces

import com.caldatia.funny.caldatia.module.home.bean.LiveObject
import com.caldatia.funny.caldatia.module.home.bean.VideoItem
import com.caldatia.funny.caldatia.module.home.bean.VideoTypeObject
import com.caldatia.funny.caldatia.module.main.bean.PlayVideoObject
import com.caldatia.funny.caldatia.retrofits.BaseResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The home feed requests: video clips, lives, video types, playing and collecting a video. */
interface HomeService {
    /**
     * page and pageSize go as strings here but as ints in showLiveList; form encoding sends both
     * as the same text, so 1 becomes "1".
     */
    @FormUrlEncoded
    @POST("home/videoClips")
    fun videoClips(@Field("page") page: String, @Field("pageSize") pageSize: String, @Field("regionId") regionId: Int,
                   @Field("category") category: Int, @Field("typeId") typeId: Int, @Field("deviceType") deviceType: Int,
                   @Field("token") token: String, @Field("channel") channel: String,
                   @Field("deviceId") deviceId: String): Observable<BaseResponse<ArrayList<VideoItem>>>

    @FormUrlEncoded
    @POST("home/playVideo")
    fun playVideo(@Field("userId") userId: Int, @Field("videoId") videoId: Int, @Field("token") token: String,
                  @Field("channel") channel: String, @Field("deviceId") deviceId: String): Observable<BaseResponse<PlayVideoObject>>

    /**
     * Unlike the other calls, this one sends no token, channel or device fields.
     */
    @FormUrlEncoded
    @POST("home/showLiveList")
    fun showLiveList(@Field("page") page: Int, @Field("pageSize") pageSize: Int,
                     @Field("regionId") regionId: Int): Observable<BaseResponse<List<LiveObject>>>

    @FormUrlEncoded
    @POST("home/getVideoType")
    fun getVideoType(@Field("deviceType") deviceType: Int): Observable<BaseResponse<List<VideoTypeObject>>>

    /**
     * Its answer is a plain string inside BaseResponse rather than a bean.
     */
    @FormUrlEncoded
    @POST("home/collectionVideo")
    fun collectionVideo(@Field("userId") userId: Int, @Field("videoId") videoId: Int, @Field("type") type: Int): Observable<BaseResponse<String>>
}
