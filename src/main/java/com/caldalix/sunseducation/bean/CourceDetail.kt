/*
 * Plain detail record with string fields defaulting to empty and an isCollect flag starting false.
 */
package com.caldalix.sunseducation.bean

class CourceDetail{

    var classId = ""//视频id
    var videoUrl: String = ""//相关视频
    var title: String = ""
    var courseType: String = ""
    var videoTimeLength: String = ""
    var headerImgUrl: String = ""

    var url: String = ""
    var isCollect = false
}
