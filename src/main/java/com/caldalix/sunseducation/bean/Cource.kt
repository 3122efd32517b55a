/*
 * Plain course record; subjectId and cid are val, so Kotlin code cannot reassign them.
 */
package com.caldalix.sunseducation.bean

class Cource{

    val subjectId: String = "" //课程id

    var classId: String = ""//视频id

    var title: String = ""
    var coverImgUrl: String = ""

    var sourceUrl: String = ""//相关资源
    val cid:String = ""
}
