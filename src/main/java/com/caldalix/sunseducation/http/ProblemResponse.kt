/*
 * Response envelope that wraps one page of problems in a ProblemDataBean.
 */
package com.caldalix.sunseducation.http

class ProblemResponse : BaseResponse() {

    var data: ProblemDataBean? = null
}
