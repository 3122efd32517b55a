/*
 * Kotlin response holder: success starts false, and msg and data stay null unless parsed.
 */
package com.caldalix.sunseducation.bean

/**
 * 一对一作业列表返回
 */
class BaseResponse1 {
    var success: Boolean = false
    var msg: String? = null
    var data: List<SchduleOnebean>? = null
}
