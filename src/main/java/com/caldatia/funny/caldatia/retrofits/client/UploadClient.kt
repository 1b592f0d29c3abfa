/*
 * Builds multipart upload forms carrying the signed-in user's id and token plus one or two files,
 * and posts them through Retrofit, subscribed on the IO scheduler with the answer delivered on the
 * main thread. Each file part is a FileUploadBody tied to the same subscriber, so a two-file
 * upload reports progress per part, each from zero to its own length.
 */
package com.caldatia.funny.caldatia.retrofits.client

import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.retrofits.BaseResponse
import com.caldatia.funny.caldatia.retrofits.RetrofitManager
import com.caldatia.funny.caldatia.retrofits.body.FileUploadBody
import com.caldatia.funny.caldatia.retrofits.subscriber.ResponseSubscriber
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.POST
import java.io.File

/** Uploads files for the signed-in user; the subscriber hears the progress and the answer. */
object UploadClient {
    interface UploadService {
        @POST("upload/avatar")
        fun avatar(@Body body: MultipartBody): Observable<BaseResponse<String>>

        @POST("upload/liveInfo")
        fun liveInfo(@Body body: MultipartBody): Observable<BaseResponse<Any>>
    }

    private fun form(subscriber: ResponseSubscriber<*>, vararg files: Pair<String, File>) = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("user_id", "${AppConfig.getUserId()}")
            .addFormDataPart("token", AppConfig.getToken())
            .apply { files.forEach { (name, file) -> addFormDataPart(name, file.name, FileUploadBody(file, subscriber)) } }

    private fun service() = RetrofitManager.buildApiRetrofit().create(UploadService::class.java)

    /** A new avatar; the answer's data is its address. */
    fun upload(file: File, subscriber: ResponseSubscriber<BaseResponse<String>>) {
        // observeOn moves only the answer to the main thread; onProgress runs on whatever thread
        // writes the request body.
        service().avatar(form(subscriber, "file" to file).build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
    }

    /** The anchor certification video and cover; [apply] sends them for review, [intro] replaces the live intro when given. */
    fun upload(video: File, photo: File, apply: Boolean, intro: String?, subscriber: ResponseSubscriber<BaseResponse<Any>>) {
        // apply is sent as the text "true" or "false".
        val body = form(subscriber, "video" to video, "photo" to photo).addFormDataPart("apply", "$apply")
        if (intro != null) body.addFormDataPart("intro", intro)
        service().liveInfo(body.build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
    }
}
