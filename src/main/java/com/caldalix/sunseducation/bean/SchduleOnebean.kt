package com.caldalix.sunseducation.bean

/**
 * 一对一作业
 */
class SchduleOnebean {
    var complete: Int = 0
    var time: String = ""
    var videoUrl: String = ""
    var commit_img: String = ""
    var studentName: String = ""
    var submit_time: String = ""
}
