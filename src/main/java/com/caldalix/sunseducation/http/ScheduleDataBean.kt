/*
 * Page data whose list Gson fills with Schedule items, or leaves null.
 */
package com.caldalix.sunseducation.http

import com.caldalix.sunseducation.bean.Schedule

class ScheduleDataBean:PageDataBean() {
    var list:List<Schedule> ?= null
}
