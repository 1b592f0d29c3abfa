package com.caldatia.funny.caldatia.retrofits.subscriber

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/** An Observer of an upload: told when it starts, how far it has gone, and of the answer. */
abstract class ResponseSubscriber<T> : Observer<T> {
    open fun onStart() {}

    /** [progress] of [total] bytes have been written. */
    open fun onProgress(progress: Int, total: Int) {}

    override fun onSubscribe(d: Disposable) {
        onStart()
    }

    override fun onError(e: Throwable) {}

    override fun onComplete() {}
}
