/*
 * Declares the sign-in HTTP calls for Retrofit. Each method posts a form-encoded body to a path
 * under login/ and returns an RxJava Observable of BaseResponse around the typed payload. A
 * request is sent only when the Observable is subscribed, and each subscription sends it again.
 * Each @Field string is the exact form key, so renaming a Kotlin parameter changes nothing on the
 * wire.
 */
package com.caldatia.funny.caldatia.module.login.interfaces

import com.caldatia.funny.caldatia.module.login.bean.CountryObject
import com.caldatia.funny.caldatia.module.login.bean.LoginData
import com.caldatia.funny.caldatia.module.login.bean.LoginResponse
import com.caldatia.funny.caldatia.module.login.bean.LoginType
import com.caldatia.funny.caldatia.module.login.bean.RegisterResult
import com.caldatia.funny.caldatia.retrofits.BaseResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The sign-in requests: countries, login types, SMS codes, registration, passwords, logins and binding. */
interface LoginService {
    @FormUrlEncoded
    @POST("login/countries")
    fun countries(@Field("language") language: String): Observable<BaseResponse<List<CountryObject>>>

    @FormUrlEncoded
    @POST("login/loginTypes")
    fun loginTypes(@Field("countryId") countryId: Int): Observable<BaseResponse<List<LoginType>>>

    /**
     * Sends only the phone and smsType, with no area code; login also sends a field named smsType.
     */
    @FormUrlEncoded
    @POST("login/sendSms")
    fun sendSms(@Field("phone") phone: String, @Field("smsType") smsType: Int): Observable<BaseResponse<Boolean>>

    @FormUrlEncoded
    @POST("login/verifyCode")
    fun verifyPhoneCode(@Field("phone") phone: String, @Field("areaCode") areaCode: String,
                        @Field("code") code: String): Observable<BaseResponse<String>>

    /**
     * Both passwords are sent exactly as given, and nothing here compares them. The payload is the
     * RegisterResult for the new account.
     */
    @FormUrlEncoded
    @POST("login/register")
    fun register(@Field("areaCode") areaCode: String, @Field("phone") phone: String, @Field("code") code: String,
                 @Field("inviteCode") inviteCode: String, @Field("password") password: String,
                 @Field("rePassword") rePassword: String, @Field("countryId") countryId: Int): Observable<BaseResponse<RegisterResult>>

    @FormUrlEncoded
    @POST("login/resetPassword")
    fun resetPassword(@Field("phone") phone: String, @Field("areaCode") areaCode: String, @Field("password") password: String,
                      @Field("rePassword") rePassword: String, @Field("oldPassword") oldPassword: String): Observable<BaseResponse<String>>

    /**
     * phone is the only nullable parameter, so it is the only field that Retrofit leaves out of
     * the body when null; every other String must be non-null.
     */
    @FormUrlEncoded
    @POST("login/bind")
    fun bindAccount(@Field("uid") uid: Int, @Field("token") token: String, @Field("networkType") networkType: Int,
                    @Field("mac") mac: String, @Field("phone") phone: String?, @Field("password") password: String,
                    @Field("externalId") externalId: String, @Field("registerType") registerType: Int, @Field("code") code: String,
                    @Field("countryId") countryId: Int, @Field("areaCode") areaCode: String): Observable<BaseResponse<Boolean>>

    /**
     * Takes sixteen fields, and only phone, userAccount and password are nullable. Retrofit drops
     * each of those three from the form when it is null, while the other thirteen are always sent.
     * The payload is a full LoginData.
     */
    @FormUrlEncoded
    @POST("login/login")
    fun login(@Field("phone") phone: String?, @Field("areaCode") areaCode: String, @Field("userAccount") userAccount: String?,
              @Field("password") password: String?, @Field("code") code: String, @Field("mac") mac: String,
              @Field("loginType") loginType: Int, @Field("loginMode") loginMode: Int, @Field("registerType") registerType: Int,
              @Field("smsType") smsType: Int, @Field("loginSource") loginSource: Int, @Field("countryId") countryId: Int,
              @Field("nickName") nickName: String, @Field("avatar") avatar: String, @Field("loginTypeValue") loginTypeValue: Int,
              @Field("bindCode") bindCode: Int): Observable<BaseResponse<LoginData>>

    /**
     * Returns the smaller LoginResponse instead of LoginData.
     */
    @FormUrlEncoded
    @POST("login/fastLogin")
    fun fastLogin(@Field("loginTypeCode") loginTypeCode: Int, @Field("mac") mac: String, @Field("channel") channel: String,
                  @Field("countryId") countryId: Int): Observable<BaseResponse<LoginResponse>>

    /**
     * Each of the three device Strings is nullable, so Retrofit leaves a missing one out of the
     * form.
     */
    @FormUrlEncoded
    @POST("login/uploadLoginInfo")
    fun uploadLoginInfo(@Field("userId") userId: Int, @Field("deviceId") deviceId: String?, @Field("deviceModel") deviceModel: String?,
                        @Field("deviceToken") deviceToken: String?): Observable<BaseResponse<String>>
}
