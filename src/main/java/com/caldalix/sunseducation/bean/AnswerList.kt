/*
 * Serializable answer record: a nullable list of per-item answers plus string fields defaulting to
 * empty.
 */
package com.caldalix.sunseducation.bean

import java.io.Serializable

class AnswerList: Serializable {
    /**
     * Starts null, unlike the other fields, so callers must check it.
     */
    var answerList: List<AnswerListBean>?=null

    var iscorrection = false
    var courseId: String = ""
    var planId: String = ""
    var gradeId: String = ""
    var kjCode: String = ""
    var itemCode: String = ""
    var tiId: String = ""
    var choiceAnswer: String = ""
    var answerUrl: String = ""
    var checkedUrl: String = ""
    var weikeUrl:String = ""

}
