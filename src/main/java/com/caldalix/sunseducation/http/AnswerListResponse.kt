/*
 * Extends BaseResponse with a nullable list of AnswerList entries in data.
 */
package com.caldalix.sunseducation.http

import com.caldalix.sunseducation.bean.AnswerList

class AnswerListResponse: BaseResponse(){
    var data: List<AnswerList>? = null
}
