package com.caldatia.funny.caldatia.retrofits

import okhttp3.Interceptor
import okhttp3.Response
import java.util.Locale

/** Tells the server the language the app runs in, so that its messages come back in it. */
class ApiInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
                .header("Accept-Language", Locale.getDefault().toLanguageTag())
                .build()
        return chain.proceed(request)
    }
}
