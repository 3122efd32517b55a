/*
 * Data holder for one video and its category; all fields start as empty strings.
 */
package com.caldalix.sunseducation.bean

class topVideoList {
    var cateId:String = ""
    var videoId:String = ""
    var videoName:String = ""
    var videoUrl:String = ""
    var videoIcon:String = ""
    var cateName:String = ""
}
