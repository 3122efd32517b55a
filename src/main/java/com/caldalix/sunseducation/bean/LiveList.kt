package com.caldalix.sunseducation.bean

class LiveList{
    var subject:String = ""
    var meetingId:String = ""
    var liveTopic:String = ""//直播主题
    var speaker:String = ""//直播授课人名称
    var liveUrl:String = ""//直播连接地址
    /**
     * Any value other than 1, 2 or 3 matches no listed status.
     */
    var liveStatus = 0//直播状态 1 待直播  2 直播中  3 直播回看
    var teacherName:String = ""//讲师名称
    var validTime:String = ""
    var beginTime:String = ""
    var endTime:String = ""
}
