/*
 * Holds the home page payload as six nullable lists. Any list the response leaves out stays null,
 * so readers must null-check each one before use.
 */
package com.caldalix.sunseducation.http

import com.caldalix.sunseducation.bean.LiveList
import com.caldalix.sunseducation.bean.Schedule
import com.caldalix.sunseducation.bean.ShiJuanList
import com.caldalix.sunseducation.bean.oneToOneList
import com.caldalix.sunseducation.bean.topVideoList

class IndexDataBean {
    var shijuanlist: List<ShiJuanList>? = null
    /**
     * Reuses the ShiJuanList element type of shijuanlist.
     */
    var baikelist: List<ShiJuanList>? = null
    var clist: List<Schedule>? = null
    var topVideoList:List<topVideoList>? = null
    var oneToOneList:List<oneToOneList>? = null
    var liveList:List<LiveList>? = null
}
