/*
 * Settings screen that keeps two playback and download switches in ConfigKeep, shows the app
 * version name and cache size, and routes every button through one id-based click listener.
 * Clearing the cache shows a blocking dialog, deletes the cache on a worker thread, waits a
 * second, then messages the main-thread handler, which closes the dialog and measures the cache
 * again. Logout sends the push registration ID to the server, and only on success clears the
 * stored user, opens the login screen, finishes and broadcasts an exit event. The version check
 * sends the current version name and, on success, hands the returned APK URL to the update
 * library.
 */
package com.caldalix.sunseducation.ui.user

import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton

import cn.jpush.android.api.JPushInterface

import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseActivity
import com.caldalix.sunseducation.base.ConfigKeep
import com.caldalix.sunseducation.bean.MessageEvent
import com.caldalix.sunseducation.bean.SharedUser
import com.caldalix.sunseducation.http.BaseResponse
import com.caldalix.sunseducation.http.MyUserService
import com.caldalix.sunseducation.http.VersionResponse
import com.caldalix.sunseducation.ui.handler.OpenHandler
import com.caldalix.sunseducation.utils.DataCleanManager
import com.caldalix.sunseducation.utils.EventBusUtil

import java.io.File

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import util.UpdateAppUtils

/**
 * 设置
 */
class UserSettingActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener {

    /**
     * Holds the activity itself so the update library can be given it from inside the Retrofit
     * callback, where this is the anonymous Callback.
     */
    lateinit var activity:UserSettingActivity
    lateinit var mDialog: ProgressDialog

    //更新缓存大小
    internal var handler: Handler = object : Handler() {
        // Runs on the main thread, where the handler was created with the activity; any message,
        // whatever its content, closes the progress dialog and refreshes the shown cache size.
        override fun handleMessage(msg: Message) {
            if (mDialog != null) {
                mDialog.dismiss()
                getCacheSize()
            }
        }
    }

    override fun init() {
        activity=this
        //标题栏
        val tv_centertitle = findViewById<TextView>(R.id.tv_centertitle)
        tv_centertitle.text = "设  置"
        //初始化流量播放
        val user_setting_play_state = findViewById<ToggleButton>(R.id.user_setting_play_state)
        // Checked states are set before the listeners are attached, so restoring them does not
        // fire onCheckedChanged and write the stored values back.
        user_setting_play_state.isChecked = ConfigKeep.isAllowPlay(true)
        findViewById<ToggleButton>(R.id.user_setting_play_state).setOnCheckedChangeListener(this)
        //初始化控制下载
        val user_setting_down_state = findViewById<ToggleButton>(R.id.user_setting_down_state)
        user_setting_down_state.isChecked = ConfigKeep.isAllowDownload(true)
        findViewById<ToggleButton>(R.id.user_setting_down_state).setOnCheckedChangeListener(this)
        //得到版本号
        getAppBuildInfo()
        getCacheSize()
        // Each view gets its own BtnClickListener instance; all of them dispatch on the clicked
        // view's id.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(BtnClickListener())
        //初始化点击事件
        findViewById<RelativeLayout>(R.id.clear_cache).setOnClickListener(BtnClickListener())
        findViewById<TextView>(R.id.tv_exit_login).setOnClickListener(BtnClickListener())
        findViewById<RelativeLayout>(R.id.about_us).setOnClickListener(BtnClickListener())
        findViewById<RelativeLayout>(R.id.app_build).setOnClickListener(BtnClickListener())
    }


    /**
     * 控件监听事件
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        /*-----------------------流量播放-----------------------*/
        if (buttonView == findViewById<ToggleButton>(R.id.user_setting_play_state)) {
            ConfigKeep.setAllowPlay(isChecked)  //保存状态
        } else if (buttonView == findViewById<ToggleButton>(R.id.user_setting_down_state)) {
            /*-----------------------控制下载-----------------------*/
            ConfigKeep.setAllowDownload(isChecked)  //保存状态
        }
    }

    /**
     * 退出登录
     */
    fun changeLogin() {
        var client_id=JPushInterface.getRegistrationID(context)
        // Retrofit delivers both callbacks on the main thread, so the toasts and screen changes
        // below run there.
        MyUserService.getInstance().changeLogin(0, client_id).enqueue(object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>?, t: Throwable?) {
                showToast("退出登录失败，请稍后再试")
            }

            override fun onResponse(call: Call<BaseResponse>?, response: Response<BaseResponse>?) {
                var body: BaseResponse? = response!!.body()
                // body() is null for non-2xx responses, so HTTP errors end in the same toast as
                // network failures.
                if (body == null) {
                    showToast("退出登录失败，请稍后再试")
                } else {
                    if (body.success) {
                        //清除登录信息
                        SharedUser(context).clearUserInfo()
                        // Stored login is cleared first, then the login screen opens and this one
                        // finishes; the MSG_EXIT event is posted last so other subscribers can
                        // react.
                        startActivity(Intent(context, UserLoginActivity().javaClass))
                        finish()
                        //发送退出消息
                        EventBusUtil.postEvent(MessageEvent(MessageEvent.MSG_EXIT))
                    } else {
                        showToast("退出登录失败，请稍后再试")
                    }
                }
            }
        })
    }

    /**
     * 按钮点击事件
     */
    inner class BtnClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v!!.id) {
                R.id.clear_cache -> {
                    //清空当前缓存
                    mDialog = ProgressDialog.show(context, "", "正在清除缓存...")
                    // The dialog stays until the handler gets its message; if clearing throws, the
                    // catch only logs, no message is sent and the dialog stays open.
                    mDialog.setCancelable(false)
                    object : Thread() {
                        override fun run() {
                            try {
                                DataCleanManager.clearAllCache(applicationContext)
                                //停留一秒后执行更新
                                Thread.sleep(1000.toLong())
                                // Sent from the worker thread so that the dialog dismissal and
                                // view update happen on the main thread, where views may be
                                // touched.
                                handler.sendEmptyMessage(0)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    }.start()
                }
                R.id.iv_back -> finish()

                R.id.tv_exit_login -> changeLogin()
                R.id.about_us -> {
                    //关于我们
                    OpenHandler.startWebActivity(context, "", 1,"")
                }
                R.id.app_build -> {
                    //检测更新
                    getUserVersion()
                }
            }
        }
    }

    /**
     * 检测是否有新版本
     */
    fun getUserVersion() {
        var packageInfo = packageManager.getPackageInfo(packageName, 0)
        MyUserService.getInstance().getUserVersion(1, packageInfo.versionName).enqueue(object : Callback<VersionResponse> {
            // Failures end silently, with no toast or retry.
            override fun onFailure(call: Call<VersionResponse>?, t: Throwable?) {
            }

            override fun onResponse(call: Call<VersionResponse>?, response: Response<VersionResponse>?) {
                System.out.println("response==" + response)
                var result = response?.body()
                if (result == null) {
                    return
                }
                // The server message is shown whether or not an update is reported; msg!! throws
                // if it is absent.
                showToast(result.msg!!)
                if (result.success) {
                    // serverVersionCode is always one above the local code, for example local 5
                    // gives 6, so the server build counts as newer; the APK URL and force flag
                    // come from the response data.
                    UpdateAppUtils
                            .from(activity)
                            .checkBy(1002)
                            .serverVersionCode(packageInfo.versionCode + 1)
                            .apkPath(result.data!!.url)
                            .isForce(result.data!!.isForce)
                            .update()
                }
            }

        })
    }

    /**
     * 得到应用的版本相关信息
     */
    fun getAppBuildInfo() {
        try {
            var packageInfo = packageManager.getPackageInfo(packageName, 0)
            // If the package lookup fails, the error is only logged and the label keeps its layout
            // text.
            findViewById<TextView>(R.id.tv_app_build).text = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

    }

    /**
     * 得到当前缓存的大小
     */
    fun getCacheSize(){
        // Only the app's internal cache directory is measured; the text shown is whatever
        // DataCleanManager.getCacheSize returns for it.
        var file=File(cacheDir.path);
        try {
            findViewById<TextView>(R.id.cache_size).text=DataCleanManager.getCacheSize(file)
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Every findViewById in this class expects ids from this layout.
     */
    override fun getViewLayoutId(): Int {
        return R.layout.activity_setting
    }
}
