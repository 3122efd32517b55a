/*
 * Plain data holder pairing teacher, student, grade and subject ids and names; every field starts
 * empty.
 */
package com.caldalix.sunseducation.bean

class oneToOneList {
    var teacher:String = ""
    var title:String = ""
    var studentName:String = ""
    var gradeId:String = ""
    var gradeType:String = ""
    var teacherId:String = ""
    var subjectId:String = ""
    var subjectName:String = ""
}
