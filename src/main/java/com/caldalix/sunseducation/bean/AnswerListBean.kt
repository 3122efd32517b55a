/*
 * Serializable so an AnswerList holding these entries can itself be serialized.
 */
package com.caldalix.sunseducation.bean

import java.io.Serializable

class AnswerListBean: Serializable {

    var ack = false
    var childSequ = 0
    var correct = false
    var choiceAnswer: String = ""
}
