/*
 * Response envelope whose Boolean data field is initialized to true.
 */
package com.caldalix.sunseducation.http

class PushCodeResponse : BaseResponse() {

    var data: Boolean = true
}
