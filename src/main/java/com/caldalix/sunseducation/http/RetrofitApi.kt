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

fun getEncodeId(cid:String):String{
    val encode: String = URLEncoder.encode(cid, "UTF-8")
    return encode
}

fun getTidsBase64(tids:String):String{
    val s = Base64.encodeToString(tids.toByteArray(),Base64.NO_WRAP)
    return s
}
