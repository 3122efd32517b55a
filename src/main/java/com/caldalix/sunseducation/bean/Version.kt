/*
 * Holds a version's url and an isForce flag, which defaults to true.
 */
package com.caldalix.sunseducation.bean

class Version {
    var url = ""
    var isForce = true
}
