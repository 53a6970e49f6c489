/*
 * Sends four bodies through an OkHttp client: a JSON object, a JSON array, plain text and an empty
 * string. The client puts MyLogInterceptor first and a second interceptor that builds the 200
 * response itself. Whatever the logger does with each body, the caller must still read it
 * unchanged.
 */
package com.meltanix.pbase

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyLogInterceptorTest {

    @Test
    fun anAnswerThatIsNoJsonObjectIsLoggedAndStillReachesTheCaller() {
        listOf("{\"status\":200}", "[1,2]", "ok", "").forEach { text ->
            // the server's answer, after the log interceptor as the app's client has it
            val client = OkHttpClient.Builder().addInterceptor(MyLogInterceptor.getInstance()).addInterceptor { chain ->
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), text)).build()
            }.build()
            // No request reaches this address, because the inner interceptor answers the call
            // itself.
            val response = client.newCall(Request.Builder().url("http://127.0.0.1/").build()).execute()
            assertEquals(text, response.body()!!.string())
        }
    }
}
