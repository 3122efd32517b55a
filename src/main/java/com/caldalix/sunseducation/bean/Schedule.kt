/*
 * Mutable record of schedule fields; every field starts as an empty string, except gradeType,
 * which starts at zero.
 */
package com.caldalix.sunseducation.bean

class Schedule{
    var shiftId:String=""
    var teacher:String=""
    var address:String=""
    var enddate:String=""
    var subject:String=""
    var planId:String=""
    var title:String=""
    var startdate:String=""
    var gradeType:Int=0
    var cid:String=""
    var nianjiId=""//年级ID
    var gradeId=""
    var isDetails=""
    var subjectId=""
    var subjectName=""
}
