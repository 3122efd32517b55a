/*
 * Extends LitePal DataSupport, so each instance can be saved to the local database.
 */
package com.caldalix.sunseducation.bean

import org.litepal.crud.DataSupport

/**
 * 极光推送消息 本地保存
 */
class JpushMsg: DataSupport() {
    var jpushExtras: String = ""
    var currentTime: Long = 0L
    var notifactionId: Int = 0
}
