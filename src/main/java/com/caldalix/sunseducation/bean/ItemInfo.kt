/*
 * Plain item record; every field defaults to empty except validity, which starts at zero.
 */
package com.caldalix.sunseducation.bean

class ItemInfo{

    var item_code:String = ""
    var planId: String = ""

    var item_name: String = ""
    var itemFieldName: String = ""
    var formater: String = ""
    var item_alias: String = ""

    var validity = 0

    /**
     * A string, not a boolean, despite its is-prefixed name.
     */
    var isDetails: String = ""

    var answerUrl:String = "" //相关答题
    var weikeUrl:String = ""
    var locked :String = "" //是否会员
}
