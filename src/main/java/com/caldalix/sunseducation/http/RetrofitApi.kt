/*
 * Helpers shared by the API interfaces: current-user lookups that print the value and throw via !!
 * on null, plus URL and Base64 encoders.
 */
package com.caldalix.sunseducation.http

import android.util.Base64
import com.caldalix.sunseducation.bean.User
import java.net.URLEncoder

fun getUserId(): String {
    val user = User.getInstance()
    println("userID==${user.userid!!}")
    return user.userid!!
}

fun getUserName(): String {
    val user = User.getInstance()
    println("userName==${user.userName!!}")
    return user.userName!!
}

fun getStudentId(): String {
    val user = User.getInstance()
    println("StudentId==${user.studentID!!}")
    return user.studentID!!
}

/**
 * For example, "a b/c" becomes "a+b%2Fc".
 */
fun getEncodeId(cid:String):String{
    return URLEncoder.encode(cid, "UTF-8")
}

/**
 * NO_WRAP keeps the output on one line; for example, "1,2" becomes "MSwy".
 */
fun getTidsBase64(tids:String):String{
    return Base64.encodeToString(tids.toByteArray(),Base64.NO_WRAP)
}
