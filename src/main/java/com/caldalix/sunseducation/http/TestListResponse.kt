/*
 * BaseResponse carrying a list of TestList in data, null when absent.
 */
package com.caldalix.sunseducation.http

import com.caldalix.sunseducation.bean.TestList

class TestListResponse : BaseResponse() {
    var data: List<TestList> ?= null
}
