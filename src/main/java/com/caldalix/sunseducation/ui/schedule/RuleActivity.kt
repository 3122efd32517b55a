/*
 * Shows a static rules screen from activity_rule; its only behavior is closing itself when
 * iv_close is tapped.
 */
package com.caldalix.sunseducation.ui.schedule

import android.view.View
import android.widget.ImageView

import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.BaseActivity

class RuleActivity : BaseActivity() {


    override fun init() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })

    }

    override fun getViewLayoutId(): Int {
        return R.layout.activity_rule
    }
}
