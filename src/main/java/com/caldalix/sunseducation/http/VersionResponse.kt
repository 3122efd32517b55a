/*
 * Version-check response, where data holds the Version and stays null by default.
 */
package com.caldalix.sunseducation.http

import com.caldalix.sunseducation.bean.Version

class VersionResponse : BaseResponse() {
    var data: Version? = null   //版本信息集合
}
