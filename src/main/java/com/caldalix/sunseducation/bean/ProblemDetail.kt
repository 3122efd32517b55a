/*
 * Serializable holder for one item's title, type, answer, parsing text, options and media URLs, so
 * it can be passed whole.
 */
package com.caldalix.sunseducation.bean

import java.io.Serializable

class ProblemDetail : Serializable{


    var tid: String = ""
    var title: String = ""
    var videoName: String = ""
    var answerUrl: String = ""
    var checkedUrl: String = ""
    var weikeUrl: String = ""
    var tType: String = ""
    /**
     * Nullable, and each option is an untyped map.
     */
    var options: List<Map<String, Any>>? = null
    var answer: String = ""
    var errorparsing: String = ""
    var videoparsing: String = ""
    var item: String = ""
    var tiIndex: String = ""
    var iscorrection = false
}
