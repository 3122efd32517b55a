/*
 * Returns the MrmApi proxy for whichever base URL the stored base_url preference selects. The
 * value 1, also used when the preference is unset, picks the RetrofitServiceManager client; any
 * other value picks the RetrofitServiceNewManager one.
 */
package com.caldalix.sunseducation.http

import com.caldalix.sunseducation.app.MyApplication
import com.caldalix.sunseducation.ui.marumeng.utils.SharePreferencesUtils

class MrmService {

    companion object {

        fun getInstance(): MrmApi {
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
     * Both proxies are built together the first time Holder is touched and are reused afterwards.
     */
    private object Holder {
        val api = RetrofitServiceManager.getInstance().create(MrmApi::class.java)
        val newApi = RetrofitServiceNewManager.getInstance().create(MrmApi::class.java)
    }

}
