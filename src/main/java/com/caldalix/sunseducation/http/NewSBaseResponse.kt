/*
 * Response envelope whose data field holds one page of news as a NewsDataBean.
 */
package com.caldalix.sunseducation.http

class NewSBaseResponse : BaseResponse() {
    var data: NewsDataBean? = null
}
