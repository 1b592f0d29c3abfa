package com.caldatia.funny.caldatia.retrofits

/**
 * What the API objects report to a caller. Every member has an empty default, so a caller
 * overrides only what it handles.
 */
interface ResponseCallback<T> {
    /** The request starts while the device is online. */
    fun onStart() {}

    fun showLoading() {}

    fun hideLoading() {}

    fun onSuccess(dataResponse: T) {}

    /** The server answered that there is nothing to show. */
    fun onEmpty() {}

    /** The server refused the request; the message is its own. */
    fun onFailure(message: String?) {}

    /** The request did not reach the server or its answer could not be read. */
    fun onError(e: Throwable) {}

    fun onNetworkError() {}

    fun onNoNetwork() {}

    fun onLoginExpired() {}

    /** The account is restricted from this action. */
    fun onForbidden() {}
}
