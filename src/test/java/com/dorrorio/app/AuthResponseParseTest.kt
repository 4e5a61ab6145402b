/*
 * Parses a sample login answer with the AuthResponse adapter and checks that snake_case keys land
 * on the matching properties. Keys the type does not declare, such as extra inside user_info and
 * other at the top level, must be skipped rather than fail the parse.
 */
package com.dorrorio.app

import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Xtream login answer as the login job reads it: Moshi picks the app's own generated adapters. */
@RunWith(RobolectricTestRunner::class)
class AuthResponseParseTest {
    private val adapter = Moshi.Builder().build().adapter(AuthResponse::class.java)

    @Test
    fun loginAnswerIsParsedWithUnknownKeysSkipped() {
        val body = """{"user_info":{"username":"alice","status":"Active","auth":1,"exp_date":"1999999999",
            "allowed_output_formats":["m3u8","ts"],"extra":{"x":1}},
            "server_info":{"url":"localhost","port":"8080","server_protocol":"http"},"other":[1,2]}"""
        // fromJson returns null only for a JSON null, so the !! asserts that the body parsed to an
        // object.
        val parsed = adapter.fromJson(body)!!
        assertEquals("alice", parsed.userInfo?.username)
        assertEquals("Active", parsed.userInfo?.status)
        assertEquals(listOf("m3u8", "ts"), parsed.userInfo?.allowedOutputFormats)
        assertEquals("8080", parsed.serverInfo?.port)
    }
}
