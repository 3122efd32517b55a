/*
 * Mutable holder of a child title and answer, plus a nullable list of option maps.
 */
package com.caldalix.sunseducation.bean

class OptionsList {

    var childOptions: List<Map<String, Any>>? = null
    var childTitle: String = ""
    var childAnswer: String = ""
}
