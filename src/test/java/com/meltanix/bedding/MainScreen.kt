package com.meltanix.bedding

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.meltanix.bedding.beddings.base.music.MusicService
import com.meltanix.bedding.main.MainActivity
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.socket.base.MainSocketService
import devices.BleStandIn
import devices.Radio
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.ReflectionHelpers

/**
 * A user logged in against the stand-in API server, on a phone with storage and Bluetooth, and the
 * three services the main screen binds, made as Android makes them: the tests' way to the main
 * screen and to the screens a test opens. close() ends the screens opened, then the services.
 */
class MainScreen {
    /**
     * Read on each use, since Robolectric gives each test a new application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val services = ArrayList<ServiceController<out Service>>()
    /** The screens open opened, the last on top. */
    val opened = ArrayList<ActivityController<out Activity>>()
    val phone: String
    val music: MusicService
    val ble: MainBleService

    init {
        // The server must answer before the account and login calls below.
        StandInApi.start()
        installProviders(app)
        // Kept so that the handler initOtherSdk installs can be undone straight after.
        val crashes = Thread.getDefaultUncaughtExceptionHandler()
        (app as MyApplication).initOtherSdk() // as the launcher screen does once the user has consented
        Thread.setDefaultUncaughtExceptionHandler(crashes) // not the crash reporter's, which ends the process
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true)
        // A fresh account for each MainScreen, so tests share no user.
        phone = StandInApi.account("secret1")
        StandInApi.logIn(phone, "secret1")
        // Made after the login is stored, so the services start with a user in place.
        music = serve(MusicService::class.java)
        serve(MainSocketService::class.java)
        ble = serve(MainBleService::class.java)
    }

    /** The service made as Android makes it; a bindService for it gets its binder. */
    private fun <T : Service> serve(type: Class<T>): T {
        // Only created, never started. A screen reaches it through bindService alone.
        val controller = Robolectric.buildService(type).create()
        services.add(controller)
        // The binder is taken from onBind once. Each later bindService for this class gets that
        // same binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, type), ComponentName(app, type), controller.get().onBind(Intent(app, type)))
        return controller.get()
    }

    /**
     * setup() takes the screen through create, start, resume and visible.
     */
    fun open(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened.add(it) }

    /** The screen the intent names, made as Android makes it, once settle has let its services connect. */
    fun open(intent: Intent, settle: () -> Unit = { shadowOf(Looper.getMainLooper()).idle() }): Activity {
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        // Recorded before settle runs, so close() still ends the screen if settle throws.
        opened.add(controller)
        settle()
        return controller.get()
    }

    /** The stand-in device put in reach and linked as that type with that code, as HomeBleFragment links it; the device. */
    fun <T : BleStandIn> link(device: T, type: BleType, code: Int = 0): T {
        Radio(app, listOf(device)) {}
        (ble.onBind(MainBleService.createIntent(app)) as MainBleService.BleBinder).connectAddress(device.address, type.status, code)
        // Fails after 20 seconds if the service never reports that type as linked.
        StandInApi.until { BleDataManager.getInstance().type == type.status }
        return device
    }

    fun close() {
        // ended as a logout's task clear ends them, so a call still out (a 401 after the logout) reaches no later test
        opened.reversed().filter { !it.get().isDestroyed }.forEach { // a screen covered, and so stopped already, is only destroyed
            if ((it.get() as LifecycleOwner).lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) it.pause().stop()
            it.destroy()
        }
        // Ended after the screens, so a screen that is ending still finds its services.
        services.forEach { it.destroy() }
        // a snackbar still up goes with this test's looper, and the next test's would wait behind it
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null)
    }
}
