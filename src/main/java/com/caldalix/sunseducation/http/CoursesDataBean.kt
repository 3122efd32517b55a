/*
 * Extends PageDataBean with a nullable list of Cource entries.
 */
package com.caldalix.sunseducation.http

import com.caldalix.sunseducation.bean.Cource

class CoursesDataBean : PageDataBean() {
    var list: List<Cource>? = null
}
