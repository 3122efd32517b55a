/*
 * Holds a title, a ListBean list and subject, grade and status strings; each item carries ids,
 * URLs and an Int isComplete.
 */
package com.caldalix.sunseducation.bean

class Teachlist {
   var title:String?=null
    var list:List<ListBean>?=null
   var subject=""
   var gradeId=""
   var subjectId=""
    var status=""
    class ListBean {
        var cTitle:String=""
        var isComplete=0
        var tid="" //当前选择题的id值
        var answerUrl=""
        var weikeUrl=""
        var planId=""
    }
}
