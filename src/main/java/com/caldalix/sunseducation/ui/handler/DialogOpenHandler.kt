/*
 * Builds and shows the app's dialogs. Each open function creates a dialog, sets the fields that
 * dialog reads, then passes it to one of the show helpers. Every helper centers the window or
 * applies the given gravity, turns on cancel-on-outside-touch and calls show. base with a gravity
 * and baseBig then clear the decor padding and resize the window after show, while baseSize sets
 * its size from screen proportions before show.
 */
package com.caldalix.sunseducation.ui.handler

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.WindowManager

import com.caldalix.sunseducation.ui.schedule.OtherLoginDialog
import com.caldalix.sunseducation.ui.schedule.PhotoViewDialog
import com.caldalix.sunseducation.ui.schedule.PushNoticeDialog
import com.caldalix.sunseducation.ui.schedule.ScheduleRuleDialog

object DialogOpenHandler {
    fun openPhotoViewDialog(context: Context, picUrl: String) {
        val mDialog = PhotoViewDialog(context)
        mDialog.picUrl = picUrl
        // baseBig makes the photo window fill the parent in both width and height.
        baseBig(mDialog)
    }

    fun openPhotoViewDialog(context: Context, bitmap: Bitmap) {
        val mDialog = PhotoViewDialog(context)
        mDialog.bitmap = bitmap
        baseBig(mDialog)
    }

    fun openOtherLoginDialog(context: Context) {
        val dialog = OtherLoginDialog(context)
        if (!dialog.isShowing) base(dialog)

    }

    fun openScheduleRuleDialog(context: Context, ruleText: String) {
        ScheduleRuleDialog(context).apply {
            this.ruleText = ruleText
            base(this)
        }
    }

    fun openPushNoticeDialog(context: Context, tiIds: String, courseId: String, cid: String, itemCode: String, planId: String, type: Int, notificationID: Int) {
        PushNoticeDialog(context).apply {
            this.tiIds = tiIds
            this.courseId = courseId
            this.cid = cid
            this.itemCode = itemCode
            this.planId = planId
            this.type = type
            this.notificationID = notificationID
            base(this)
            // This runs after base has turned outside-touch cancelling on, so it overrides that,
            // and taps outside the notice leave it open.
            setCanceledOnTouchOutside(false)
        }
    }


    /**
     * 弹窗 dialog 封装
     * @param dialog Dialog
     * @param gravity Int 位置
     */
    fun base(dialog: Dialog, gravity: Int) {
        // A dialog without a window cannot be positioned, so this fails at once instead of showing
        // a dialog with no layout applied.
        val window = dialog.window
                ?: throw NullPointerException() /* = java.lang.NullPointerException */
        window.setGravity(gravity)
        dialog.setCanceledOnTouchOutside(true) // 外部点击取消
        dialog.show()

        // Padding and size are set after show, and assigning window.attributes back pushes the new
        // width and height to the live window.
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        // The window spans the full width while its height follows the content, placed at the
        // requested gravity.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp
    }

    /**
     * 全屏弹窗 dialog 封装
     * @param dialog Dialog
     */
    fun baseBig(dialog: Dialog) {
        val window = dialog.window
                ?: throw NullPointerException() /* = java.lang.NullPointerException */
        window.setGravity(Gravity.CENTER)
        dialog.setCanceledOnTouchOutside(true) // 外部点击取消
        dialog.show()

        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
    }

    /**
     * 居中弹窗 dialog 封装
     * @param dialog Dialog
     */
    fun base(dialog: Dialog) {
        val window = dialog.window
                ?: throw NullPointerException() /* = java.lang.NullPointerException */
        window.setGravity(Gravity.CENTER)
        dialog.setCanceledOnTouchOutside(true) // 外部点击取消
        dialog.show()
    }

    /**
     * 居中弹窗 dialog 封装，按屏幕比例设置大小
     * @param dialog Dialog
     */
    fun baseSize(dialog: Dialog) {
        val window = dialog.window
        val wm = window!!.windowManager
        val display = wm.defaultDisplay // 为获取屏幕宽、高
        val lp = window.attributes

        // For a 1080x1920 display, the height becomes 1536 and the width 648, and toInt drops any
        // fraction.
        lp.height = (display.height * 0.8).toInt() // 高度设置为屏幕的0.8
        lp.width = (display.width * 0.6).toInt() // 宽度设置为屏幕的0.6.
        window.attributes = lp

        window
                ?: throw NullPointerException() /* = java.lang.NullPointerException */
        window.setGravity(Gravity.CENTER)
        dialog.setCanceledOnTouchOutside(true) // 外部点击取消
        dialog.show()
    }
}
