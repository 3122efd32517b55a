/*
 * Keeps the user id and student id, a registration id and a cancel-login flag in the private
 * preferences file named by USER_INFO. The constructor opens that file and keeps one editor, which
 * every setter and write method reuses and commits at once. Writing a user first blanks the stored
 * keys. A blank userid counts as no stored user.
 */
package com.caldalix.sunseducation.bean

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

/**
 * 类的描述和作用：用户个人中心登录保存类
 */
class SharedUser(context: Context) {
    var shared: SharedPreferences
    var editor: SharedPreferences.Editor

    /**
     * 判断用户信息是否存在，true存在，false不存在
     */
    val isExistUserInfo: Boolean
        get() = !TextUtils.isEmpty(shared.getString(key_userId, ""))

    /**
     * True when a non-empty student id is saved; a key that was never written reads as empty.
     */
    fun isExiststudentId():Boolean{
        return !TextUtils.isEmpty(shared.getString(key_studentID, ""))
    }
    /**
     * 写入用户信息
     *
     * @param user 用户实例
     */
    fun writeUserInfo(user: User) {
        // clearUserInfo also blanks the registration key, so saving a user leaves registrationId
        // empty until it is set again.
        clearUserInfo() //先清一遍
        editor.putString(key_userId, user.userid)
        editor.putString(key_studentID,user.studentID)
        editor.commit()
    }

    /**
     * Reads an empty string when the key was never written.
     */
    var registrationId: String
        get() = shared.getString(key_Registration, "")!!
        set(value) {
            editor.putString(key_Registration, value)
            editor.commit()
        }

    var cancleLogin: Boolean
        get() = shared.getBoolean(key_cancleLogin, false)
        set(cancle) {
            editor.putBoolean(key_cancleLogin, cancle)
            editor.commit()
        }

    /**
     * 读取用户信息
     *
     * @return 用户实例 若不存在，返回null
     */
    fun readUserInfo(): User? {
        val user: User = User.Companion.getInstance()
        try {
            // Returns null instead of a blank object when no userid is saved.
            if (!isExistUserInfo) return null
            user.userid = shared.getString(key_userId, "")!!
            user.studentID = shared.getString(key_studentID, "")!!
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return user
    }

    /**
     * 清除用户信息
     *
     * @return true成功，false失败
     */
    fun clearUserInfo(): Boolean {
        try {
            // Keys are overwritten with empty strings rather than removed, and isExistUserInfo
            // reads that as no user.
            editor.putString(key_userId, "")
            editor.putString(key_studentID,"")
            editor.putString(key_Registration, "")
            editor.commit()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    companion object {
        val USER_INFO = "user_info"
        val key_userId = "userid"
        var key_studentID="studentID"//学生信息
        var key_Registration = "Registration"
        var key_cancleLogin = "cancle"
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    init {
        shared = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE)
        editor = shared.edit()
    }
}
