/*
 * Holder whose onlist field keeps SchduleOnebean items and stays null by default.
 */
package com.caldalix.sunseducation.http

import com.caldalix.sunseducation.bean.SchduleOnebean

class oneSubjectBean {
    var onlist: List<SchduleOnebean>? = null
}
