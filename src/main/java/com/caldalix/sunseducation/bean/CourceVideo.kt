/*
 * Plain video record; every field is a string defaulting to empty.
 */
package com.caldalix.sunseducation.bean

class CourceVideo{

    var title: String = ""
    var videoTimeLength: String = ""
    var videoUrl: String = ""
    var tid: String = ""
}
