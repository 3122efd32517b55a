/*
 * Kotlin base class: success defaults to false and msg to null; it is open for subclassing.
 */
package com.caldalix.sunseducation.http

/**
 * 接口返回公共字段
 */
open class BaseResponse {
    var success: Boolean = false
    var msg: String? = null
}
