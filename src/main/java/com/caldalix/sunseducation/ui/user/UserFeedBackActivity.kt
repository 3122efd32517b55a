/*
 * Lets the user send feedback: the title and content are read from two text fields and submitted
 * by getSubmitOpinion when the commit button is tapped. A reply with success closes the screen
 * after a toast with the server's msg, or a default message when msg is empty. A reply without
 * success shows its msg and keeps the screen open. A missing body shows a failure toast, and a
 * network failure shows nothing.
 */
package com.caldalix.sunseducation.ui.user

import android.text.TextUtils

import com.cylalor.mvpretrofitrxdemo.view.adapter.LecturdsListAdapter
import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseActivity
import com.caldalix.sunseducation.http.BaseResponse
import com.caldalix.sunseducation.http.MyUserService
import com.caldalix.sunseducation.utils.ViewUtils

import kotlinx.android.synthetic.main.activity_feedback.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserFeedBackActivity : BaseActivity() {
    lateinit var adapter: LecturdsListAdapter
    override fun init() {
        tv_centertitle.text = "意见反馈"
        ViewUtils.setDrawableBgColor(
            tv_commit,
            resources.getColor(R.color.colorPrimary),
            3, resources.getColor(R.color.colorPrimary),12
        )
        iv_back.setOnClickListener { finish() }
        tv_commit.setOnClickListener { getSubmitOpinion() }


    }

    fun getSubmitOpinion() {
        // Fields are sent exactly as typed, so empty title or content is not checked here and
        // reaches the server.
        val title = et_title.editableText.toString()
        val content = et_content.editableText.toString()
        MyUserService.getInstance().getSubmitOpinion(title, content).enqueue(object : Callback<BaseResponse>{
            override fun onResponse(call: Call<BaseResponse>?, response: Response<BaseResponse>?) {
                val resonse = response?.body()
                // A null body, for example when the HTTP status is not successful, is reported as
                // a failed submission.
                if (resonse==null){
                    showToast("反馈提交失败")
                    return
                }
                if (resonse.success){
                    if (TextUtils.isEmpty(resonse.msg)){
                        showToast("反馈提交成功")
                    }else{
                        showToast(resonse.msg!!)
                    }
                    finish()
                }else{
                    showToast(resonse.msg!!)
                }
            }

            // Network errors give no feedback, so the screen stays open with the entered text
            // intact.
            override fun onFailure(call: Call<BaseResponse>?, t: Throwable?) {
            }
        })
    }

    override fun getViewLayoutId() = R.layout.activity_feedback
}
