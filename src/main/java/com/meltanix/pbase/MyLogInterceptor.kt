/*
 * Logs each HTTP call that passes through an OkHttp chain. It times the call, buffers the response
 * body, and writes one log entry through L.d with the method, status, URL, elapsed time, request
 * headers and body, and the formatted response body. The response is returned unchanged, because
 * the body is read from a clone of its buffer. Only one instance is handed out, through
 * getInstance in the companion. Bodies are formatted by bodyToJSON and bodyToString, which fall
 * back to raw text when parsing or writing fails.
 */
package com.meltanix.pbase

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.meltanix.pbase.base.help.L
import java.io.IOException
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MyLogInterceptor private constructor() : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        L.d(TAG, "before chain,request()")
        val request = chain.request()
        L.d(TAG, "RequestUrl: " + request.url().toString())

        try {

            //这个chain里面包含了request和response，所以你要什么都can get到
            val t1 = System.nanoTime()
            // chain.proceed runs the rest of the chain, so the time measured around this call
            // covers the network exchange.
            val response = chain.proceed(request)


            val t2 = System.nanoTime()
            // Converts nanoseconds to milliseconds as a Double, e.g. 2,500,000 ns becomes 2.5.
            val tCost = (t2 - t1) / 1e6

            // Methods other than GET, POST, PUT and DELETE are shown as an empty string.
            var method = "GET"
            if ("GET" == request.method()) {
                method = "GET"
            } else if ("POST" == request.method()) {
                method = "POST"
            } else if ("PUT" == request.method()) {
                method = "PUT"
            } else if ("DELETE" == request.method()) {
                method = "DELETE"
            } else {
                method = ""
            }

            var source1: BufferedSource? = null
            val body: ResponseBody? = response.body()
            if (body != null)
                source1 = body.source()

            val source2 = source1
            // Pulls the whole body into the source's buffer so it can be read here without being
            // consumed.
            source2?.request(java.lang.Long.MAX_VALUE) // Buffer the entire body.
            var buffer = source2?.buffer()
            val sb = StringBuffer()
            // With no response body, nothing is appended and the entry logged below is empty.
            if (buffer != null) {
                sb.append("\n--------------------")
                sb.append("  \n--------------------begin--------------------\n")
                sb.append(method)
                sb.append("\nnetwork code->")
                sb.append("" + response.code().toString())
                sb.append("\nurl->")
                sb.append("" + response.request().url().toString())

                sb.append("\ntime->")
                sb.append("" + tCost.toString())

                sb.append("\nrequest headers->\n")
                sb.append("" + response.request().headers().toString())

                sb.append("request body->")
                sb.append(bodyToString(response.request().body()))
                sb.append("\nresponse body->")
                // Reads from a clone so the original buffer still holds the bytes for whoever
                // consumes the response.
                val responseBody = buffer.clone().readString(UTF8)
                // Any body is logged: an array, plain text or an empty string as well as an object.
                sb.append(bodyToJSON(responseBody))

                sb.append("\n--------------------end--------------------\n\n")
            }
            L.d(TAG, sb.toString())
            return response
        } catch (e: Exception) {
            throw e
        }

    }


    /**
     * Text starting with { or [ comes back indented four spaces, e.g. [1,2] prints one element per
     * line. Any other text, or text that fails to parse, comes back as given, and null becomes an
     * empty result.
     */
    private fun bodyToJSON(string: String?): String? {
        var result: String?
        try {
            if (string == null) {
                result = ""
            } else {
                if (string.startsWith("{")) {
                    result = JSONObject(string).toString(4)
                } else if (string.startsWith("[")) {
                    result = JSONArray(string).toString(4)
                } else {
                    result = string
                }
            }
        } catch (e: JSONException) {
            result = string
            e.printStackTrace()
        }

        return result
    }

    companion object {
        private const val TAG = "MyLogInterceptor"

        @Volatile
        private var instance: MyLogInterceptor? = null

        private fun toPrettyFormat(json: String): String {
            val jsonParser = JsonParser()
            val jsonObject = jsonParser.parse(json).asJsonObject
            val gson = GsonBuilder()
                .setPrettyPrinting()
                .create()
            return gson.toJson(jsonObject)

        }

        /**
         * Copies the request body into a fresh Buffer and reads it as UTF-8. A null body shows as
         * [] and an IOException as "did not work".
         */
        private fun bodyToString(request: RequestBody?): String {
            try {
                if (request == null) return "[]"
                val copy = request
                val buffer = Buffer()
                copy.writeTo(buffer)
                return buffer.readUtf8()
            } catch (e: IOException) {
                return "did not work"
            }

        }

        /**
         * Double-checked locking on the volatile field creates the instance once, even when the
         * first calls come from several threads at once.
         */
        fun getInstance(): MyLogInterceptor {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = MyLogInterceptor()
                    }
                }
            }
            return instance!!
        }
        private val UTF8 = Charset.forName("UTF-8")
    }


}
