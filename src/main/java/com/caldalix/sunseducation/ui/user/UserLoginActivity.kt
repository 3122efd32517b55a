/*
 * Runs the login screen. On start it can jump straight to the main screen when stored user info
 * exists; otherwise it requests runtime permissions and asks the server which base URL to use,
 * saving 1 or 2 under "base_url". A login tap needs the agreement checkbox and a non-empty phone
 * and password. It then waits for a JPush registration ID, polling every second with a Timer if
 * none is available yet. On success it stores the user in SharedUser, sends two fire-and-forget
 * requests carrying the push ID, and opens MainActivity. onDestroy cancels the polling timer.
 */
package com.caldalix.sunseducation.ui.user

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.widget.Toast

import cn.jpush.android.api.JPushInterface

import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.app.MyApplication
import com.caldalix.sunseducation.base.BaseActivity1
import com.caldalix.sunseducation.bean.SharedUser
import com.caldalix.sunseducation.http.BaseResponse
import com.caldalix.sunseducation.http.MyChoiceBaseUrl
import com.caldalix.sunseducation.http.MyUserService
import com.caldalix.sunseducation.http.PushCodeResponse
import com.caldalix.sunseducation.http.UserBaseResponse
import com.caldalix.sunseducation.ui.main.MainActivity
import com.caldalix.sunseducation.ui.marumeng.XieYiWebViewActivity
import com.caldalix.sunseducation.ui.marumeng.dialog.LoadingDialogShow
import com.caldalix.sunseducation.ui.marumeng.utils.SharePreferencesUtils

import kotlinx.android.synthetic.main.activity_login.*

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserLoginActivity : BaseActivity1() {

    /*** 密码是否已经显示出来了 */
    private var isPsdSho = false

    /**
     * Request code passed to requestPermissions and checked again in onRequestPermissionsResult,
     * so results for other requests are ignored.
     */
    val PERMISSION_REQUEST = 2
    /**
     * Created only by checkToLogin, so every other use first checks isInitialized to avoid an
     * UninitializedPropertyAccessException.
     */
    lateinit var pushIdCheck: Timer
    var loadingDialog: LoadingDialogShow? = null

    /**
     * Besides returning the layout, this checks SharedUser for stored user info and, if found,
     * opens the main screen and finishes this one; the layout id is still returned either way.
     */
    override fun getViewLayoutId(): Int {
        sharedUser = SharedUser(this.applicationContext)
        if (sharedUser!!.isExistUserInfo) {
            openMainActivity()
            finish()
        }
        return R.layout.activity_login
    }

    override fun init() {
        loadingDialog = LoadingDialogShow(this)
        checkPermission()
        // Runs each time init runs and shows the loading dialog until the server replies or the
        // call fails.
        ChoiceBaseUrl()
        iv_psd_set.setOnClickListener {
            isPsdSho = !isPsdSho
            if (isPsdSho) {
                iv_psd_set.setImageResource(R.mipmap.iv_user_login_psd_visiable)
                et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
            } else {
                iv_psd_set.setImageResource(R.mipmap.iv_user_login_psd_gone)
                et_password.setTransformationMethod(PasswordTransformationMethod.getInstance())
            }
        }
        tv_phone.setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            // The number dialed is whatever tv_phone shows; resolveActivity guards the case of no
            // app handling ACTION_DIAL, where the tap does nothing.
            intent.data = Uri.parse("tel:" + tv_phone.text)
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }
        }
        xieyi_yinsi.setOnClickListener {
            val intent = Intent(context, XieYiWebViewActivity::class.java)
            intent.putExtra("url", "file:///android_asset/xieyi.html")
            startActivity(intent)
        }
        xieyi_yonghu.setOnClickListener {
            val intent = Intent(context, XieYiWebViewActivity::class.java)
            intent.putExtra("url", "file:///android_asset/yonghu.html")
            startActivity(intent)
        }

        tv_login.setOnClickListener {
            // Checks run in order: agreement ticked, then both fields non-empty, then a push ID
            // present; each failure stops the tap with a toast or by deferring to polling.
            if (xieyi_checkbox.isChecked) {
                val usernameStr = et_phone.getEditableText().toString()
                val passwordStr = et_password.getEditableText().toString()
                if (TextUtils.isEmpty(usernameStr) || TextUtils.isEmpty(passwordStr)) {
                    showToast("账号密码不能为空")
                    return@setOnClickListener
                }

                JPushInterface.getRegistrationID(context)
                // With a registration ID already available, login starts at once; otherwise
                // checkToLogin waits until JPush provides one.
                if (!TextUtils.isEmpty(JPushInterface.getRegistrationID(context))) {
                    login()
                } else {
                    checkToLogin()
                }
            } else {
                showToast("请阅读并同意协议")
            }
        }
    }

    /**
     * Result mapping: a failed call saves 1, a response body of exactly "1" saves 1, and any other
     * body, for example "2", saves 2.
     */
    fun ChoiceBaseUrl() {
        loadingDialog!!.LogindShow()
        val userApi = MyChoiceBaseUrl.getInstance()
        userApi!!.Choice_YuMing()
            .enqueue(object : Callback<String> {
                override fun onFailure(call: Call<String>, t: Throwable) {
                    loadingDialog!!.LoginDimiss()
                    SharePreferencesUtils.save(context, "base_url", 1)
                }

                override fun onResponse(call: Call<String>, response: Response<String>?) {
                    loadingDialog!!.LoginDimiss()
                    if (response!!.body().toString() == "1") {
                        SharePreferencesUtils.save(
                            MyApplication.getInstance(),
                            "base_url",
                            1
                        )
                    } else {
                        SharePreferencesUtils.save(
                            MyApplication.getInstance(),
                            "base_url",
                            2
                        )
                    }
                }
            })
    }

    /**
     * Reads the fields again at call time, so when login runs from the polling timer it sends
     * whatever the fields hold at that moment, not what they held at the tap.
     */
    fun login() {
        //显示Dialog
        loadingDialog!!.LogindShow()
        val usernameStr = et_phone.getEditableText().toString()
        val passwordStr = et_password.getEditableText().toString()
        val myUserService = MyUserService.getInstance()
        myUserService!!.getUserLogin(
            usernameStr,
            Base64.encodeToString(passwordStr!!.toByteArray(), Base64.NO_WRAP)
        )
            .enqueue(object : Callback<UserBaseResponse?> {
                override fun onFailure(call: Call<UserBaseResponse?>, t: Throwable){
                    //关闭Dialog
                    loadingDialog!!.LoginDimiss()
                    Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(
                    call: Call<UserBaseResponse?>,
                    response: Response<UserBaseResponse?>?
                ) {
                    //关闭Dialog
                    loadingDialog!!.LoginDimiss()
                    val baseResponse = response?.body()
                    // Comparing with true treats a missing body or a null success flag the same as
                    // a failure.
                    if (baseResponse?.success == true) {
                        sharedUser!!.writeUserInfo(baseResponse!!.data!!)
                        sharedUser!!.readUserInfo()

                        // Both follow-up calls use the current registration ID and do not delay
                        // opening the main screen, since their results are not awaited.
                        getSavePushCode()

                        changeLogin()
                        openMainActivity()
                    } else {
                        //登录失败
                        showToast(if (TextUtils.isEmpty(baseResponse?.msg)) "登录失败" else baseResponse!!.msg.toString())
                    }
                }
            })
    }

    /**
     * The timer first fires after 1000 ms and then every 1000 ms; each tick starts a thread that
     * checks for a registration ID. Example: an ID that appears 2.5 s after the tap is first seen
     * on the third tick, at 3 s, which posts login to the UI thread.
     */
    fun checkToLogin() {
        if (::pushIdCheck.isInitialized) pushIdCheck.cancel()   // a second tap replaces the waiting timer
        pushIdCheck = Timer()
        pushIdCheck.schedule(object : TimerTask() {
            override fun run() {
                Thread {
                    try {
                        if (!TextUtils.isEmpty(JPushInterface.getRegistrationID(context))) {
                            runOnUiThread { login() }
                            // Cancelling stops later ticks, so login is posted only once per
                            // successful check; the tick that found the ID still finishes
                            // normally.
                            pushIdCheck.cancel()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace();
                    }
                }.start()
            }
        }, 1000, 1000)
    }

    /**
     * Collects only the permissions not yet granted and asks only when that list is non-empty, so
     * no dialog appears when all four are already granted.
     */
    fun checkPermission() {
        val permissions = ArrayList<String>()
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE)
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA)
        }
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toTypedArray(), PERMISSION_REQUEST)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // One denied entry is enough: the first one shows a toast and closes the screen, and the
        // return ends the loop so only one toast appears.
        if (requestCode == PERMISSION_REQUEST && grantResults.isNotEmpty()) {
            grantResults
                    .filter { it != PackageManager.PERMISSION_GRANTED }
                    .forEach {
                        Toast.makeText(this, "拒绝权限将无法使用", Toast.LENGTH_SHORT).show()
                        finish()
                        return
                    }
        }
    }

    fun changeLogin() {
        val userService = MyUserService.getInstance()
        // Sends 1 with the registration ID; both callbacks are empty, so failures here do not
        // affect the login flow.
        userService!!.changeLogin(1, JPushInterface.getRegistrationID(context))
            .enqueue(object : Callback<BaseResponse?> {
                override fun onFailure(call: Call<BaseResponse?>, t: Throwable) {}
                override fun onResponse(
                    call: Call<BaseResponse?>,
                    response: Response<BaseResponse?>
                ) {
                }
            })
    }

    fun getSavePushCode() {
        // Sends the registration ID with 2; the outcome is only printed to standard output.
        println("Registration==" + JPushInterface.getRegistrationID(context))
        val userService = MyUserService.getInstance()
            userService!!.getSavePushCode(
            JPushInterface.getRegistrationID(context),
            2
        )
            .enqueue(object : Callback<PushCodeResponse?> {
                override fun onFailure(call: Call<PushCodeResponse?>, t: Throwable) {
                    println("t==" + t)
                }

                override fun onResponse(
                    call: Call<PushCodeResponse?>,
                    response: Response<PushCodeResponse?>
                ) {
                    println("response==" + response)
                }
            })
    }

    override fun onDestroy() {
        // Stops polling so no login can be posted after the screen is destroyed.
        if (::pushIdCheck.isInitialized) pushIdCheck.cancel()
        super.onDestroy()
    }

    fun openMainActivity() {
        //主页面
        val intent = Intent()
        intent.setClass(this, MainActivity::class.java)
        startActivity(intent)
        // Finishing here takes the login screen off the back stack, so pressing back from the main
        // screen does not return to it.
        finish()
    }


}
