/*
 * Builds the Retrofit instances that the app's service interfaces are created from.
 * buildApiRetrofit uses one shared client with ApiInterceptor, full-body logging and 120-second
 * connect, read and write timeouts, while buildLiveRetrofit makes a new logging-only client on
 * every call. Both methods configure the same Retrofit.Builder, so converters and call adapters
 * added by earlier calls stay on it, and each call resets its client and base URL.
 */
package com.caldatia.funny.caldatia.retrofits

import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.utils.Logger2
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitManager {
    private val httpClient: OkHttpClient
    private val retrofitBuilder: Retrofit.Builder
    /**
     * Read once when the object is first used, so later changes to AppConfig's base URL are not
     * picked up.
     */
    private var baseUrl = AppConfig.getBaseUrl()
    private val timeoutSeconds:Long = 120
    private val debugBaseUrl = "http://203.0.113.22:8080/paypal/"


    init {
        // Built once and reused by every buildApiRetrofit call. With retryOnConnectionFailure set,
        // OkHttp may repeat a request silently after a connection failure before it reports an
        // error.
        httpClient = OkHttpClient.Builder()
                .addInterceptor(ApiInterceptor())
                .addInterceptor(HttpLoggingInterceptor(ApiBodyLogger).setLevel(HttpLoggingInterceptor.Level.BODY))
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
        retrofitBuilder = Retrofit.Builder()

    }

    fun buildApiRetrofit(): Retrofit {
        return retrofitBuilder
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient)
                .baseUrl(baseUrl)
                .build()
    }

    fun buildLiveRetrofit(): Retrofit {
        val httpClient = OkHttpClient.Builder()
                .addInterceptor(HttpLoggingInterceptor(LiveApiBodyLogger).setLevel(HttpLoggingInterceptor.Level.BODY))
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
        return retrofitBuilder
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient)
                .build()
    }

    /**
     * Both loggers work at BODY level, so every header and body line goes to Logger2 under the tag
     * CaldaTia.
     */
    private object ApiBodyLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            Logger2.log("CaldaTia", "body = $message")
        }
    }

    private object LiveApiBodyLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            Logger2.log("CaldaTia", "body = $message")
        }
    }
}
