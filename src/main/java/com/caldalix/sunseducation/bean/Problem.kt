/*
 * Mutable holder for one item's ids, codes, type, completion flag and correction result.
 */
package com.caldalix.sunseducation.bean

class Problem {

    var kjCode: String = ""
    var wrongCode: String = ""

    var problemId: String = ""
    var problemName: String = ""
    var problemTime :String = ""

    var problemType :String = ""

    var tiIndex: String = ""

    var isComplete: Int = 0
    var item :String = ""

    /**
     * Inferred as Int and starts at -1, while isComplete starts at 0.
     */
    var corrResult = -1
    var corrAnswer :String = ""

    var iscorrection = false
}
