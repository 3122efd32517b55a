/*
 * Hands out a CourseApi proxy from one of two Retrofit managers, picked on every getInstance call
 * by the stored base_url setting.
 */
package com.caldalix.sunseducation.http

import com.caldalix.sunseducation.app.MyApplication
import com.caldalix.sunseducation.ui.marumeng.utils.SharePreferencesUtils

class CourseService {
    /**
     * Touching either property builds both proxies together.
     */
    private object Holder {
        val INSTANCE = RetrofitServiceManager.getInstance().create(CourseApi::class.java)
        val INSTANCE_new = RetrofitServiceNewManager.getInstance().create(CourseApi::class.java)
        //外部类初始化时，不会初始化这个静态内部类，当第一次调用getInstance()方法时，才会初始化这个INSTANCE
    }

    companion object {
        //在getInstance()中创建静态内部类中定义的对象INSTANCE实例
        fun getInstance(): CourseApi {
                // A value of 1, also the default when nothing is stored, selects INSTANCE; any
                // other value selects INSTANCE_new, starting with the next call.
                if(SharePreferencesUtils.getInt(MyApplication.getInstance(),"base_url",1) == 1){
                    return Holder.INSTANCE
                }else{
                    return Holder.INSTANCE_new
                }

            }
    }
}
