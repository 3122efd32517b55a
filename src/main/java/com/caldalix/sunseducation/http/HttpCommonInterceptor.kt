/*
 * Intercepts every outgoing OkHttp request, copies it with the same method and body, and sets each
 * header stored in its map before passing the copy down the chain. Headers are added only through
 * the nested Builder. The Builder creates one interceptor up front and writes straight into its
 * private map. build() returns that same instance, so any addHeaderParams call made on the Builder
 * after build() still changes the headers of the returned interceptor.
 */
package com.caldalix.sunseducation.http

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * <pre>
 * Builder()
 * .addHeaderParams("paltform","android")
 *
 * Builder().build()
 * 公共请求拦截器
 * </pre>
 */
class HttpCommonInterceptor : Interceptor {
    /**
     * 请求头参数
     */
    private val mHeaderParamsMap = HashMap<String, String>()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val oldRequest = chain.request()
        // The full URL of each request is printed to standard output before the request is
        // rebuilt.
        val loger = "requestUrl===" + oldRequest.url()
        println(loger)
        val builder = oldRequest.newBuilder()
        builder.method(oldRequest.method(), oldRequest.body())
        // 添加公共参数,添加到header中
        if (mHeaderParamsMap.size > 0) {
            for ((key, value) in mHeaderParamsMap) {
                // header() replaces any value the request already has under that name, so a
                // configured entry wins over a per-call header with the same name.
                builder.header(key, value)
            }
        }
        // 新的请求
        val newRequest = builder
                .build()
        return chain.proceed(newRequest)
    }

    /**
     * get 方式的签名
     * 签名参数只在内部拼接，结果不返回，始终返回空串
     */
    private fun getGetSign(oldRequest: Request): String {
        try {
            if ("GET" == oldRequest.method()) {
                val newUrl = oldRequest.url().toString()
                val index = newUrl.indexOf("?")
                val beginUrl = newUrl.substring(index + 1)
                val signParam = "$beginUrl&key=YOUR_SIGN_KEY"
                try {
                    val loger1 = "requestUrl===signParam==" + ""
                    println(loger1)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 请求header的添加
     */
    class Builder {
        internal var mHttpCommonInterceptor: HttpCommonInterceptor

        init {
            mHttpCommonInterceptor = HttpCommonInterceptor()
        }

        /**
         * The map is keyed by header name, so adding the same key twice keeps only the later
         * value.
         */
        fun addHeaderParams(key: String, value: String): Builder {
            mHttpCommonInterceptor.mHeaderParamsMap[key] = value
            return this
        }

        fun build(): HttpCommonInterceptor {
            return mHttpCommonInterceptor
        }
    }
}
