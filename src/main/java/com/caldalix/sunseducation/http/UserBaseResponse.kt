/*
 * Response for user calls, where data holds the User and stays null by default.
 */
package com.caldalix.sunseducation.http

import com.caldalix.sunseducation.bean.User

class UserBaseResponse : BaseResponse() {
    var data: User? = null   //用户信息集合
}
