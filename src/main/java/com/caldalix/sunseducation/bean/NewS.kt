/*
 * Mutable holder for one item's read flag, title and content, where each field starts with a
 * default value.
 */
package com.caldalix.sunseducation.bean

class NewS {

    var isRead: Int = 0  //0未读，1已读
    var nid: String = ""  //nid
    var addtime: String = ""
    var title: String = "" //标题
    var content: String = "" //内容
    var jsonObj: String = ""
    var headerImgUrl: String = ""
    var type: String = "1"
    var tiIndex: String = ""
}
