/*
 * Serves the TestPaperApi proxy through a getter that rereads the base_url preference on each
 * access. It chooses the RetrofitServiceManager proxy for 1 or no stored value, and the
 * RetrofitServiceNewManager proxy otherwise.
 */
package com.caldalix.sunseducation.http

import com.caldalix.sunseducation.app.MyApplication
import com.caldalix.sunseducation.ui.marumeng.utils.SharePreferencesUtils

class TestPagerService {
    companion object {
        val instance: TestPaperApi
            get() {
                if(SharePreferencesUtils.getInt(MyApplication.instance,"base_url",1)==1){
                    return Holder.instance
                }else{
                    return Holder.instanceNew
                }
            }
    }
    /**
     * Touching Holder creates both proxies at once.
     */
    private object Holder {
        val instance = RetrofitServiceManager.getInstance().create(TestPaperApi::class.java)
        val instanceNew = RetrofitServiceNewManager.getInstance().create(TestPaperApi::class.java)
    }
}
