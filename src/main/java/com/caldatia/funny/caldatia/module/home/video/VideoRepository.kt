/*
 * Issues the home screen's network requests through HomeService with RxJava: pages of clips, play
 * requests, live lists, a composed home feed and collect toggles. Each request is subscribed on
 * the io scheduler and observed on the main thread, and the response code is mapped onto the
 * ResponseCallback methods; 1000 always leads to onSuccess. showLoading runs only if the network
 * check passes when the request is subscribed, but hideLoading runs on every outcome. The shared
 * currentDisposable lets each play call cancel the last stored request. loadHomeVideos chains four
 * requests with flatMap, and each step appends sections to one list that the listener receives
 * even after an error.
 */
package com.caldatia.funny.caldatia.module.home.video

import android.content.Context
import com.caldatia.funny.caldatia.MyApp
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.home.bean.LiveObject
import com.caldatia.funny.caldatia.module.home.bean.VideoItem
import com.caldatia.funny.caldatia.module.home.bean.VideoSection
import com.caldatia.funny.caldatia.module.home.bean.VideoTypeObject
import com.caldatia.funny.caldatia.module.home.interfaces.HomeService
import com.caldatia.funny.caldatia.module.main.bean.PlayVideoObject
import com.caldatia.funny.caldatia.retrofits.BaseResponse
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.retrofits.RetrofitManager
import com.caldatia.funny.caldatia.utils.DeviceUtils
import com.caldatia.funny.caldatia.utils.ErrorMessageUtils
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.golive.goo.R
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

object VideoRepository {
    private const val NEW_VIDEO_TYPE = "newVideo"
    private const val HOT_VIDEO_TYPE = "hotVideo"

    /**
     * Only one in-flight request is kept here. The play calls dispose it before starting, which
     * cancels whichever request stored it last. That may be a live list request, since it stores
     * its own too. The video clip, home video and collect requests never store theirs, so they are
     * never cancelled this way.
     */
    private var currentDisposable: Disposable? = null

    /**
     * Replaces the stored handle without disposing the old one, so only the newest stored request
     * can be cancelled by the next play call. The play and live list requests call this from
     * onSubscribe.
     */
    fun setCurrentDisposable(disposable: Disposable?) {
        currentDisposable = disposable
    }

    /**
     * Reads the token, device id, channel, client type and country id at call time and builds a
     * fresh HomeService for each call. Code 1000 delivers the clip list, 1001 goes to
     * onLoginExpired and 1010 goes to onEmpty. Any other code shows a toast of its mapped message
     * and then calls onFailure, and transport errors go to onError.
     */
    fun loadVideoClips(
            page: Int,
            pageSize: Int,
            category: Int,
            typeId: Int,
            listener: ResponseCallback<List<VideoItem>>) {
        val token = AppConfig.getToken()
        val deviceId = AppConfig.deviceId()
        val channel = AppConfig.channel()
        val deviceType = AppConfig.clientType()
        val regionId = AppConfig.countryId
        val service = RetrofitManager.buildApiRetrofit().create(HomeService::class.java)
        // Page and page size are sent as strings.
        service.videoClips("$page", "$pageSize", regionId,
                category, typeId, deviceType, token, channel, deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // This check runs once, at subscription. When it fails, no spinner is shown,
                    // yet onNext and onError still call hideLoading.
                    if (DeviceUtils.isNetworkAvailable()) {
                        listener.showLoading()
                    }
                }
                .subscribe(object : Observer<BaseResponse<ArrayList<VideoItem>>> {
                    // The handle is not stored, so a later play call cannot cancel this request.
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(response: BaseResponse<ArrayList<VideoItem>>) {
                        listener.hideLoading()

                        if (response.code == 1000) {
                            listener.onSuccess(response.data!!)
                        } else if (response.code == 1001) {
                            listener.onLoginExpired()
                        } else if (response.code == 1010) {
                            listener.onEmpty()
                        } else {
                            ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code, MyApp.context))
                            listener.onFailure(response.message)
                        }
                    }

                    override fun onError(e: Throwable) {
                        listener.hideLoading()
                        listener.onError(e)
                    }

                    override fun onComplete() {

                    }

                })
    }

    /**
     * Disposes the stored request before the user id check, so even a call that returns early
     * still cancels whatever request was stored last.
     */
    fun playVideo(videoId: Int, listener: ResponseCallback<PlayVideoObject>) {
        currentDisposable?.dispose()

        val userId = AppConfig.getUserId()
        val token = AppConfig.getToken()
        val deviceId = AppConfig.deviceId()
        val channel = AppConfig.channel()
        // With a negative user id, for example -1, only hideLoading is called. No success, failure
        // or error callback follows, so the caller gets no result.
        if (userId < 0) {
            listener.hideLoading()
            return
        }
        val service = RetrofitManager.buildApiRetrofit().create(HomeService::class.java)
        service.playVideo(userId, videoId, token, channel, deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    if (DeviceUtils.isNetworkAvailable()) {
                        listener.showLoading()
                    }
                }
                .subscribe(object : Observer<BaseResponse<PlayVideoObject>> {
                    override fun onSubscribe(d: Disposable) {
                        // Storing the handle here makes this request the one that the next play
                        // call or live list subscription overwrites, and the one the next play
                        // call disposes.
                        setCurrentDisposable(d)
                    }

                    // Unlike the clip requests, this has no onEmpty branch. Code 1007 goes to
                    // onForbidden, and every code other than 1000, 1001 and 1007 is toasted and
                    // reported through onFailure.
                    override fun onNext(response: BaseResponse<PlayVideoObject>) {
                        listener.hideLoading()
                        if (response.code == 1000) {
                            listener.onSuccess(response.data!!)
                        } else if (response.code == 1001) {
                            listener.onLoginExpired()
                        } else if (response.code == 1007) {
                            listener.onForbidden()
                        } else {
                            ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code, MyApp.context))
                            listener.onFailure(response.message)
                        }
                    }

                    override fun onError(e: Throwable) {
                        listener.hideLoading()
                        listener.onError(e)
                    }

                    override fun onComplete() {

                    }

                })
    }

    /**
     * Sends the same play request with the same callback mapping as playVideo, including the early
     * return for a negative user id and the dispose of the stored request before it.
     */
    fun playVideoObject(videoId: Int, videoObject: VideoItem, listener: ResponseCallback<PlayVideoObject>) {
        currentDisposable?.dispose()

        val userId = AppConfig.getUserId()
        val token = AppConfig.getToken()
        val deviceId = AppConfig.deviceId()
        val channel = AppConfig.channel()
        if (userId < 0) {
            listener.hideLoading()
            return
        }
        val service = RetrofitManager.buildApiRetrofit().create(HomeService::class.java)
        service.playVideo(userId, videoId, token, channel, deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    if (DeviceUtils.isNetworkAvailable()) {
                        listener.showLoading()
                    }
                }
                .subscribe(object : Observer<BaseResponse<PlayVideoObject>> {
                    override fun onSubscribe(d: Disposable) {
                        setCurrentDisposable(d)
                    }

                    override fun onNext(response: BaseResponse<PlayVideoObject>) {
                        listener.hideLoading()
                        if (response.code == 1000) {
                            listener.onSuccess(response.data!!)
                        } else if (response.code == 1001) {
                            listener.onLoginExpired()
                        } else if (response.code == 1007) {
                            listener.onForbidden()
                        } else {
                            ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code, MyApp.context))
                            listener.onFailure(response.message)
                        }
                    }

                    override fun onError(e: Throwable) {
                        listener.hideLoading()
                        listener.onError(e)
                    }

                    override fun onComplete() {

                    }

                })
    }

    /**
     * Unlike the clip requests, this sends no token or device fields, and the region comes from
     * the caller rather than AppConfig. Only 1000 counts as success; every other code is toasted
     * and passed to onFailure.
     */
    fun loadLiveList(page: Int, pageSize: Int, regionId: Int, listener: ResponseCallback<List<LiveObject>>) {
        val service = RetrofitManager.buildApiRetrofit().create(HomeService::class.java)
        service.showLiveList(page, pageSize, regionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    if (DeviceUtils.isNetworkAvailable()) {
                        listener.showLoading()
                    }
                }
                .subscribe(object : Observer<BaseResponse<List<LiveObject>>> {
                    override fun onSubscribe(d: Disposable) {
                        // Because the live list stores its handle, a play call made while it is in
                        // flight cancels it, and the listener then gets neither hideLoading nor a
                        // result.
                        setCurrentDisposable(d)
                    }

                    override fun onNext(response: BaseResponse<List<LiveObject>>) {
                        listener.hideLoading()

                        if (response.code == 1000) {
                            listener.onSuccess(response.data!!)
                        } else {
                            ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code, MyApp.context))
                            listener.onFailure(response.message)
                        }
                    }

                    override fun onError(e: Throwable) {
                        listener.hideLoading()
                        listener.onError(e)
                    }

                    override fun onComplete() {

                    }

                })
    }

    /**
     * One more page of the feed's clips for load-more: the clips of category [category] and
     * type [typeId], as loadVideoClips delivers them.
     */
    fun loadMoreVideoClips(page: Int, pageSize: Int, category: Int, typeId: Int, listener: ResponseCallback<List<VideoItem>>) =
            loadVideoClips(page, pageSize, category, typeId, listener)

    /**
     * Builds the feed as a list of sections. Type 1 holds the live list, type 2 holds the video
     * types, and type 3 holds one clip each. Example for page 1 with 3 lives, 2 server types, 4
     * clips from category 1 and 2 from category 2: live section, types section, free header, 4
     * clips, VIP header, 2 clips, for 10 sections. This method never calls showLoading or
     * hideLoading.
     */
    fun loadHomeVideos(context: Context, livePage: Int, livePageSize: Int, page: Int, pageSize: Int, typeId: Int, listener: ResponseCallback<MutableList<VideoSection>>) {
        val token = AppConfig.getToken()
        val deviceId = AppConfig.deviceId()
        val channel = AppConfig.channel()
        val deviceType = AppConfig.clientType()
        val regionId = AppConfig.countryId
        val service = RetrofitManager.buildApiRetrofit().create(HomeService::class.java)

        // Created fresh per call and filled in order by the chained steps, which run one after
        // another. The flatMap lambdas add to it on the io thread, and the observer adds to it on
        // the main thread.
        val sectionList = ArrayList<VideoSection>()
        service.showLiveList(livePage, livePageSize, regionId)
                .flatMap { t ->
                    t.data?.let {
                        val liveList = ArrayList<LiveObject>()
                        liveList.addAll(it)
                        val videoSection = VideoSection().apply {
                            type = 1
                            lives = liveList
                        }
                        sectionList.add(videoSection)
                    }
                    // The type request is made whether or not the live list had data, so a missing
                    // live list does not stop the feed.
                    service.getVideoType(deviceType)
                }
                .flatMap { t ->
                    val videoTypeList = ArrayList<VideoTypeObject>()
                    // 增加一个id = 0的分类
                    val allType = VideoTypeObject().apply {
                        id = 0
                        name = "All"
                        sort = 1
                        // The synthetic "All" entry is selected only when typeId is 0. Otherwise
                        // the loop below selects the first server type whose id equals typeId, and
                        // if none match, no type is selected.
                        isSelected = typeId == 0
                    }
                    videoTypeList.add(allType)
                    // When the code is not 1000, the type section is still added, holding only
                    // "All".
                    if (t.code == 1000) {
                        t.data?.let { types ->
                            for (item in types) {
                                if (item.id == typeId) {
                                    item.isSelected = true
                                    break
                                }
                            }
                            videoTypeList.addAll(types)
                        }
                    }
                    val videoSection = VideoSection().apply {
                        type = 2
                        videoTypes = videoTypeList
                    }
                    sectionList.add(videoSection)
                    // The first clip request passes 1 in the category slot, and the second passes 2
                    // with a fixed "6". Page and page size go in the first two positions as
                    // strings.
                    service.videoClips("$page", "$pageSize", regionId,
                            1, typeId, deviceType, token, channel, deviceId)
                }
                .flatMap { t ->
                    if (t.code == 1000) {
                        t.data?.let {
                            // The free header is a special VideoItem priced 0.0 and added only on
                            // page 1, so later pages append just the clips.
                            if (page == 1) {
                                val freeVideo = VideoItem().apply {
                                    special = true
                                    price = 0.0
                                    title = context.getString(R.string.free)
                                }
                                val videoSection = VideoSection().apply {
                                    type = 3
                                    video = freeVideo
                                }
                                sectionList.add(videoSection)
                            }
                            for (videoItem in it) {
                                val videoSection = VideoSection().apply {
                                    type = 3
                                    video = videoItem
                                }
                                sectionList.add(videoSection)
                            }
                        }
                    }
                    // This second clip request runs whatever code the first one returned. It
                    // always asks for 6 items of category 2, whatever pageSize is.
                    service.videoClips("$page", "6", regionId,
                            2, typeId, deviceType, token, channel, deviceId)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<BaseResponse<ArrayList<VideoItem>>> {
                    // The handle is not stored, so play calls cannot cancel this feed request.
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: BaseResponse<ArrayList<VideoItem>>) {
                        // The VIP header, priced 1.0, is added only on page 1 and only when this
                        // last request succeeds with non-null data.
                        if (t.code == 1000) {
                            t.data?.let {
                                if (page == 1) {
                                    val vipVideo = VideoItem().apply {
                                        special = true
                                        title = context.getString(R.string.vip_video_area)
                                        price = 1.0
                                    }
                                    val videoSection = VideoSection().apply {
                                        type = 3
                                        video = vipVideo
                                    }
                                    sectionList.add(videoSection)
                                }

                                for (item in it) {
                                    val videoSection = VideoSection().apply {
                                        type = 3
                                        video = item
                                    }
                                    sectionList.add(videoSection)
                                }
                            }
                        } else {
                            // By this point the type section is always present, so the toast
                            // appears only when nothing else was added. For example, if the live
                            // list had no data and the first clip request failed, the size is 1
                            // and the toast appears.
                            if (sectionList.isEmpty() || sectionList.size == 1) {
                                ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(t.code, MyApp.context))
                            }
                        }
                        // onSuccess runs for every code, carrying whatever sections were
                        // collected.
                        listener.onSuccess(sectionList)
                    }

                    // Any failure in the chain arrives here. The listener gets onError and then
                    // onSuccess with the partial list. For example, if the type request fails,
                    // that list holds only the live section.
                    override fun onError(e: Throwable) {
                        listener.onError(e)
                        listener.onSuccess(sectionList)
                    }

                    override fun onComplete() {
                    }

                })
    }

    /**
     * A true collect sends type 1 and a false one sends type 2. Unlike the play calls, there is no
     * check on the user id, and the stored request is not disposed.
     */
    fun collectVideo(videoId: Int, collect: Boolean, listener: ResponseCallback<Boolean>) {
        val userId = AppConfig.getUserId()
        val type = if (collect) 1 else 2
        val service = RetrofitManager.buildApiRetrofit().create(HomeService::class.java)
        service.collectionVideo(userId, videoId, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    if (DeviceUtils.isNetworkAvailable()) {
                        listener.showLoading()
                    }
                }
                .subscribe(object : Observer<BaseResponse<String>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(response: BaseResponse<String>) {
                        listener.hideLoading()

                        // The response body is ignored; code 1000 alone yields onSuccess(true),
                        // and every other code is toasted and passed to onFailure.
                        if (response.code == 1000) {
                            listener.onSuccess(true)
                        } else {
                            ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code, MyApp.context))
                            listener.onFailure(response.message)
                        }
                    }

                    override fun onError(e: Throwable) {
                        listener.hideLoading()
                        listener.onError(e)
                    }

                    override fun onComplete() {

                    }

                })
    }
}
