/*
 * Shows a title-less dialog styled by MyDialogStyle; onCreate inflates dialog_rule_view and fills
 * tv_rule with a fixed text explaining the answering rules and ink rewards.
 */
package com.caldalix.sunseducation.ui.schedule

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView

import com.caldalix.sunseducation.R

class ScheduleRuleDialog(context: Context) : Dialog(context, R.style.MyDialogStyle) {
    var ruleText: String =""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must come before setContentView; Android throws if a window feature
        // is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val inflater = LayoutInflater.from(context)
        val view: View = inflater.inflate(R.layout.dialog_rule_view, null)
        setContentView(view)
        var tv_rule=view.findViewById<TextView>(R.id.tv_rule)
        tv_rule.setText(" 学生在课讲解锁后，可参与主动或推送互动答题，主要有单/多选，完型填空，阅读理解，主观题，听力等五大题型，" +
                "并根据答题正确率给予一定的金墨水奖励，提升自己的学习等级。大家快来答题吧~")
    }
}
