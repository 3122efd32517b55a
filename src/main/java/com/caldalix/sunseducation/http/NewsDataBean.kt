/*
 * Adds the news list to the page and pagecount fields inherited from PageDataBean.
 */
package com.caldalix.sunseducation.http

import com.caldalix.sunseducation.bean.NewS

class NewsDataBean : PageDataBean() {
    var list: List<NewS>? = null
}
