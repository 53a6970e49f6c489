package com.meltanix.pbase.bleservice.base

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.been.BleBeen
import java.util.LinkedList
import java.util.UUID

/**
 * The GATT link to one device: connect, discover its services, turn on notifications of the
 * characteristics in getMyBleBeen().readId, and write on the first one found of writeId. The
 * subclass hears of it on the main thread: connectionSuccess once notifications are on,
 * dispatchMessage for each notification, disconnected when the link drops.
 */
abstract class BaseBleService : Service() {

    protected var mBluetoothAdapter: BluetoothAdapter? = null
    private var mBluetoothGatt: BluetoothGatt? = null
    private var writeCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Android GATT runs one operation at a time, so descriptor writes wait here and go out one per
     * onDescriptorWrite.
     */
    private val pendingDescriptors = LinkedList<BluetoothGattDescriptor>()
    /**
     * Subclass hooks are posted here so they run on the main thread, not the GATT callback thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    abstract fun getMyBleBeen(): BleBeen

    abstract fun dispatchMessage(rawBytes: ByteArray?)

    abstract fun connectionSuccess()

    abstract fun disconnected(gatt: BluetoothGatt?)

    override fun onCreate() {
        super.onCreate()
        mBluetoothAdapter = (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    }

    /** Opens a new link to the device, closing any earlier one; false without an adapter. */
    fun connect(address: String): Boolean {
        val adapter = mBluetoothAdapter ?: return false
        // A bad address is rejected before the current link is touched.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) return false
        // Any callback the old link still sends fails the identity check in gattCallback.
        mBluetoothGatt?.close()
        writeCharacteristic = null
        pendingDescriptors.clear()
        val device: BluetoothDevice = adapter.getRemoteDevice(address)
        // autoConnect false makes one direct attempt; TRANSPORT_LE keeps dual-mode devices on LE.
        mBluetoothGatt = device.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
        return true
    }

    /**
     * False with no link or no matching write characteristic; true means only that the write was
     * started.
     */
    fun writeCMD(bytes: ByteArray): Boolean {
        val gatt = mBluetoothGatt ?: return false
        val characteristic = writeCharacteristic ?: return false
        @Suppress("DEPRECATION")
        characteristic.value = bytes
        @Suppress("DEPRECATION")
        return gatt.writeCharacteristic(characteristic)
    }

    fun bleDisconnect() {
        // Only asks to disconnect; closing and clearing happen in onConnectionStateChange.
        mBluetoothGatt?.disconnect()
    }

    fun closes() {
        // With mBluetoothGatt null, later callbacks of this link are ignored, so disconnected is
        // not called.
        mBluetoothGatt?.close()
        mBluetoothGatt = null
        writeCharacteristic = null
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (gatt != mBluetoothGatt) return
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Closed at once; the fields are cleared on the main thread only if no newer link
                // has replaced this one meanwhile.
                gatt.close()
                mainHandler.post {
                    if (gatt == mBluetoothGatt) {
                        mBluetoothGatt = null
                        writeCharacteristic = null
                    }
                    disconnected(gatt)
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                L.d(TAG, "service discovery failed: $status")
                // The disconnect leads to the disconnected path, so a failed discovery never
                // reports success.
                gatt.disconnect()
                return
            }
            val been = getMyBleBeen()
            val characteristics = gatt.services.flatMap { it.characteristics }
            // The first entry of writeId that matches wins; null if none, and writeCMD then
            // returns false.
            writeCharacteristic = been.writeId.firstNotNullOfOrNull { id ->
                characteristics.firstOrNull { it.uuid.toString().equals(id, true) }
            }
            for (c in characteristics) {
                if (been.readId.any { c.uuid.toString().equals(it, true) }) {
                    gatt.setCharacteristicNotification(c, true)
                    // A characteristic without this descriptor gets notifications turned on
                    // locally only.
                    c.getDescriptor(CLIENT_CONFIG)?.let {
                        @Suppress("DEPRECATION")
                        it.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        pendingDescriptors.add(it)
                    }
                }
            }
            writeNextDescriptor(gatt)
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            // Goes on whatever the status, so a failed write does not stall the queue.
            writeNextDescriptor(gatt)
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            @Suppress("DEPRECATION")
            val value = characteristic.value?.copyOf()
            mainHandler.post { dispatchMessage(value) }
        }
    }

    /** Descriptors are written one at a time; the link counts as up once all are done. */
    private fun writeNextDescriptor(gatt: BluetoothGatt) {
        val next = pendingDescriptors.poll()
        // An empty queue, also when nothing matched readId, counts as connected.
        if (next == null) {
            mainHandler.post { connectionSuccess() }
        } else {
            @Suppress("DEPRECATION")
            gatt.writeDescriptor(next)
        }
    }

    companion object {
        private const val TAG = "BaseBleService"
        private val CLIENT_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
