/*
 * Unlike its sibling responses, data here is a non-null String that starts empty.
 */
package com.caldalix.sunseducation.http

class EVMresponse:BaseResponse() {
    var data:String = ""
}
