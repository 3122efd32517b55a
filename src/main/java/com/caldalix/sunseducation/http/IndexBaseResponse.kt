/*
 * Response envelope whose data field holds the home page payload as an IndexDataBean.
 */
package com.caldalix.sunseducation.http

class IndexBaseResponse : BaseResponse() {
    var data: IndexDataBean? = null
}
