/*
 * Declares the main module's Retrofit endpoints as form-encoded POSTs. Each returns an RxJava
 * Observable of the shared BaseResponse wrapper around its payload type. Arguments travel as form
 * fields named by @Field. The profile, follow-list and certification calls also send a token and a
 * sign field, while the other calls send only ids and options. No request is made until a caller
 * creates the service through Retrofit and subscribes to the returned Observable.
 */
package com.caldatia.funny.caldatia.module.main.interfaces

import com.caldatia.funny.caldatia.module.home.bean.VideoItem
import com.caldatia.funny.caldatia.module.main.bean.CertificationObject
import com.caldatia.funny.caldatia.module.main.bean.FavoriteBean
import com.caldatia.funny.caldatia.module.main.bean.PersonCenterObject
import com.caldatia.funny.caldatia.module.main.bean.RankItem
import com.caldatia.funny.caldatia.module.main.bean.SearchUserResult
import com.caldatia.funny.caldatia.retrofits.BaseResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The profile, follow, ranking, search, user video and certification requests. */
interface MainService {
    @FormUrlEncoded
    @POST("main/personCenter")
    fun personCenter(@Field("userId") userId: Int, @Field("token") token: String, @Field("personId") personId: Int,
                     @Field("sign") sign: String): Observable<BaseResponse<PersonCenterObject>>

    @FormUrlEncoded
    @POST("main/liveStatus")
    fun liveStatus(@Field("userId") userId: Int, @Field("anchorId") anchorId: Int): Observable<BaseResponse<String>>

    @FormUrlEncoded
    @POST("main/follow")
    fun follow(@Field("anchorId") anchorId: Int, @Field("userId") userId: Int, @Field("status") status: Int): Observable<BaseResponse<String>>

    /**
     * page and pageSize select one slice of the followed users. sortType and clientType are sent
     * alongside as plain form fields.
     */
    @FormUrlEncoded
    @POST("main/followList")
    fun followList(@Field("userId") userId: Int, @Field("page") page: Int, @Field("pageSize") pageSize: Int,
                   @Field("sortType") sortType: Int, @Field("clientType") clientType: Int, @Field("token") token: String,
                   @Field("sign") sign: String): Observable<BaseResponse<List<FavoriteBean>>>

    @FormUrlEncoded
    @POST("main/rankingList")
    fun rankingList(@Field("type") type: Int): Observable<BaseResponse<List<RankItem>>>

    /**
     * searchId is the user being looked up and userId is the viewer. The result's favorite field
     * tells whether the viewer follows that user.
     */
    @FormUrlEncoded
    @POST("main/searchUserInfo")
    fun searchUserInfo(@Field("searchId") searchId: Int, @Field("userId") userId: Int): Observable<BaseResponse<SearchUserResult>>

    /**
     * userId names whose videos are listed and viewerId who is asking. versionCode is sent as a
     * form field too.
     */
    @FormUrlEncoded
    @POST("main/selVideoByUserId")
    fun selVideoByUserId(@Field("page") page: Int, @Field("pageSize") pageSize: Int, @Field("versionCode") versionCode: Int,
                         @Field("userId") userId: Int, @Field("viewerId") viewerId: Int): Observable<BaseResponse<MutableList<VideoItem>>>

    @FormUrlEncoded
    @POST("main/isAudit")
    fun isAudit(@Field("userId") userId: Int, @Field("token") token: String, @Field("clientType") clientType: Int,
                @Field("sign") sign: String): Observable<BaseResponse<CertificationObject>>

    @FormUrlEncoded
    @POST("main/searchVisibility")
    fun searchVisibility(@Field("userId") userId: Int, @Field("mode") mode: Int): Observable<BaseResponse<String>>
}
