/*
 * Mutable state for one option: its text, picture, answer, parentIndex, selection and correctness
 * flags.
 */
package com.caldalix.sunseducation.bean

class Options {
    var isCorrect: Boolean = false
    var select: Boolean = false
    var parentIndex: Int = 0
    var title: String = ""
    var pic: String = ""
    var answer: String = ""
}
