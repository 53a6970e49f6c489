/*
 * Wraps Android's legacy LE scan and a single BluetoothGatt. A connect first closes any earlier
 * GATT. Its callbacks then run: connected, discoverServices, enabling notifications on the read
 * characteristic through its CCCD descriptor, and finally CONNECTED. A timeout drops the link if
 * CONNECTED never comes. Notified bytes go to the registered listeners of the current master, and
 * writes go to the write characteristic. Scan and connect timeouts both run on one main-looper
 * Handler.
 */
package com.pelrerex.sdk.manager.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.pelrerex.sdk.constant.StatusCode;
import com.pelrerex.sdk.interfs.IBleScanCallback;
import com.pelrerex.sdk.interfs.IDeviceCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceManager;
import com.pelrerex.sdk.util.SdkLog;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one BLE link of the SDK, shared by the managers. The manager that connected it is its
 * master: state changes and received bytes go only to the listeners whose getMaster() is that
 * manager, and only the master may write or disconnect.
 */
@SuppressWarnings({"deprecation", "MissingPermission"})
public class BleHelper {
	private static final String TAG = "BleHelper";
	// Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE to it
	// makes the device send notifications.
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	// Defaults used by scanBleDevice(callback), and by connectDevice when it gets no timeout or
	// one of 0 or less.
	private static final int SCAN_TIME = 10 * 1000;
	private static final int CONNECT_TIMEOUT = 20 * 1000;

	private static BleHelper instance;

	private final Context mContext;
	private final BluetoothAdapter mAdapter;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// Copy-on-write, so setState and deliver can iterate on the GATT callback thread while
	// listeners register or unregister elsewhere.
	private final List<IDeviceCallback> mListeners = new CopyOnWriteArrayList<IDeviceCallback>();
	// Set by initUUID. Service discovery and sendData both look characteristics up through these
	// values.
	private UUID readService, readChar, writeService, writeChar;
	private BluetoothGatt mGatt;
	private DeviceManager mMaster;
	private String mBtAddress;
	// Volatile because isConnected, sendData and the timeouts read it outside the lock.
	private volatile CONNECTION_STATE mState = CONNECTION_STATE.DISCONNECT;
	private IBleScanCallback mScanCallback;
	// Holds the pending MTU request's callback; onMtuChanged takes and clears it, so each request
	// is answered once.
	private IResultCallback mMtuCallback;

	private BleHelper(Context context) {
		// Keeps the application context, so the singleton does not hold on to an Activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		// With a null adapter, isSupportBle and isBluetoothOpen both return false, and every scan
		// and connect checks the latter first.
		mAdapter = manager != null ? manager.getAdapter() : null;
	}

	// The first caller's context is used; contexts passed later are ignored.
	public static synchronized BleHelper getInstance(Context context) {
		if (instance == null) {
			instance = new BleHelper(context);
		}
		return instance;
	}

	public void registListener(IDeviceCallback listener) {
		// Duplicates are ignored, so a listener hears each event once.
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegistListener(IDeviceCallback listener) {
		mListeners.remove(listener);
	}

	/**
	 * The device's notify (read) and write characteristics, each with its service; used by the
	 * next connection.
	 */
	public void initUUID(String readService, String readChar, String writeService, String writeChar) {
		this.readService = UUID.fromString(readService);
		this.readChar = UUID.fromString(readChar);
		this.writeService = UUID.fromString(writeService);
		this.writeChar = UUID.fromString(writeChar);
	}

	public boolean isSupportBle() {
		return mAdapter != null
				&& mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public boolean isBluetoothOpen() {
		return mAdapter != null && mAdapter.isEnabled();
	}

	public boolean isConnected() {
		return mState == CONNECTION_STATE.CONNECTED;
	}

	public DeviceManager getMaster() {
		return mMaster;
	}

	public String getBtAddress() {
		return mBtAddress;
	}

	public boolean scanBleDevice(IBleScanCallback callback) {
		return scanBleDevice(SCAN_TIME, callback);
	}

	/**
	 * Scans for scanTime ms. A scan that runs out ends with onStopScan; one stopped by
	 * stopScan(false), as when the wanted device was found, ends silently.
	 */
	public synchronized boolean scanBleDevice(int scanTime, IBleScanCallback callback) {
		if (!isBluetoothOpen()) {
			return false;
		}
		// A new scan replaces a running one without calling that one's onStopScan; the old
		// callback just stops hearing results.
		mHandler.removeCallbacks(mScanTimeout);
		if (mScanCallback != null) {
			mAdapter.stopLeScan(mLeScanCallback);
		}
		mScanCallback = callback;
		// On failure the callback is cleared, and neither onStartScan nor the timeout runs.
		if (!mAdapter.startLeScan(mLeScanCallback)) {
			mScanCallback = null;
			return false;
		}
		if (callback != null) {
			callback.onStartScan();
		}
		// E.g. scanTime 10000: mScanTimeout runs 10 s later and calls stopScan(true), so the
		// callback hears onStopScan.
		mHandler.postDelayed(mScanTimeout, scanTime);
		return true;
	}

	public void stopScan() {
		stopScan(true);
	}

	public synchronized void stopScan(boolean isCallback) {
		mHandler.removeCallbacks(mScanTimeout);
		// The callback is taken and cleared before stopLeScan, so a result arriving late finds
		// mScanCallback null and is dropped.
		IBleScanCallback callback = mScanCallback;
		mScanCallback = null;
		if (mAdapter != null) {
			mAdapter.stopLeScan(mLeScanCallback);
		}
		if (isCallback && callback != null) {
			callback.onStopScan();
		}
	}

	private final Runnable mScanTimeout = new Runnable() {
		@Override
		public void run() {
			stopScan(true);
		}
	};

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Read once into a local, because stopScan may clear the field on another thread
			// between the check and the call.
			IBleScanCallback callback = mScanCallback;
			if (callback != null) {
				callback.onLeScan(device, rssi, scanRecord);
			}
		}
	};

	public boolean connectDevice(String address, DeviceManager master) {
		return connectDevice(address, CONNECT_TIMEOUT, master);
	}

	/**
	 * Starts connecting master to address; the outcome arrives as a state change. A link that is
	 * not up within timeout ms is dropped and reported DISCONNECT.
	 */
	public synchronized boolean connectDevice(String address, int timeout, DeviceManager master) {
		if (!isBluetoothOpen() || !BluetoothAdapter.checkBluetoothAddress(address)) {
			return false;
		}
		// Closes any earlier GATT and its pending timeout without telling the old master's
		// listeners.
		closeGatt();
		mMaster = master;
		mBtAddress = address;
		// CONNECTING goes to the new master's listeners, because mMaster was set just before.
		setState(CONNECTION_STATE.CONNECTING, true);
		BluetoothDevice device = mAdapter.getRemoteDevice(address);
		// autoConnect false makes a direct connection attempt; TRANSPORT_LE forces LE on dual-mode
		// devices.
		mGatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
		if (mGatt == null) {
			setState(CONNECTION_STATE.DISCONNECT, false);
			return false;
		}
		// E.g. a timeout of 0 or -1 falls back to 20000 ms.
		mHandler.postDelayed(mConnectTimeout, timeout > 0 ? timeout : CONNECT_TIMEOUT);
		return true;
	}

	private final Runnable mConnectTimeout = new Runnable() {
		@Override
		public void run() {
			// The timeout stays posted through discovery and notification setup. Only reaching
			// CONNECTED before it runs, or a DISCONNECT that cancels it, keeps it from dropping
			// the link.
			if (mState != CONNECTION_STATE.CONNECTED) {
				SdkLog.log(TAG + " connect timeout " + mBtAddress);
				disconnect(mMaster, true);
			}
		}
	};

	/**
	 * Drops the link if master owns it; isCallback says whether master's listeners hear of it.
	 */
	public synchronized void disconnect(DeviceManager master, boolean isCallback) {
		// Only the current master can drop the link; a null master never matches.
		if (master == null || master != mMaster) {
			return;
		}
		closeGatt();
		setState(CONNECTION_STATE.DISCONNECT, isCallback);
	}

	private void closeGatt() {
		mHandler.removeCallbacks(mConnectTimeout);
		if (mGatt != null) {
			// mGatt is then nulled, so callbacks still coming from this GATT fail the gatt !=
			// mGatt test and are closed there.
			mGatt.disconnect();
			mGatt.close();
			mGatt = null;
		}
	}

	/**
	 * Writes one chunk (at most 20 bytes unless a larger MTU was set) to the write
	 * characteristic, retrying while the stack is still busy with the previous write.
	 */
	public boolean sendData(byte[] data, DeviceManager master) {
		BluetoothGatt gatt = mGatt;
		// Only the master may write, and only while CONNECTED.
		if (master != mMaster || gatt == null || !isConnected()) {
			return false;
		}
		BluetoothGattService service = gatt.getService(writeService);
		BluetoothGattCharacteristic characteristic = service != null ? service.getCharacteristic(writeChar) : null;
		if (characteristic == null) {
			return false;
		}
		characteristic.setValue(data);
		// Up to 100 tries, 10 ms apart, so about one second. This blocks the calling thread, and
		// on the main thread it stalls the UI that long.
		for (int i = 0; i < 100; i++) {
			if (gatt.writeCharacteristic(characteristic)) {
				return true;
			}
			SystemClock.sleep(10);
		}
		SdkLog.log(TAG + " sendData failed");
		return false;
	}

	/** Asks for a larger MTU; callback gets status 0 and the new MTU, or a failure status. */
	public void setMtu(int mtu, IResultCallback callback) {
		BluetoothGatt gatt = mGatt;
		// With no GATT, no link or a refused request, the callback is answered at once: DISCONNECT
		// if the link is down, FAIL otherwise.
		if (gatt == null || !isConnected() || !gatt.requestMtu(mtu)) {
			if (callback != null) {
				callback.onResultCallback(mtuResult(isConnected() ? StatusCode.FAIL : StatusCode.DISCONNECT, null));
			}
			return;
		}
		mMtuCallback = callback;
	}

	private static CallbackData<Integer> mtuResult(short status, Integer mtu) {
		CallbackData<Integer> cbData = new CallbackData<Integer>();
		cbData.setCallbackType(IDeviceManager.METHOD_SET_MTU);
		cbData.setStatus(status);
		cbData.setResult(mtu);
		return cbData;
	}

	private void setState(CONNECTION_STATE state, boolean notify) {
		mState = state;
		// Each move to DISCONNECT cancels the connect timeout, so it cannot run after the link is
		// already down.
		if (state == CONNECTION_STATE.DISCONNECT) {
			mHandler.removeCallbacks(mConnectTimeout);
		}
		if (notify) {
			// Listeners are matched by identity to the master at this moment; listeners of other
			// managers sharing the helper hear nothing.
			DeviceManager master = mMaster;
			for (IDeviceCallback listener : mListeners) {
				if (listener.getMaster() == master) {
					listener.onStateChanged(master, state);
				}
			}
		}
	}

	private void deliver(byte[] value) {
		if (value == null) {
			return;
		}
		// Uses the same master filter as setState. Each matching listener gets the notification's
		// bytes as they arrived and must put frames together itself.
		DeviceManager master = mMaster;
		for (IDeviceCallback listener : mListeners) {
			if (listener.getMaster() == master) {
				listener.handleData(value);
			}
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			SdkLog.log(TAG + " onConnectionStateChange status:" + status + ",newState:" + newState);
			// under the lock, so a callback that comes before connectDevice has stored mGatt waits
			synchronized (BleHelper.this) {
				// A callback from a GATT that has since been replaced is closed and otherwise
				// ignored.
				if (gatt != mGatt) {
					gatt.close();
				} else if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
					// Not reported yet: the state stays CONNECTING until notifications are set up.
					gatt.discoverServices();
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					// Any drop, including a failed connect attempt, ends as a DISCONNECT that the
					// master's listeners hear.
					closeGatt();
					setState(CONNECTION_STATE.DISCONNECT, true);
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(readService);
			BluetoothGattCharacteristic characteristic = service != null ? service.getCharacteristic(readChar) : null;
			// Failed discovery, or a device without the read characteristic, drops the link and
			// reports DISCONNECT.
			if (status != BluetoothGatt.GATT_SUCCESS || characteristic == null) {
				disconnect(mMaster, true);
				return;
			}
			// This enables delivery on the phone's side; the device only starts sending after the
			// CCCD write below.
			gatt.setCharacteristicNotification(characteristic, true);
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				if (gatt.writeDescriptor(descriptor)) {
					// CONNECTED follows in onDescriptorWrite, once notifications are on
					return;
				}
			}
			// Reached when the characteristic has no CCCD or its write could not start; CONNECTED
			// is reported anyway.
			setState(CONNECTION_STATE.CONNECTED, true);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// The CONNECTING check keeps a repeated descriptor write from reporting CONNECTED
			// twice.
			if (CCCD.equals(descriptor.getUuid()) && mState == CONNECTION_STATE.CONNECTING) {
				setState(CONNECTION_STATE.CONNECTED, true);
			}
		}

		// Older Android versions call this overload, which reads the value from the
		// characteristic; API 33 and later call the overload below with the value passed in.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			deliver(characteristic.getValue());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			deliver(value);
		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			// E.g. mtu 185 with GATT_SUCCESS gives SUCCESS and 185, leaving 182 bytes per write
			// after the 3-byte ATT header.
			IResultCallback callback = mMtuCallback;
			mMtuCallback = null;
			if (callback != null) {
				callback.onResultCallback(mtuResult(status == BluetoothGatt.GATT_SUCCESS ? StatusCode.SUCCESS : StatusCode.FAIL, mtu));
			}
		}
	};
}
