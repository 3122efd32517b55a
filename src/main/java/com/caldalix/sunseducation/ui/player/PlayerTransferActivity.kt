/*
 * Routes view links to the video screen once a user is logged in. Without a stored user id it
 * opens the login screen and finishes. For ACTION_VIEW, a URI with the http scheme and the
 * expected host is made into a URL string and passed to OpenHandler, and this activity finishes.
 * Any other URI shows a toast.
 */
package com.caldalix.sunseducation.ui.player

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.Toast

import com.caldalix.sunseducation.bean.User
import com.caldalix.sunseducation.ui.handler.OpenHandler
import com.caldalix.sunseducation.ui.user.UserLoginActivity

class PlayerTransferActivity : AppCompatActivity() {

    val videoBaseUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (TextUtils.isEmpty(User.getInstance().userid)) {
            startActivity(Intent(this, UserLoginActivity().javaClass))
            finish()
        } else {
            val infoAction = intent.action

            // With any other action nothing happens and this activity stays open.
            if (infoAction.equals(Intent.ACTION_VIEW)) {

                val infoUri = intent.data

                if (infoUri != null
                        && "http".equals(infoUri.scheme, ignoreCase = true)
                        && "qrcode.example".equals(infoUri.host, ignoreCase = true)) {
                    val videoUrl = videoBaseUrl + infoUri

                    OpenHandler.startLandVideoDetailActivity(this, videoUrl)

                    finish()
                } else {
                    Toast.makeText(this, "请扫描教材中的二维码", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
