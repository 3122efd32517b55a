/*
 * BaseResponse whose data Gson maps into oneSubjectBean, null when absent.
 */
package com.caldalix.sunseducation.http

class SubjcetOneResponse : BaseResponse() {
    var data: oneSubjectBean? = null
}
