/*
 * Keeps numeric subject type codes and string key names in a companion object, so they are read as
 * Config members without an instance.
 */
package com.caldalix.sunseducation.base

class Config {
    companion object {

        var Mathematics_Type = 1
        var Physics_Type = 2
        var Chemistry_Type = 3
        var English_Type = 4

        var cid = "cid"
        var courseId = "courseId"
        var tid = "tid"
        var videoId = "videoId"
        var itemCode = "itemCode"
        var planId = "planId"
    }

}
