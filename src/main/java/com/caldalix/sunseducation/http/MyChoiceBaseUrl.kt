/*
 * Always returns the UserApi proxy built on RetrofitServiceNewManager, regardless of the base_url
 * preference. The proxy is created once, on first use.
 */
package com.caldalix.sunseducation.http

class MyChoiceBaseUrl {

    companion object {
        fun getInstance(): UserApi {
            return Holder.newApi
        }
    }

    private object Holder {
        val newApi = RetrofitServiceNewManager.getInstance().create(UserApi::class.java)
    }
}
