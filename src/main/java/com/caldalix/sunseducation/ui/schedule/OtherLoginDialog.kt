/*
 * A notice dialog that the user cannot cancel, with two choices. Continue closes it and sets
 * cancleLogin on a SharedUser built from the dialog's context. Confirm sends changeLogin to
 * MyUserService with 0 and the JPush registration ID. Only a response whose body is present and
 * reports success closes the dialog, finishes the activities held by ActivityContainer, clears the
 * stored user info and opens UserLoginActivity. A network failure, a missing body or an
 * unsuccessful body shows the same toast and leaves the dialog on screen.
 */
package com.caldalix.sunseducation.ui.schedule

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.widget.TextView
import android.widget.Toast

import cn.jpush.android.api.JPushInterface

import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.ActivityContainer
import com.caldalix.sunseducation.bean.SharedUser
import com.caldalix.sunseducation.http.BaseResponse
import com.caldalix.sunseducation.http.MyUserService
import com.caldalix.sunseducation.ui.user.UserLoginActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OtherLoginDialog(context: Context) : Dialog(context, R.style.MyDialogStyle), DialogInterface.OnDismissListener {

    override fun onDismiss(dialogInterface: DialogInterface) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_other_login_notice,null)
        setContentView(contentView)
        // Both outside touches and the back key are blocked, so the dialog closes only through one
        // of the two buttons or a successful changeLogin.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        contentView!!.findViewById<TextView>(R.id.tv_continue).setOnClickListener{
            dismiss()
            SharedUser(context).cancleLogin = true
        }

        contentView!!.findViewById<TextView>(R.id.tv_sure).setOnClickListener{
            changeLogin()
        }
    }


    fun changeLogin() {
        // enqueue returns at once and Retrofit delivers the callback later on the Android main
        // thread, so the dialog stays visible while the request is in flight.
        MyUserService.getInstance().changeLogin(0, JPushInterface.getRegistrationID(context)).enqueue(object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                showToast("退出登录失败，请稍后再试")
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                var body = response!!.body()
                if (body != null) {
                    if (body.success) {
                        dismiss()
                        // The tracked activities are finished and the user info is cleared before
                        // the login screen starts, so the new login screen is not stacked on
                        // screens from the old session.
                        ActivityContainer.getInstance().finishAllActivity()
                        val sharedUser = SharedUser(context)
                        sharedUser.clearUserInfo()

                        val intent = Intent(context, UserLoginActivity::class.java)
                        context.startActivity(intent)
                    } else {
                        showToast("退出登录失败，请稍后再试")
                    }
                } else {
                    showToast("退出登录失败，请稍后再试")
                }
            }
        })
    }

    fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
