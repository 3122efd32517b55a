/*
 * BaseResponse whose data holds a ScheduleDataBean page, null when absent.
 */
package com.caldalix.sunseducation.http

class ScheduleResponse : BaseResponse() {
    var data: ScheduleDataBean? = null
}
