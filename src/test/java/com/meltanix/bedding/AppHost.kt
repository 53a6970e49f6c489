package com.meltanix.bedding

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.app.Service
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.provider.MediaStore
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.util.SparseIntArray
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.contrarywind.view.WheelView
import com.iflytek.cloud.StandInEar
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import devices.Radio
import devices.StandInEspTouch
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.Robolectric
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowSoundPool
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.InetAddress
import java.net.URL
import java.time.Duration
import javax.sound.sampled.AudioSystem

/**
 * The app's host here: not a test (surefire's names don't match it), the README's start command
 * runs it. It starts the launcher activity, then reads commands from standard input and prints
 * the screen in front after each: tap ID [N], long ID [N], hold ID SECONDS, pull ID [N], scroll ID N, type ID TEXT,
 * slide ID VALUE (a seek bar), back, wait SECONDS, shot FILE, pick FILE (a picture from the camera or the gallery, when the app asks),
 * drop DEVICE (a stand-in device's link breaks), wifi SSID (the phone joins that network), mic [FILE]
 * (the microphone hears a WAV file over and over, or silence), launch (the launcher icon, once the
 * app has closed), say TEXT (the user says the words to the phone: the speech engine's stand-in
 * takes them as text).
 */
/** The phone's Wi-Fi: on, and joined to the home network "home" (its router's BSSID), or to another network (a hub's hotspot), the phone at 127.0.0.1. */
fun joinWifi(app: Context, ssid: String = "home") {
    val wifi = app.getSystemService(WifiManager::class.java)
    @Suppress("DEPRECATION")
    wifi.isWifiEnabled = true
    val info = ShadowWifiInfo.newInstance()
    shadowOf(info).apply {
        setSSID(ssid)
        // The home network gets the same BSSID as its NETWORKS entry; any other SSID gets a
        // different one.
        setBSSID(if (ssid == "home") "02:00:00:00:00:01" else "02:00:00:00:00:02")
        setNetworkId(1)
        setFrequency(2437)
        setInetAddress(InetAddress.getByName("127.0.0.1"))
        // COMPLETED makes the connection read as fully joined, not still associating.
        setSupplicantState(SupplicantState.COMPLETED)
    }
    shadowOf(wifi).setConnectionInfo(info)
}

/** The Wi-Fi networks in the phone's reach, by SSID: their router's BSSID (home, and the smart-adapt mattress's own hotspot). */
val NETWORKS = linkedMapOf("home" to "02:00:00:00:00:01", "mirivia-0006" to "02:00:00:00:00:06")

/** The networks in reach, as the phone's Wi-Fi scan lists them. */
fun scanWifi(app: Context) {
    // Each network is listed at -50 dBm on 2437 MHz (2.4 GHz channel 6).
    shadowOf(app.getSystemService(WifiManager::class.java)).setScanResults(NETWORKS.map { (ssid, bssid) ->
        ShadowScanResult.newInstance(ssid, bssid, "[WPA2-PSK-CCMP][ESS]", -50, 2437) })
}

/** The phone joins that network of NETWORKS (at 127.0.0.1), and the system tells the app its network changed. */
fun joinNetwork(app: Context, ssid: String) {
    // joinWifi switches Wi-Fi on and fills the whole connection info first; only the SSID and
    // BSSID are then replaced.
    joinWifi(app)
    val wifi = app.getSystemService(WifiManager::class.java)
    val info = wifi.connectionInfo
    shadowOf(info).apply { setSSID(ssid); setBSSID(NETWORKS.getValue(ssid)) }
    shadowOf(wifi).setConnectionInfo(info)
    // The active network is set before the broadcast, so a receiver that asks ConnectivityManager
    // sees Wi-Fi connected.
    shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    @Suppress("DEPRECATION")
    app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
}

/** The network the app made the phone join (WifiManager.reconnect, which Robolectric carries out with the SSID alone), joined in full: a hub's hotspot, or home again with its router; its SSID when that happened. */
fun followWifi(app: Context): String? {
    val info = app.getSystemService(WifiManager::class.java).connectionInfo
    // A BSSID means the network was already joined in full; reconnect leaves it null. Returning
    // null here keeps the same network from being joined and reported twice.
    if (info.bssid != null) return null
    // WifiInfo gives the SSID in quotes.
    joinWifi(app, info.ssid.trim('"'))
    return info.ssid.trim('"')
}

/**
 * The phone's screen draws a frame when its time has come, as the clock passes. Robolectric's default draws the next
 * frame at once and moves the clock on, so a page that animates without end (the music tool) ran the clock, and the
 * tracks that play meanwhile, ahead without end.
 */
fun drawFramesAsTimePasses() = ShadowChoreographer.setPaused(true)

/** The app's content providers, made as Android makes them when the app starts (Robolectric doesn't). */
fun installProviders(app: Context) {
    // FileProvider keeps the folders it resolved for the life of the process; each test's app has its own
    ReflectionHelpers.getStaticField<MutableMap<*, *>>(FileProvider::class.java, "sCache").clear()
    // providers is null when the manifest declares none.
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    companion object {
        /** The runtime permissions the app asks for itself. */
        val ASKED = setOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The activities the host opened, oldest first; the last is in front.
     */
    private val stack = ArrayList<ActivityController<out Activity>>()
    /**
     * One controller per service class name, kept until the service stops itself.
     */
    private val services = HashMap<String, ServiceController<out Service>>()
    private var lastToast: CharSequence? = null
    /** Who started each open activity, and with what: its result goes back there. */
    private val callers = HashMap<Activity, Pair<Activity, Intent>>()
    /** A picture asked of another app (camera, gallery): `pick FILE` answers it. */
    private var outside: Pair<Activity, Intent>? = null
    private lateinit var radio: Radio
    /** The permission requests answered. */
    private val answered = HashSet<Any>()
    /** The downloads asked of DownloadManager so far, which the host has carried out. */
    private val downloads = HashSet<Long>()
    /** The phone's media players the app made, each with the file it played and whether it was playing when last heard. */
    private val players = HashMap<MediaPlayer, Pair<String?, Boolean>>()

    @Test
    fun run() {
        // the phone has a camera app, its storage, and the stand-in devices in reach (bedding.devices);
        // the permissions the app asks for itself wait for its question (answered yes), the others
        // (Bluetooth's of Android 12+, which this code never asks for) are granted as on install
        drawFramesAsTimePasses()
        // Providers exist before the launcher starts, so FileProvider URIs resolve on the first
        // screen.
        installProviders(app)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Every requested permission outside ASKED is granted now; those in ASKED are granted only
        // when the app asks, by answer().
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions!!.filter { it !in ASKED }.toTypedArray())
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        // The length is fixed when a data source is set, so a track's completion comes when its
        // real duration has passed.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(length(it), 0) } // the phone's player plays each music file for as long as it lasts
        // Every player is tracked from creation, not playing and with no file, so hear() sees its
        // first start.
        ShadowMediaPlayer.setCreateListener { player, _ -> players[player] = null to false }
        joinWifi(app)
        scanWifi(app)
        println("(Wi-Fi in reach: ${NETWORKS.keys.joinToString()})")
        radio = Radio.named(app) { println(it) }
        radio.devices.forEach { println("(in reach: ${it.name} ${it.address})") }
        StandInEspTouch.named { println(it) }.forEach { println("(waiting for ESP-Touch: ${it.name} ${it.mac})") }
        // Something has to resolve the capture intent, or an app that looks for a camera before
        // asking finds none.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.camera"; name = "Camera" } })
        open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        settle()
        show()
        // Reads until standard input ends.
        for (line in System.`in`.bufferedReader().lineSequence()) {
            if (line.isBlank()) continue
            println("> $line")
            try {
                // Anything that arrived while waiting for input runs before the command acts on
                // the screen.
                settle() // what the servers pushed while the user typed lands first, as on a phone
                // At most three parts, so the text of "type ID TEXT" keeps its spaces.
                command(line.trim().split(Regex("\\s+"), 3))
                pass(0.5) // lets an answer from the servers land
            } catch (e: Exception) {
                println("! $e")
            }
            // show() reads the front activity, which no longer exists once the stack is empty.
            if (stack.isEmpty()) {
                println("(the app has closed; launch starts it again)")
                continue
            }
            show()
        }
    }

    private fun command(a: List<String>) {
        when (a[0]) {
            "tap" -> tap(a[1], a.getOrNull(2))
            "long" -> find(a[1], a.getOrNull(2)).performLongClick()
            "hold" -> {
                val v = find(a[1], null)
                v.dispatchTouchEvent(touch(v, MotionEvent.ACTION_DOWN))
                // Time passes between press and release, so a long-press or hold timer fires as
                // under a real finger.
                pass(a[2].toDouble())
                v.dispatchTouchEvent(touch(v, MotionEvent.ACTION_UP))
            }
            "type" -> (find(a[1], null) as TextView).text = a.getOrElse(2) { "" }
            "slide" -> slide(find(a[1], null) as SeekBar, a[2].toInt())
            "back" -> if (popup() != null) popup()!!.dismiss() else for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) { // the Back key, as the screen receives it
                val key = KeyEvent(action, KeyEvent.KEYCODE_BACK)
                dialog()?.dispatchKeyEvent(key) ?: stack.last().get().dispatchKeyEvent(key)
            }
            "wait" -> pass(a[1].toDouble())
            "pick" -> pick(File(a[1]))
            "pull" -> (find(a[1], a.getOrNull(2)) as SmartRefreshLayout).autoRefresh() // a finger pulls the list down
            "scroll" -> when (val v = find(a[1], null)) { // a finger swipes the list to its Nth item, or the pager to its Nth page
                is ViewPager -> v.currentItem = a[2].toInt()
                else -> (v as RecyclerView).scrollToPosition(a[2].toInt())
            }
            "drop" -> radio.drop(a[1])
            "wifi" -> {
                joinNetwork(app, a[1])
                println("(the phone joins the Wi-Fi \"${a[1]}\")")
            }
            "mic" -> {
                Microphone.hear(a.getOrNull(1)?.let { File(it) })
                println(a.getOrNull(1)?.let { "(the microphone hears $it, over and over)" } ?: "(the microphone hears silence)")
            }
            "launch" -> open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            "say" -> { // the wake word and the command, 0.5 to 1.2 s apart as the app listens; then the device's answers
                if (!StandInEar.hear(a.drop(1).joinToString(" "))) println("(nothing listens)")
                // Leaves time for the answer the command sets off.
                pass(2.5)
            }
            "shot" -> {
                val root = root()
                // createBitmap rejects a zero width or height, which an unmeasured root would
                // give.
                val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                File(a[1]).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            else -> println("! commands: tap ID [N], long ID [N], hold ID SECONDS, pull ID [N], scroll ID N, type ID TEXT, slide ID VALUE, back, wait SECONDS, shot FILE, pick FILE, drop DEVICE, wifi SSID, mic [FILE], launch, say TEXT")
        }
    }

    /** The main looper and the app's own threads run for that long. */
    private fun pass(seconds: Double) {
        // Whole 100 ms steps only: 0.5 s runs five, 0.25 s two, and anything under 0.1 s none.
        repeat((seconds * 10).toInt()) {
            // The real sleep lets the app's own threads run; idleFor moves the main looper's clock
            // by the same 100 ms.
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            settle()
        }
    }

    /** Answers the camera or gallery asked by `outside` with a copy of the file. */
    private fun pick(file: File) {
        val (caller, intent) = outside ?: throw IllegalStateException("no app is asked for a picture")
        // Cleared before answering, so a second pick without a new request throws.
        outside = null
        val output = intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        // An EXTRA_OUTPUT URI means a camera: the picture is written there and the result carries
        // no data. Without it the gallery answers with a file URI.
        if (output != null) {
            app.contentResolver.openOutputStream(output)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
            shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, null)
        } else {
            // The app gets a copy in its cache, never the file named in the command.
            val copy = File(app.cacheDir, "picked-" + file.name)
            file.copyTo(copy, true)
            shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(copy)))
        }
    }

    /** A finger touches the bar where that value lies and lifts. */
    private fun slide(bar: SeekBar, value: Int) {
        // x is where the value lies between the paddings: width 500, paddings 20, min 0, max 100
        // and value 25 give 20 + 460 × 25 / 100 = 135.
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * (value - bar.min) / (bar.max - bar.min).toFloat()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val now = SystemClock.uptimeMillis()
            // Down and up at the same point, the bar's vertical middle, read as a tap.
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, bar.height / 2f, 0))
        }
    }

    private fun touch(v: View, action: Int): MotionEvent {
        val now = SystemClock.uptimeMillis()
        return MotionEvent.obtain(now, now, action, v.width / 2f, v.height / 2f, 0)
    }

    /** Runs what is due, then opens the activities and services started meanwhile and closes the finished ones. */
    private fun settle() {
        // Each pass does one piece of work and starts over, since any of them can cause more; it
        // returns only when nothing is left.
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            hear()
            // Started activities open before services start, one at a time.
            val started = shadowOf(app).nextStartedActivity
            if (started != null) {
                open(started)
                continue
            }
            // A service that stopped itself is destroyed and forgotten, so its next start builds a
            // new instance.
            val stopped = services.entries.firstOrNull { shadowOf(it.value.get()).isStoppedBySelf }
            if (stopped != null) { // a service that stopped itself ends, as Android ends it; a new start makes another
                services.remove(stopped.key)
                stopped.value.destroy()
                continue
            }
            val service = shadowOf(app).nextStartedService
            if (service != null) {
                startService(service)
                continue
            }
            // Not a reason to loop again: followWifi reports a network only once.
            followWifi(app)?.let { println("(the phone joins the Wi-Fi $it)") }
            // Each reports whether it did something; if so the loop runs again.
            if (download() || radio.advertise() || answer()) continue
            // Any finishing activity, not only the front one, is destroyed.
            val finished = stack.firstOrNull { it.get().isFinishing }
            if (finished != null) {
                val wasTop = finished == stack.last()
                stack.remove(finished)
                finished.pause().stop().destroy()
                // The result goes back only if the caller is still open and the result is more
                // than a plain cancel without data.
                callers.remove(finished.get())?.let { (caller, intent) ->
                    val result = shadowOf(finished.get())
                    if (stack.any { it.get() == caller } && (result.resultIntent != null || result.resultCode != Activity.RESULT_CANCELED)) {
                        shadowOf(caller).receiveResult(intent, result.resultCode, result.resultIntent)
                    }
                }
                // Only when the front activity went does the one under it come back to the front.
                if (wasTop) stack.lastOrNull()?.restart()?.resume()
                continue
            }
            return
        }
    }

    /** The user allows what the activity in front asks for. */
    private fun answer(): Boolean {
        val top = stack.lastOrNull()?.get() ?: return false
        val ask = shadowOf(top).lastRequestedPermission
        // lastRequestedPermission stays set after it is answered; the answered set keeps the same
        // request from being answered again on every pass.
        if (ask == null || !answered.add(ask)) return false
        shadowOf(app).grantPermissions(*ask.requestedPermissions)
        println("(the app asks for ${ask.requestedPermissions.joinToString()}: allowed)")
        // Every permission in the request is reported granted.
        top.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(ask.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        return true
    }

    /** How long the phone plays a file: a WAV (whatever its name) as long as its frames last, anything else three minutes. */
    private fun length(source: DataSource): Int = try {
        // The file's format decides, not its name, so a WAV under any name gets its real length.
        val format = AudioSystem.getAudioFileFormat(File(ReflectionHelpers.getField<String>(source, "dataSource")))
        (format.frameLength * 1000 / format.format.frameRate).toInt()
    } catch (e: Exception) {
        // Anything unreadable as audio plays for 180000 ms, three minutes.
        180_000
    }

    /** Prints what the phone's media players start, pause or stop since last heard; a track's end is heard through the app's own listener. */
    private fun hear() {
        for ((player, was) in players) {
            val shadow = shadowOf(player)
            // The app's listener is wrapped only once; an Ends already in place is left alone.
            shadow.onCompletionListener?.takeIf { it !is Ends }?.let { player.setOnCompletionListener(Ends(it)) }
            val file = shadow.dataSource?.let { ReflectionHelpers.getField<String>(it, "dataSource").removePrefix(app.filesDir.path + "/") }
            // Only the state is read; a released player is not called.
            val now = file to (shadow.state == ShadowMediaPlayer.State.STARTED) // a released player is asked nothing
            // Printed when a player starts, or switches files while playing.
            if (now.second && now != was) println("(playing $file)")
            else if (was.second && !now.second) println(if (shadow.state == ShadowMediaPlayer.State.PAUSED) "(paused ${was.first})" else "(stopped ${was.first})")
            players[player] = now
        }
    }

    /** The app's completion listener, after the host prints that the track has ended. */
    private inner class Ends(val then: MediaPlayer.OnCompletionListener) : MediaPlayer.OnCompletionListener {
        override fun onCompletion(player: MediaPlayer) {
            println("(completed ${players[player]?.first})")
            // Reset so the next hear() doesn't also print the finished track as stopped.
            players[player] = null to false
            then.onCompletion(player)
        }
    }

    /** Acts as the phone's DownloadManager for the next request enqueued, if any: fetches it to its destination and broadcasts its completion. */
    private fun download(): Boolean {
        // requestMap keeps every request ever enqueued; the downloads set marks the ones already
        // carried out.
        val requests = ReflectionHelpers.getStaticField<Map<Long, DownloadManager.Request>>(ShadowDownloadManager::class.java, "requestMap")
        val (id, request) = requests.entries.firstOrNull { it.key !in downloads }?.let { it.key to shadowOf(it.value) } ?: return false
        // Marked before fetching, so a fetch that throws is not tried again on every settle.
        downloads.add(id)
        val file = File(request.destination.path!!)
        // The destination folder may not exist yet.
        file.parentFile.mkdirs()
        URL(request.uri.toString()).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        request.status = DownloadManager.STATUS_SUCCESSFUL
        println("(downloaded ${request.uri} to $file, ${file.length()} bytes)")
        // The completion broadcast comes only after the file is complete and its status is
        // successful.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        return true
    }

    private fun open(intent: Intent) {
        // An explicit component, or whatever the package manager resolves the intent to.
        val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?.let { ComponentName(it.packageName, it.name) }
        // Nothing opens for a permission request; answer() grants it on the next settle.
        if (intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) return // answer() says yes
        // An intent nothing resolves, or another app's activity while the app is open, is
        // described, not started.
        if (component == null || component.packageName != app.packageName && stack.isNotEmpty()) {
            // A chooser wraps the intent it offers in EXTRA_INTENT.
            val inner = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: intent
            if (inner.action in listOf(Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK, MediaStore.ACTION_IMAGE_CAPTURE)) {
                // The front activity asked, so the picked file goes back to it.
                outside = stack.last().get() to intent
                println("(another app is asked for a picture: pick FILE answers)")
            } else if (inner.action == Intent.ACTION_SEND) {
                println("(the share sheet offers \"${inner.getStringExtra(Intent.EXTRA_TEXT)}\")")
            } else if (inner.type == "application/vnd.android.package-archive") {
                val size = app.contentResolver.openInputStream(inner.data!!)!!.use { it.readBytes().size }
                println("(the package installer is asked to install ${inner.data}, $size bytes)")
            } else {
                println("(nothing here opens $intent)")
            }
            return
        }
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            // Destroyed from the front down, as the task is cleared.
            stack.reversed().forEach { it.pause().stop().destroy() }
            stack.clear()
        }
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
            // With CLEAR_TOP the latest instance of that activity is reused: those above it are
            // destroyed, and it gets the new intent instead of a new instance being built.
            val same = stack.indexOfLast { it.get().componentName == component }
            if (same >= 0) {
                while (stack.size > same + 1) stack.removeAt(stack.size - 1).pause().stop().destroy()
                stack.last().newIntent(intent).resume()
                return
            }
        }
        // The old front activity pauses and stops, unless it is finishing; settle() then destroys
        // it.
        stack.lastOrNull()?.takeIf { !it.get().isFinishing }?.pause()?.stop()
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(component.className) as Class<out Activity>
        // Read before the new activity is added, so the caller is the one that was in front.
        val caller = stack.lastOrNull()?.get()
        // The copy carries the resolved component; the caller's intent is kept as it was sent.
        stack.add(Robolectric.buildActivity(cls, Intent(intent).setComponent(component)).setup())
        // Activities opened with no caller, like the launcher, send no result.
        if (caller != null) callers[stack.last().get()] = caller to intent
    }

    /** The instance Robolectric made for a bound service (robolectric.bindRealServices), if any. */
    private fun bound(component: ComponentName): Service? {
        // Robolectric keeps real bound services in its instrumentation's internal records, reached
        // here by reflection.
        val real = ReflectionHelpers.getField<Any>(Shadow.extract(InstrumentationRegistry.getInstrumentation()), "realBoundServices")
        val records = ReflectionHelpers.getField<Map<ComponentName, Any>>(real, "records")
        return records[component]?.let { ReflectionHelpers.getField<Service>(it, "service") }
    }

    private fun startService(intent: Intent) {
        // An intent without a component starts nothing.
        val name = intent.component?.className ?: return
        // a started service that is bound already is the same instance; binding reports its plain intent as started
        bound(intent.component!!)?.let {
            // Binding reports its plain intent as a start, which the bound instance doesn't get; a
            // start with an action or extras does.
            if (intent.action != null || intent.extras != null) it.onStartCommand(intent, 0, 1)
            return
        }
        // One instance per class: a service already running gets the new start command, not a
        // second create.
        val controller = services.getOrPut(name) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildService(Class.forName(name) as Class<out Service>, intent).create()
        }
        controller.withIntent(intent).startCommand(0, 1)
    }

    /** The dialog shown over the activity in front, if any. */
    private fun dialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && owner(it.context) == stack.last().get() }

    /**
     * A dialog's context may wrap the activity, so wrappers are unwound down to the activity.
     */
    private fun owner(context: Context): Context = if (context is ContextWrapper && context !is Activity) owner(context.baseContext) else context

    /** The pop-up menu shown over the screen, if any. */
    private fun popup(): PopupWindow? = shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }

    /**
     * What is in front: a popup over a dialog over the activity.
     */
    private fun root(): View = popup()?.contentView?.rootView ?: dialog()?.window?.decorView ?: stack.last().get().window.decorView

    /**
     * A view without an id, or with one that is no resource, has no name and so can't be
     * addressed.
     */
    private fun name(v: View) = if (v.id == View.NO_ID) null else try {
        v.resources.getResourceEntryName(v.id)
    } catch (e: Exception) {
        null
    }

    private fun views(v: View, out: MutableList<View> = ArrayList()): List<View> {
        // A view that isn't shown, and all of its children, is left out.
        if (!v.isShown) return out
        if (name(v) != null) out.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) views(v.getChildAt(i), out)
        return out
    }

    /** The links (clickable spans) shown inside a view that has no id of its own to be tapped by. */
    private fun links(v: View, out: MutableList<Pair<TextView, ClickableSpan>> = ArrayList()): List<Pair<TextView, ClickableSpan>> {
        if (v is TextView) (v.text as? Spanned)?.let { t -> t.getSpans(0, t.length, ClickableSpan::class.java).forEach { out.add(v to it) } }
        // Only children without their own id are searched, since those with one are listed as
        // views of their own.
        if (v is ViewGroup) for (i in 0 until v.childCount) v.getChildAt(i).takeIf { it.isShown && name(it) == null }?.let { links(it, out) }
        return out
    }

    /** The clickable views without an id inside a view (a list's rows, a bar's tabs). */
    private fun items(v: View, out: MutableList<View> = ArrayList()): List<View> {
        // A child that handles clicks is an item and is not searched further; others are searched
        // for items within.
        if (v is ViewGroup) for (i in 0 until v.childCount) v.getChildAt(i).takeIf { it.isShown && name(it) == null }?.let {
            if (it.hasOnClickListeners()) out.add(it) else items(it, out)
        }
        return out
    }

    private fun webViews(v: View): List<WebView> = if (!v.isShown) emptyList() else if (v is WebView) listOf(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { webViews(g.getChildAt(it)) } }.orEmpty()

    private fun texts(v: View): String = when (v) {
        is TextView -> v.text.toString()
        is ViewGroup -> (0 until v.childCount).map { texts(v.getChildAt(it)) }.filter { it.isNotEmpty() }.joinToString(" ")
        else -> ""
    }

    /** tap ID N: the Nth view with that id, or where one view has links or items and no click of its own (or is a list view), its Nth one. */
    private fun tap(id: String, n: String?) {
        val all = views(root()).filter { name(it) == id }
        // Only a single match without its own click listener gets its links, items or rows tapped.
        val one = all.singleOrNull()?.takeIf { !it.hasOnClickListeners() }
        (one as? AdapterView<*>)?.let { list -> // a list view's Nth shown row, as a finger picks it
            val i = list.firstVisiblePosition + (n?.toInt() ?: 0)
            list.performItemClick(list.getChildAt(i - list.firstVisiblePosition), i, list.getItemIdAtPosition(i))
            return
        }
        val links = one?.let { links(it) }.orEmpty()
        val items = one?.let { items(it) }.orEmpty()
        if (links.isNotEmpty()) {
            // N defaults to 0, the first link.
            val (view, span) = links.getOrNull(n?.toInt() ?: 0) ?: throw IllegalArgumentException("no link $n in $id")
            span.onClick(view)
        } else if (items.isNotEmpty()) {
            (items.getOrNull(n?.toInt() ?: 0) ?: throw IllegalArgumentException("no item $n in $id")).performClick()
        } else {
            find(id, n).performClick()
        }
    }

    private fun find(id: String, n: String?): View {
        val all = views(root()).filter { name(it) == id }
        return all.getOrNull(n?.toInt() ?: 0) ?: throw IllegalArgumentException("no shown view $id ${n ?: ""}")
    }

    /** The sounds the app's sound pools (the screen's, the services') played since the last screen: its spoken prompts. */
    private fun prompts() {
        // The services' pools and the front activity's.
        for (owner in services.values.map { it.get() } + stack.last().get()) {
            // Walks the superclass chain, so SoundPool fields declared in a base class or private
            // ones are found too.
            val pools = generateSequence<Class<*>>(owner.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }
                .filter { it.type == SoundPool::class.java }.mapNotNull { it.isAccessible = true; it.get(owner) as SoundPool? }
            for (pool in pools) {
                val shadow = shadowOf(pool)
                // Maps each loaded sound's id back to the resource it was loaded from, so the
                // prompt prints by resource name.
                val res = ReflectionHelpers.getField<SparseIntArray>(shadow, "idToRes")
                ReflectionHelpers.getField<List<ShadowSoundPool.Playback>>(shadow, "playedSounds").forEach {
                    println("  (the phone says ${app.resources.getResourceEntryName(res.get(it.soundId))})")
                }
                // Cleared so each prompt is printed once.
                shadow.clearPlayed()
            }
        }
    }

    private fun show() {
        val top = stack.last().get()
        val dialog = dialog()
        println("== ${top.javaClass.simpleName}" + (dialog?.let { " + ${it.javaClass.simpleName}" } ?: "") +
            (popup()?.let { " + ${it.javaClass.simpleName}" } ?: ""))
        for (v in views(root())) {
            val state = when (v) {
                is CompoundButton -> " [${if (v.isChecked) "x" else " "}]" + (v.text.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: "")
                is TextView -> " \"${v.text}\""
                is WheelView -> " \"${v.adapter?.getItem(v.currentItem) ?: ""}\""
                is SeekBar -> " ${v.progress}/${v.max}"
                else -> ""
            }
            println("  ${name(v)} ${v.javaClass.simpleName}$state" + if (v.isSelected) " (selected)" else "")
            links(v).forEachIndexed { i, (t, span) ->
                val text = t.text as Spanned
                println("    link $i \"${text.subSequence(text.getSpanStart(span), text.getSpanEnd(span))}\"")
            }
            items(v).forEachIndexed { i, item -> println("    item $i \"${texts(item)}\"" + if (item.isSelected) " (selected)" else "") }
        }
        webViews(root()).forEach { println("  (web page) ${it.url}") }
        prompts()
        val toast = ShadowToast.getTextOfLatestToast()
        // The toast prints only when its text differs from the last one printed; the same text
        // twice in a row prints once.
        if (toast != null && toast != lastToast) println("  (toast) $toast")
        lastToast = toast
    }
}
