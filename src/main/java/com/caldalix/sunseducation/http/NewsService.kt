/*
 * Returns the NewsApi proxy matching the base_url preference, which is read again on every call.
 * The value 1, also used when nothing is stored, selects the RetrofitServiceManager client;
 * anything else selects the RetrofitServiceNewManager one.
 */
package com.caldalix.sunseducation.http

import com.caldalix.sunseducation.app.MyApplication
import com.caldalix.sunseducation.ui.marumeng.utils.SharePreferencesUtils

class NewsService {

    companion object {

        fun getInstance(): NewsApi {
            val base_url = SharePreferencesUtils.getInt(
                MyApplication.getInstance(),"base_url", 1)
            if (base_url == 1) {
                return Holder.api
            } else {
                return Holder.newApi
            }
        }

    }

    /**
     * Both proxies are built together on first access and shared afterwards.
     */
    private object Holder {
        val api = RetrofitServiceManager.getInstance().create(NewsApi::class.java)
        val newApi = RetrofitServiceNewManager.getInstance().create(NewsApi::class.java)
    }

}
