package com.caldalix.sunseducation.app

import cn.jpush.android.api.JPushInterface
import com.caldalix.sunseducation.base.ConfigKeep
import com.caldalix.sunseducation.bean.JpushMsg
import com.caldalix.sunseducation.bean.SharedUser
import com.caldalix.sunseducation.bean.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.crud.DataSupport
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MyApplicationTest {

    @Test
    fun applicationStartsAndKeepsTheSignedInUser() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyApplication)
        assertSame(app, MyApplication.getInstance())
        // onCreate set up the preferences, the push registration and the local database
        ConfigKeep.setAllowPlay(false)
        assertFalse(ConfigKeep.isAllowPlay(true))
        assertTrue(JPushInterface.getRegistrationID(app).isNotEmpty())
        val msg = JpushMsg()
        msg.jpushExtras = "{\"type\":\"ques\"}"
        msg.currentTime = 42L
        assertTrue(msg.save())
        assertEquals(42L, DataSupport.order("currentTime desc").find(JpushMsg::class.java).single().currentTime)

        val user = User.getInstance()
        user.userid = "u1"
        user.studentID = "s1"
        SharedUser(app).writeUserInfo(user)
        user.userid = ""
        user.studentID = ""
        val again = SharedUser(app)
        assertTrue(again.isExistUserInfo)
        assertEquals("s1", again.readUserInfo()!!.studentID)
        assertEquals("u1", User.getInstance().userid)
    }
}
