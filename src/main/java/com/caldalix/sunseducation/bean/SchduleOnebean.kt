package com.caldalix.sunseducation.bean

class SchduleOnebean {

    /**
     * Null until assigned; subjecctOne_id declares no members, so it carries no data.
     */
    var _id: subjecctOne_id? = null
    var complete: Int = 0
    var grade: String = ""
    var recordId: String = ""
    var submit_time: String = ""
    var time: String = ""
    var grade_id: String = ""
    var studentId: String = ""
    var commit_img: String = ""
    var studentName: String = ""
    var course_code: String = ""
    var videoUrl: String = ""

    class subjecctOne_id {

    }
}
