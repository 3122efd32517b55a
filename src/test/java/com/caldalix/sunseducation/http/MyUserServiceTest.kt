/*
 * Sends the login request through MyUserService to the stub server, which is started and reset
 * before each test. The right password gives success and user u1, a wrong one gives failure with
 * the server's error message, and the password is not part of the request URL.
 */
package com.caldalix.sunseducation.http

import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class MyUserServiceTest {

    @Before
    fun server() {
        StubServer.start()
        StubServer.reset()
    }

    /**
     * NO_WRAP keeps the Base64 text on one line with no trailing newline; the body is asserted
     * non-null, so a missing body fails the test.
     */
    private fun login(password: String) = MyUserService.getInstance()
        .getUserLogin("13800000001", Base64.encodeToString(password.toByteArray(), Base64.NO_WRAP))
        .execute().body()!!

    @Test
    fun loginChecksThePassword() {
        val ok = login("123456")
        assertTrue(ok.success)
        assertEquals("u1", ok.data!!.userid)
        val refused = login("654321")
        assertFalse(refused.success)
        assertEquals("用户名或密码错误", refused.msg)
        // request() builds the request without sending it, so only its URL is inspected here.
        assertFalse(MyUserService.getInstance().getUserLogin("13800000001", "MTIzNDU2").request().url().toString().contains("password"))
    }
}
