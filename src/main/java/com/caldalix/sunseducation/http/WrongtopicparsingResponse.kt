/*
 * Response carrying answer-explanation text in data, which is null by default.
 */
package com.caldalix.sunseducation.http

class WrongtopicparsingResponse : BaseResponse() {
    var data: String ?= null   //答疑解析信息
}
