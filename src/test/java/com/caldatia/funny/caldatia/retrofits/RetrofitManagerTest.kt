package com.caldatia.funny.caldatia.retrofits

import com.caldatia.funny.caldatia.MyApp
import com.caldatia.funny.caldatia.common.AppConfig
import com.golive.goo.R
import io.reactivex.Observable
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.http.GET

@RunWith(RobolectricTestRunner::class)
class RetrofitManagerTest {
    /** Set before RetrofitManager's first use in this class, whichever test comes first: it reads the address once. */
    @Before
    fun configure() {
        System.setProperty(AppConfig.BASE_URL_PROPERTY, "http://127.0.0.1:8123/api/")
    }

    @Test
    fun apiRetrofitUsesTheConfiguredServer() {
        assertEquals("Caldatia", MyApp.context.getString(R.string.app_name))
        val retrofit = RetrofitManager.buildApiRetrofit()
        assertEquals("http://127.0.0.1:8123/api/", retrofit.baseUrl().toString())
    }

    interface TextService { @GET("text") fun text(): Observable<String> }

    /** A service declared to answer plain text gets the text itself, not a JSON parse of it. */
    @Test
    fun plainTextAnswerReachesAStringService() {
        val server = MockWebServer().apply { enqueue(MockResponse().setBody("pong, not JSON")); start() }
        try {
            val retrofit = RetrofitManager.buildApiRetrofit().newBuilder().baseUrl(server.url("/")).build()
            assertEquals("pong, not JSON", retrofit.create(TextService::class.java).text().blockingFirst())
        } finally {
            server.shutdown()
        }
    }
}
