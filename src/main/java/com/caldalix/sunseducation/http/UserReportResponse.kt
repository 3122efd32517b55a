/*
 * Report response whose data is a string that defaults to empty.
 */
package com.caldalix.sunseducation.http

class UserReportResponse : BaseResponse() {
    var data: String = ""
}
