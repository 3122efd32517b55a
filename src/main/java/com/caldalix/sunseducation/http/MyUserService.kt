/*
 * Chooses the UserApi proxy from the stored base_url preference. The value 1, also the default,
 * selects RetrofitServiceManager, and any other value selects RetrofitServiceNewManager. The
 * preference is read again on every call, so a change takes effect on the next lookup.
 */
package com.caldalix.sunseducation.http

import android.util.Log

import com.caldalix.sunseducation.app.MyApplication
import com.caldalix.sunseducation.ui.marumeng.utils.SharePreferencesUtils

class MyUserService {

    companion object {

        fun getInstance(): UserApi {
            val base_url = SharePreferencesUtils.getInt(
                MyApplication.getInstance(),"base_url", 1)
            Log.i("kkk","type："+base_url)
            if (base_url == 1) {
                return Holder.api
            } else {
                return Holder.newApi
            }
        }
    }

    private object Holder {
        val api = RetrofitServiceManager.getInstance().create(UserApi::class.java)
        val newApi = RetrofitServiceNewManager.getInstance().create(UserApi::class.java)
    }

}
