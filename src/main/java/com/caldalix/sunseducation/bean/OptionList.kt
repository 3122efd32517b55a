/*
 * Mutable holder pairing a tid, type, title and answer with nullable options kept as raw
 * JSONObject values.
 */
package com.caldalix.sunseducation.bean

import org.json.JSONObject

class OptionList {

    var options: List<JSONObject>? = null
    var tid: String = ""
    var tType: String = ""
    var title: String = ""
    var answer: String = ""
}
