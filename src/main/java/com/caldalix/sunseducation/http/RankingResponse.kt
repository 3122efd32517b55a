/*
 * Response envelope whose data field holds a single Ranking, or null.
 */
package com.caldalix.sunseducation.http

import com.caldalix.sunseducation.bean.Ranking

class RankingResponse : BaseResponse() {

    var data: Ranking? = null
}
