package com.caldatia.funny.caldatia.retrofits

import com.caldatia.funny.caldatia.MyApp
import com.caldatia.funny.caldatia.common.AppConfig
import com.golive.goo.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RetrofitManagerTest {
    @Test
    fun apiRetrofitUsesTheConfiguredServer() {
        System.setProperty(AppConfig.BASE_URL_PROPERTY, "http://127.0.0.1:8123/api/")
        assertEquals("Caldatia", MyApp.context.getString(R.string.app_name))
        val retrofit = RetrofitManager.buildApiRetrofit()
        assertEquals("http://127.0.0.1:8123/api/", retrofit.baseUrl().toString())
    }
}
