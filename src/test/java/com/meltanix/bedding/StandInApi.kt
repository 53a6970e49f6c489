package com.meltanix.bedding

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.meltanix.pbase.been.UserInfo
import com.meltanix.pbase.local.LocalDataManager
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/**
 * The stand-in API server (stubs/server/ApiServer.java) for the tests of the account jobs: started
 * once per test run on the port of -Dbedding.server (pom.xml), its console in
 * target/test-api-server.log, where the verification codes it sends show.
 */
object StandInApi {
    /**
     * Fails at once if -Dbedding.server is not set.
     */
    private val base = URI(System.getProperty("bedding.server")!!)
    private val log = File("target/test-api-server.log")

    fun start() {
        // A server already listening, from an earlier test in this run, is reused.
        if (answers()) return
        // Run as a single Java source file, its output appended to nothing else: the log is
        // replaced at each start.
        val server = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "stubs/server/ApiServer.java", "${base.port}")
            .redirectErrorStream(true).redirectOutput(log).start()
        // The server dies with the test JVM.
        Runtime.getRuntime().addShutdownHook(Thread { server.destroy() })
        val until = System.currentTimeMillis() + 60_000
        while (!answers()) {
            // Fails early, with the log attached, if the process exits before it listens.
            check(System.currentTimeMillis() < until && server.isAlive) { "the stand-in server did not start: ${log.readText()}" }
            Thread.sleep(200)
        }
    }

    private fun answers() = try {
        Socket(base.host, base.port).close()
        true
    } catch (e: IOException) {
        false
    }

    /** The last code the server sent to that phone for that operation (REGISTER, FORGET). */
    fun code(phone: String, operation: String): String {
        // Six digits. The phone and the operation go into the pattern as they are, so they must
        // hold no regex characters.
        val sms = Regex("\\[sms] to $phone \\($operation\\): verification code (\\d{6})")
        until { sms.containsMatchIn(log.readText()) }
        // The last match, since every code sent to that phone stays in the log.
        return sms.findAll(log.readText()).last().groupValues[1]
    }

    /** Posts a form as the app's WebService does; the reply. */
    fun post(path: String, vararg form: Pair<String, String>, token: String? = null): JSONObject {
        val c = URL("$base/$path").openConnection() as HttpURLConnection
        token?.let { c.setRequestProperty("token", it) }
        c.requestMethod = "POST"
        c.doOutput = true
        // Only the values are URL-encoded, so keys must be plain.
        c.outputStream.use { out -> out.write(form.joinToString("&") { (k, v) -> "$k=${URLEncoder.encode(v, "UTF-8")}" }.toByteArray()) }
        // A non-2xx reply makes inputStream throw an IOException.
        return JSONObject(c.inputStream.bufferedReader().readText())
    }

    /** A new account, registered with the code the server sends; its phone. */
    fun account(password: String): String {
        // "139" plus 8 digits from 10000000 to 99999998, giving an 11-digit phone chosen at
        // random.
        val phone = "139" + (10_000_000 + (Math.random() * 89_999_999).toLong())
        post("user/sendCode", "phone" to phone, "verificationCodeOperation" to "REGISTER")
        post("user/register", "phone" to phone, "verificationCode" to code(phone, "REGISTER"), "password" to password,
            "gender" to "MALE", "stature" to "170", "weight" to "60", "birthday" to "642211200000")
        return phone
    }

    /** The account as the login answers it, stored as the login screen stores it. */
    fun logIn(phone: String, password: String): UserInfo {
        // Throws a JSONException when the reply has no data, as on a failed login. Use logsIn to
        // check first.
        val user = Gson().fromJson(post("user/login", "phone" to phone, "password" to password).getJSONObject("data").toString(), UserInfo::class.java)
        LocalDataManager.setCurrentUserWithLogin(user)
        return user
    }

    /** Whether the server lets that phone and password in. */
    fun logsIn(phone: String, password: String) = post("user/login", "phone" to phone, "password" to password).getInt("status") == 200

    /** Runs the main looper, its clock in step, until the condition holds: the server's answers come through it. */
    fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Advances the looper's clock 20 ms, then sleeps 20 ms of real time so replies on
            // other threads can arrive. Times out after 20 seconds of wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /** Runs the main looper for that long. */
    fun pass(millis: Long) {
        val end = System.currentTimeMillis() + millis
        until { System.currentTimeMillis() >= end }
    }

    /** What the server has printed so far. */
    fun console() = log.readText()

    /** The text of the snackbar (the screens' toastShort) shown in that view's window, if any. */
    fun snackbar(v: View): String? =
        v.rootView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
}
