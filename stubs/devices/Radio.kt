/*
 * Puts the stand-in devices within reach of Robolectric's Bluetooth (its shadows of the adapter,
 * the LE scanner and GATT), for the host (AppHost) and the tests.
 */
package devices

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/**
 * The devices advertise to each LE scan the app starts (advertise, which the host calls as time
 * passes) and take its GATT connections: their service with the notify characteristic (and its
 * client configuration descriptor) and the write one (in a service of its own on a device that has
 * two). Each frame the app writes goes to the device, and its answers come back as notifications,
 * on the main looper as a phone delivers them.
 */
class Radio(context: Context, val devices: List<BleStandIn>, private val console: (String) -> Unit) {
    private val adapter = context.getSystemService(BluetoothManager::class.java).adapter
    private val handler = Handler(Looper.getMainLooper())
    /** The scans that have heard the devices' adverts. */
    private val heard = HashSet<Any>()
    /** Each device's open link. */
    private val links = HashMap<BleStandIn, BluetoothGatt>()

    init {
        for (d in devices) {
            val device = adapter.getRemoteDevice(d.address)
            shadowOf(device).setName(d.name)
            shadowOf(device).setGattConnectionInterceptor { gatt -> link(d, gatt) }
        }
    }

    /**
     * Sends the adverts to the scans started since the last call (the LE scanner's, and the
     * adapter's legacy LE scans, which get the scan record); whether there were any.
     */
    fun advertise(): Boolean {
        val scanner = adapter.bluetoothLeScanner ?: return false
        val scans = shadowOf(scanner).scanCallbacks + shadowOf(adapter).leScanCallbacks
        heard.retainAll(scans)
        val fresh = scans - heard
        for (scan in fresh) {
            heard.add(scan)
            for (d in devices) {
                @Suppress("DEPRECATION")
                if (scan is ScanCallback) scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                    ScanResult(adapter.getRemoteDevice(d.address), null, -60, SystemClock.elapsedRealtimeNanos()))
                else (scan as BluetoothAdapter.LeScanCallback).onLeScan(adapter.getRemoteDevice(d.address), -60, d.scanRecord)
            }
        }
        return fresh.isNotEmpty()
    }

    /** The device's link breaks (it went out of reach for a moment). */
    fun drop(name: String) {
        val d = devices.first { it.name == name }
        (links.remove(d) ?: throw IllegalStateException("$name has no link")).disconnect()
        console("[${d.name}] link dropped")
    }

    private fun link(d: BleStandIn, gatt: BluetoothGatt) {
        val service = BluetoothGattService(d.service, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val notify = BluetoothGattCharacteristic(d.notify, BluetoothGattCharacteristic.PROPERTY_NOTIFY or
            if (d.write == d.notify) BluetoothGattCharacteristic.PROPERTY_WRITE else 0, BluetoothGattCharacteristic.PERMISSION_WRITE)
        notify.addDescriptor(BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(notify)
        val writes = if (d.writeService == d.service) service else BluetoothGattService(d.writeService, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        if (d.write != d.notify) {
            writes.addCharacteristic(BluetoothGattCharacteristic(d.write, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE))
        }
        val shadow = shadowOf(gatt)
        shadow.addDiscoverableService(service)
        if (writes != service) shadow.addDiscoverableService(writes)
        val app = shadow.gattCallback
        shadow.setGattCallback(object : BluetoothGattCallback() {
            // a moment later, as over the air: never inside the app's own connect or disconnect call
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                handler.post { app.onConnectionStateChange(gatt, status, newState) }
            }

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)

            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) =
                app.onDescriptorWrite(gatt, descriptor, status)

            @Suppress("DEPRECATION")
            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                app.onCharacteristicWrite(gatt, characteristic, status)
                val answers = d.receive(characteristic.value.copyOf())
                console("[${d.name}] ${d.state()}")
                for (answer in answers) handler.post {
                    notify.value = answer
                    app.onCharacteristicChanged(gatt, notify)
                }
            }
        })
        links[d] = gatt
        // the device answers the connection a moment later, as over the air
        handler.post {
            gatt.connect()
            console("[${d.name}] connected")
        }
    }

    companion object {
        val CLIENT_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        /** The stand-ins for the names in the system property bedding.devices (comma-separated), but those on Wi-Fi (StandInEspTouch). */
        fun named(context: Context, console: (String) -> Unit) =
            Radio(context, System.getProperty("bedding.devices", "").split(",").filter { it.isNotBlank() && !StandInEspTouch.takes(it.trim()) }
                .mapIndexed { i, name -> BleStandIn.of(name.trim(), i) }, console)
    }
}
