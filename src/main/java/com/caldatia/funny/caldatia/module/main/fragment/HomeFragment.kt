package com.caldatia.funny.caldatia.module.main.fragment

import com.caldatia.funny.caldatia.module.base.BaseFragment
import com.caldatia.funny.caldatia.module.home.fragment.VideoListFragment
import com.caldatia.funny.caldatia.retrofits.BaseResponse
import com.caldatia.funny.caldatia.retrofits.client.UploadClient
import com.caldatia.funny.caldatia.retrofits.subscriber.ResponseSubscriber
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.golive.goo.R
import java.io.File

/** The home tab: it hosts the home feed (VideoListFragment). */
class HomeFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun initView() {
        if (childFragmentManager.findFragmentById(R.id.home_container) == null) {
            childFragmentManager.beginTransaction().add(R.id.home_container, VideoListFragment()).commit()
        }
    }

    /**
     * Uploads a picture: the cropped one at [cropPath] when [cropHead], else [file]. The answer goes
     * to [subscriber], or without one shows as a toast.
     */
    fun uploadImage(file: File, cropPath: String, cropHead: Boolean, subscriber: ResponseSubscriber<BaseResponse<String>>?) {
        UploadClient.upload(if (cropHead) File(cropPath) else file, subscriber
                ?: object : ResponseSubscriber<BaseResponse<String>>() {
                    override fun onNext(t: BaseResponse<String>) {
                        ToastUtils.showToast(getString(if (t.code == 1000) R.string.upload_success else R.string.upload_fail))
                    }

                    override fun onError(e: Throwable) {
                        ToastUtils.showToast(getString(R.string.upload_fail))
                    }
                })
    }
}
