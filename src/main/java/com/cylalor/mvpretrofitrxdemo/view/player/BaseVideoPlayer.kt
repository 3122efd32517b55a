/*
 * Extends the GSY standard player so that playback first checks the network. With no network it
 * shows a toast. On mobile data it asks for confirmation when ConfigKeep allows playback, and
 * otherwise shows a toast. On Wi-Fi it starts at once. prepareVideo goes through showWifiDialog,
 * and only its startPrepare calls begin loading; onPrepared then adds the texture view. The player
 * uses its own base_video_player layout, which holds the iv_mp3_playing icon.
 */
package com.cylalor.mvpretrofitrxdemo.view.player

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.caldalix.sunseducation.R
import com.caldalix.sunseducation.base.ConfigKeep
import com.shuyu.gsyvideoplayer.utils.NetworkUtils
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class BaseVideoPlayer : StandardGSYVideoPlayer {
    // 播放音频时显示的图标
    private val mp3Icon: ImageView? = findViewById(R.id.iv_mp3_playing)

    constructor(context: Context) : super(context) {
        this.mContext = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.mContext = context
    }


    /**
     * INVISIBLE rather than GONE keeps the icon's space in the layout while it is hidden.
     */
    fun showMp3PlayerIcon(show: Boolean) {
        mp3Icon!!.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    override fun prepareVideo() {
        // Exceptions from the network check or the dialog are printed and swallowed, leaving the
        // video unprepared instead of crashing.
        try {
            showWifiDialog()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }




    override fun onPrepared() {
        super.onPrepared()
        addTextureView()
    }


    override fun showWifiDialog() {
        if (!NetworkUtils.isAvailable(mContext)) {
            val msg = resources.getString(com.caldalix.sunseducation.R.string.no_net)
            showToast(msg)
            return
        }
        if (!NetworkUtils.isWifiConnected(mContext)) {
            // The argument true is passed unchanged. A false result blocks playback on mobile data
            // with a toast pointing to the settings page.
            if (ConfigKeep.isAllowPlay(true)) {
                // Built on activityContext because a dialog needs an activity window. Confirming
                // dismisses it and starts preparation; cancelling only dismisses it.
                val builder = AlertDialog.Builder(activityContext)
                builder.setMessage(resources.getString(com.caldalix.sunseducation.R.string.tips_not_wifi))
                builder.setPositiveButton(resources.getString(com.caldalix.sunseducation.R.string.tips_not_wifi_confirm),
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            startPrepare()
                        })
                builder.setNegativeButton(resources.getString(com.caldalix.sunseducation.R.string.tips_not_wifi_cancel),
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                        })
                val alertDialog = builder.create()
                alertDialog.show()
            } else {
                showToast("请前往设置页面，设置移动网络时播放音频视频限制")
            }
            // Both mobile-data branches return here, so the startPrepare below runs only on Wi-Fi.
            return
        }
        startPrepare()
    }

    fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    override fun isEnabled(): Boolean {
        return super.isEnabled()
    }

    override fun getLayoutId(): Int {
        return com.caldalix.sunseducation.R.layout.base_video_player
    }
}
