/*
 * Response envelope whose data field carries a nullable list of ItemInfo entries.
 */
package com.caldalix.sunseducation.http

import com.caldalix.sunseducation.bean.ItemInfo

class ItemInfoResponse : BaseResponse() {

    var data: List<ItemInfo>? = null

}
