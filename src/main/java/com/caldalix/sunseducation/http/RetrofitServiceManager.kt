/*
 * Holds one process-wide Retrofit instance, built lazily when Holder is first touched. It uses
 * 60-second connect, read and write timeouts, and Gson converts JSON bodies into the response
 * classes.
 */
package com.caldalix.sunseducation.http

import com.caldalix.sunseducation.ui.marumeng.utils.InterceptorUtil
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitServiceManager private constructor() {

    companion object {
        fun getInstance(): Retrofit = Holder.INSTANCE
    }

    object Holder {
        /**
         * The system property sunseducation.base_url points the app at another server (the stub server here).
         */
        var baseUrl: String = System.getProperty("sunseducation.base_url", "https://203.0.113.10:7050/api/")

        /**
         * This is declared after baseUrl so the initializer sees it; later writes to baseUrl do
         * not rebuild this instance.
         */
        val INSTANCE: Retrofit = createRetrofit()

        fun createRetrofit(): Retrofit {
            val client: OkHttpClient = OkHttpClient.Builder()
                .addInterceptor(InterceptorUtil.LogInterceptor())
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS).build()

            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }

    }


}
