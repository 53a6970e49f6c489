/*
 * Each test opens a band or pressure-pad screen through MainScreen with the same extras the online
 * page passes. It then waits with StandInApi.until for the screen to show what the server holds,
 * acts on the views, and checks the views, the next started activity, the latest dialog, or data
 * read back through StandInApi.post. device() has to run first: it creates the device for the
 * logged-in account and reports it with BleStandIn. Its pair (server id, deviceId) feeds band(),
 * claim() and the pad screen.
 */
package com.meltanix.bedding.beddings.wifi.band

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.MainScreen
import com.meltanix.bedding.R
import com.meltanix.bedding.StandInApi
import com.meltanix.bedding.beddings.wifi.BandSuggestActivity
import com.meltanix.pbase.local.LocalDataManager
import devices.BleStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.Socket
import java.net.URL
import java.net.URLEncoder

/**
 * A band 2.0 (and a pressure pad) on the account, online, opened as the online page opens it: the
 * report, the live values, the settings, the followers, the QR code and claiming a side.
 */
@RunWith(RobolectricTestRunner::class)
class BandScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Rebuilt in setUp for every test and closed in tearDown, so no screens carry over from one
     * test to the next.
     */
    private lateinit var screen: MainScreen
    /**
     * Read fresh on each access. The `!!` throws a NullPointerException while no login user is
     * stored, and this getter is only read from test bodies and helpers, which run after setUp.
     */
    private val token get() = LocalDataManager.getCurrentLoginUserInfo()!!.token

    @Before
    fun setUp() {
        screen = MainScreen()
    }

    @After
    fun tearDown() = screen.close()

    /** A device of that series set up for this account (a band on its left side), online: its id on the server and its deviceId. */
    private fun device(series: String = "SUKE_SLEEP"): Pair<String, String> {
        // Math.random() is in [0, 1), so the suffix runs from 100000 to 999998 and always has six
        // digits. For example, 0.5 gives 100000 + 449999 = 549999, so the deviceId is
        // "c0ffee549999".
        val deviceId = "c0ffee" + (100000 + (Math.random() * 899999).toInt())
        // Only the SUKE_SLEEP series gets leftRight "0", which puts this account on the left side.
        // Any other series, such as the pad, is created with no side at all.
        StandInApi.post("mpeEquipment/createDevice", "deviceCiphertextId" to deviceId, "series" to series,
            *(if (series == "SUKE_SLEEP") arrayOf("leftRight" to "0") else arrayOf()), token = token)
        BleStandIn.report(deviceId)
        // The new device is taken as entry 0 of mattressList. The pair keeps the server id first
        // and the deviceId second.
        val list = StandInApi.post("mpeEquipment/list", token = token).getJSONObject("data").getJSONArray("mattressList")
        return list.getJSONObject(0).getString("id") to deviceId
    }

    /** The band's screen, as the online page opens it. */
    private fun band(device: Pair<String, String>): BandV1Activity =
        screen.open(Intent(app, BandV1Activity::class.java).putExtra("deviceCiphertextId", device.second).putExtra("id", device.first)) as BandV1Activity

    /** The screen the app started last. */
    private fun next(): Activity {
        // Running the main looper's pending tasks first lets a click's startActivity take effect.
        // Robolectric's nextStartedActivity then removes that intent from the queue, so each
        // intent is opened only once.
        shadowOf(Looper.getMainLooper()).idle()
        return screen.open(shadowOf(app).nextStartedActivity)
    }

    /**
     * Depth-first walk that collects WebViews in child order. A view that is neither a WebView nor
     * a ViewGroup adds nothing.
     */
    private fun webViews(v: View): List<WebView> = if (v is WebView) listOf(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { webViews(g.getChildAt(it)) } }.orEmpty()

    /** The page at that address, asked for on a connection of its own. */
    private fun page(url: String): String = URL(url).let { u ->
        Socket(u.host, u.port).use {
            // Connection: close makes the server end the stream after its reply, which is what
            // lets readBytes return. u.file is the path together with any query.
            it.getOutputStream().write("GET ${u.file} HTTP/1.1\r\nHost: ${u.host}\r\nConnection: close\r\n\r\n".toByteArray())
            // The result is the raw response, status line and headers included. It is decoded as
            // UTF-8 so the Chinese text in the assertions can match.
            String(it.getInputStream().readBytes(), Charsets.UTF_8)
        }
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun theReportShowsTheLastNightSlept() {
        val (id, deviceId) = device()
        val report = band(id to deviceId).findViewById<ViewGroup>(R.id.webContainer)
        // Waits until exactly one WebView is loaded at /report/day/<server id>/ followed by a date
        // of the form dddd-dd-dd.
        StandInApi.until { webViews(report).singleOrNull()?.url?.matches(Regex(".*/report/day/$id/\\d{4}-\\d\\d-\\d\\d")) == true }
        val url = webViews(report).single().url!!
        val page = page(url)
        // takeLast(10) takes the date segment matched above, which is exactly ten characters.
        // Passing the page as the assertion message prints the whole response if the check fails.
        assertTrue(page, page.contains(Regex("<section id=\"$id\" hidden><h1>SUKE_SLEEP</h1><p>左侧 ${url.takeLast(10)}: 心率 \\d+")))
    }

    @Test
    fun theMonitorShowsTheLiveValuesOfTheSideSleptOnAndTheTips() {
        val band = band(device())
        // The heart rate must be all digits and the tip must be non-empty before the fixed labels
        // below are read.
        StandInApi.until { text(band, R.id.tv_heart_rate).matches(Regex("\\d+")) && text(band, R.id.tv_suggest).isNotEmpty() }
        assertEquals(listOf("左侧（我）", "在线", "在床"), listOf(R.id.tv_left_bed, R.id.tv_state, R.id.tv_bed_state).map { text(band, it) })
        band.findViewById<View>(R.id.tv_suggest).performClick()
        // next() opens whatever the tip's click started. The checks below confirm it is
        // BandSuggestActivity and that its title repeats the tip.
        val tips = next()
        assertEquals(BandSuggestActivity::class.java, tips.javaClass)
        assertEquals(text(band, R.id.tv_suggest), text(tips, R.id.titleTv))
    }

    @Test
    fun theFirmwareIsUpdatedToTheNewVersion() {
        val band = band(device())
        StandInApi.until { band.findViewById<View>(R.id.tip).visibility == View.VISIBLE }
        band.findViewById<View>(R.id.ll_version).performClick()
        assertTrue(band.dialog != null)
        StandInApi.until { band.dialog == null && band.findViewById<View>(R.id.versionTv).visibility == View.VISIBLE }
        assertEquals("v1.1", text(band, R.id.versionTv))
    }

    @Test
    fun theShareSettingPickedIsStored() {
        val band = band(device())
        // The starting value is the label for LEFT_RIGHT. After the pick, the label is compared
        // with "仅右侧" and the server is asked for RIGHT, so ll_two stands for RIGHT.
        StandInApi.until { text(band, R.id.tv_share_setting) == "左右两侧" }
        band.findViewById<View>(R.id.ll_share_setting).performClick()
        StandInApi.pass(100)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_two).performClick()
        StandInApi.until { text(band, R.id.tv_share_setting) == "仅右侧" }
        assertEquals("RIGHT", StandInApi.post("mpeEquipment/getLimitedObserverData", "equipmentId" to band.id, token = token).getString("data"))
    }

    @Test
    fun eachStoredShareSettingShowsAndIsTickedInTheDialog() {
        val d = device()
        // The triples pair each stored value with its label and the tick that should show. LEFT
        // goes with iv_one, RIGHT with iv_two and LEFT_RIGHT with iv_three.
        for ((value, label, tick) in listOf(Triple("LEFT", "仅左侧", R.id.iv_one), Triple("RIGHT", "仅右侧", R.id.iv_two), Triple("LEFT_RIGHT", "左右两侧", R.id.iv_three))) {
            StandInApi.post("mpeEquipment/limitedObserverData", "equipmentId" to d.first, "limitedObserver" to value, token = token)
            // A fresh screen is opened after each write. Inside the loop this local `screen` hides
            // the MainScreen property, but band() still uses the property.
            val screen = band(d)
            StandInApi.until { text(screen, R.id.tv_share_setting) == label }
            screen.findViewById<View>(R.id.ll_share_setting).performClick()
            StandInApi.pass(100)
            // The stored value is the assertion message, so a failure names the setting that was
            // ticked wrongly.
            assertEquals(value, View.VISIBLE, ShadowDialog.getLatestDialog().findViewById<View>(tick).visibility)
            // Dismissing the dialog means the next pass's getLatestDialog returns the dialog that
            // pass opens.
            ShadowDialog.getLatestDialog().dismiss()
        }
    }

    @Test
    fun aFollowerIsRemoved() {
        val d = device()
        // Followers are added with the deviceId, not the server id, and without a token.
        listOf("小明", "Lily").forEach { StandInApi.post("wx/follow", "deviceId" to d.second, "nickname" to it) }
        band(d).findViewById<View>(R.id.ll_bind_friend).performClick()
        val friends = next().findViewById<RecyclerView>(R.id.recycleView)
        // Re-reads the rows on every call, so each until below sees the list as it is at that
        // moment.
        val names = { (0 until friends.childCount).map { friends.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() } }
        StandInApi.until { names() == listOf("小明", "Lily") }
        // Deleting row 0 ("小明") should leave only "Lily" once the confirm dialog is accepted.
        friends.getChildAt(0).findViewById<View>(R.id.pe_delete).performClick()
        StandInApi.pass(100)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        StandInApi.until { names() == listOf("Lily") }
    }

    @Test
    fun theQrCodeIsSharedToTheShareSheet() {
        val d = device()
        band(d).findViewById<View>(R.id.ll_qr_code).performClick()
        val share = next()
        StandInApi.until { share.findViewById<ImageView>(R.id.codeImg).drawable != null }
        share.findViewById<View>(R.id.share).performClick()
        // The share goes out as a chooser intent, and the real share intent travels inside it as
        // EXTRA_INTENT.
        val sheet = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The path is URL-encoded, so with a server id of 42 the text must end in
        // "%2Ffiles%2Fqr-42.png".
        assertTrue(sheet.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(URLEncoder.encode("/files/qr-${d.first}.png", "UTF-8")))
    }

    @Test
    fun anEmptySideIsClaimedWithANewAccount() {
        val band = band(device())
        // Waiting for live values makes sure the side views are filled in before tv_right_bed is
        // tapped.
        StandInApi.until { text(band, R.id.tv_heart_rate).matches(Regex("\\d+")) }
        band.findViewById<View>(R.id.tv_right_bed).performClick()
        band.findViewById<View>(R.id.tv_bind).performClick()
        StandInApi.pass(100)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sure).performClick()
        val register = next()
        // The suffix runs from 10000000 to 99999998, which always makes an 11-digit number. A
        // random value of 0 gives "13710000000".
        val phone = "137" + (10_000_000 + (Math.random() * 89_999_999).toLong())
        register.findViewById<EditText>(R.id.phoneEdt).setText(phone)
        register.findViewById<View>(R.id.code).performClick()
        // The code is asked from StandInApi for this phone and the purpose "BIND", after the code
        // button has requested it.
        register.findViewById<EditText>(R.id.codeEdt).setText(StandInApi.code(phone, "BIND"))
        register.findViewById<EditText>(R.id.pwdEdt).setText("secret3")
        register.findViewById<View>(R.id.register).performClick()
        StandInApi.until { register.isFinishing }
        StandInApi.until { band.findViewById<View>(R.id.rl_bind).visibility == View.GONE } // the right side's values come
        assertTrue(StandInApi.logsIn(phone, "secret3"))
    }

    /** The login screen for that side of the band, as the register screen opens it; its answer to that phone and password. */
    private fun claim(id: String, side: Int, phone: String, password: String): String? {
        // The key "deviceId" carries the server id here. A side of 0 is the left and 1 is the
        // right; device() has already taken side 0.
        val login = screen.open(Intent(app, BandLoginActivity::class.java).putExtra("deviceId", id).putExtra("leftOrRight", side))
        login.findViewById<EditText>(R.id.phoneEdt).setText(phone)
        login.findViewById<EditText>(R.id.pwdEdt).setText(password)
        login.findViewById<View>(R.id.login).performClick()
        // Each call opens its own login screen, so a snackbar left by an earlier claim cannot
        // answer this one.
        StandInApi.until { StandInApi.snackbar(login.window.decorView) != null }
        return StandInApi.snackbar(login.window.decorView)
    }

    @Test
    fun aWrongPasswordClaimsNoSide() {
        // Destructuring keeps only the server id.
        val (id) = device()
        val other = StandInApi.account("secret2")
        assertEquals("手机号或密码错误", claim(id, 1, other, "secret9"))
        // The same side is claimed again with the right password and succeeds, so the failed
        // attempt did not take it.
        assertEquals("绑定成功！", claim(id, 1, other, "secret2"))
    }

    @Test
    fun aSideTakenCannotBeClaimed() {
        val (id) = device()
        // Side 0 is already held by the account that device() created the band for.
        assertEquals("该侧已被占用", claim(id, 0, StandInApi.account("secret2"), "secret2"))
    }

    @Test
    fun thePadShowsItsHeatMap() {
        val (id, deviceId) = device("HUMAN_BODY_SENSOR")
        val pad = screen.open(Intent(app, BandHumanBodySensorActivity::class.java).putExtra("deviceCiphertextId", deviceId).putExtra("id", id))
        // The WebView is read straight after the screen opens, with no wait. single() throws
        // unless the pad screen holds exactly one WebView.
        val page = page(webViews(pad.window.decorView).single().url)
        assertTrue(page, page.contains("<h1>HUMAN_BODY_SENSOR</h1><table><tr>"))
    }
}
