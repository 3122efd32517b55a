/*
 * A lighter base for screens that only need their own layout, a context, a SharedUser and a toast
 * helper. onCreate sets the layout, fills context, the companion instance and sharedUser, and then
 * calls init(). Unlike BaseActivity, it adds no push overlay, does no ActivityContainer
 * registration and runs no checks on resume.
 */
package com.caldalix.sunseducation.base

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

import com.caldalix.sunseducation.bean.SharedUser

abstract class BaseActivity1 : AppCompatActivity() {
    lateinit var context: Context
    var sharedUser: SharedUser? = null

    abstract fun getViewLayoutId(): Int

    abstract fun init()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getViewLayoutId())
        context = this
        instance = context
        sharedUser = SharedUser(context)
        init()
    }

    override fun onResume() {
        super.onResume()
    }

    fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        var instance: Context? = null
    }

}
