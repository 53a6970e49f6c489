/*
 * Base for device managers, holding connection state, address and device type. It fans results and
 * state changes out to listeners held by soft references. callbackState records a new state and
 * notifies every live listener, and dataCallback passes a CallbackData to each live listener.
 * Static helpers classify device ID strings by prefix pattern, and subclasses must supply
 * heartbeat bytes.
 */
package com.pelrerex.sdk.manager;

import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DeviceManager implements IDeviceManager {
	protected static final byte MAX_RETRY_COUNT = 6;
	/**
	 * Being static, one cached pool is shared by every instance; it creates threads on demand and
	 * reuses idle ones.
	 */
	public static ExecutorService sTheadExecutor = Executors.newCachedThreadPool();

	
	public static enum ConnectType {
		BLE, TCP;
	}

	protected static final short CALLBACK_TIMEOUT = 3000;
	public ConnectType mConnectType=ConnectType.BLE;
	/**
	 * Starts disconnected, and within this class only callbackState changes it.
	 */
	protected CONNECTION_STATE mConnectionState = CONNECTION_STATE.DISCONNECT;
	/**
	 * Defaults to the concrete subclass's simple name and serves as the identity used by equals
	 * and hashCode.
	 */
	protected String TAG = getClass().getSimpleName();
	/**
	 * Soft references let the collector clear a listener no longer held elsewhere, so cleared
	 * entries are pruned during registration and dispatch.
	 */
	protected final ArrayList<SoftReference<IBaseCallback>> mCallbacks = new ArrayList<SoftReference<IBaseCallback>>();
	protected String address;
	protected DeviceType deviceType;
	public CONNECTION_STATE getConnectionState() {
		return mConnectionState;
	}
	public String getAddress() {
		return address;
	}
	
	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}
	
	public DeviceType getDeviceType() {
		return deviceType;
	}
	
	public boolean isConnected() {
		return getConnectionState() == CONNECTION_STATE.CONNECTED;
	}

	/**
	 * 检查返回数据状态
	 * 
	 * @param data
	 * @return true status=0
	 */
	public boolean checkCallbackDataStatus(CallbackData data) {
		// A null result counts as failure rather than throwing.
		if (data != null && data.isSuccess()) {
			return true;
		}
		return false;
	}
	
	/**
	 * 注册一个接口，用于接收数据和状态回调
	 * 
	 * @param callback
	 */
	public synchronized void registCallBack(IBaseCallback callback) {
		if (callback == null) {
			return;
		}

		SoftReference<IBaseCallback> softReference = new SoftReference<IBaseCallback>(callback);

		// 循环删掉已经释放的软引用以及重复注册的同一接口
		Iterator<SoftReference<IBaseCallback>> iterator = mCallbacks.iterator();
		while (iterator.hasNext()) {
			SoftReference<IBaseCallback> softReference2 = iterator.next();
			if (softReference2.get() == null) {
				iterator.remove();
				continue;
			}

			if (callback == softReference2.get()) {
				iterator.remove();
			}
		}

		mCallbacks.add(softReference);
	}

	/**
	 * 取消注册指定的接口
	 * 
	 * @param callback
	 */
	public synchronized void unRegistCallBack(IBaseCallback callback) {
		if (callback == null) {
			return;
		}

		Iterator<SoftReference<IBaseCallback>> iterator = mCallbacks.iterator();
		while (iterator.hasNext()) {
			SoftReference<IBaseCallback> softReference2 = iterator.next();
			IBaseCallback callback2 = softReference2.get();

			// Matches by equals rather than identity; cleared entries are left for registration or
			// dispatch to prune.
			if (callback.equals(callback2)) {
				iterator.remove();
			}
		}
	}

	public synchronized void dataCallback(CallbackData data) {
		if(mCallbacks.size()>0){
			// Iterates over a copy, so removing cleared references from mCallbacks cannot throw a
			// ConcurrentModificationException.
			Iterator<SoftReference<IBaseCallback>> iterator = new ArrayList<SoftReference<IBaseCallback>>(mCallbacks).iterator();
			while (iterator.hasNext()) {
				SoftReference<IBaseCallback> softReference2 = iterator.next();
				IBaseCallback callback = softReference2.get();
				if(callback==null){
					mCallbacks.remove(softReference2);
					continue;
				}
				// Runs while this manager's lock is held, so a listener that blocks here stalls
				// registration and state updates.
				callback.onResultCallback(data);
			}
		}
	}
	/**
	 * 更新连接状态并通知所有已注册的接口
	 * 
	 * @param connectionState
	 */
	protected synchronized void callbackState(final CONNECTION_STATE connectionState){
		// State is stored before listeners run, so getConnectionState inside a callback already
		// returns the new value.
		mConnectionState=connectionState;
		if (mCallbacks.size()>0) {
			// The copy shields the loop from listeners registering or unregistering during
			// notification; cleared references are skipped but not removed.
			for (SoftReference<IBaseCallback> softReference : new ArrayList<SoftReference<IBaseCallback>>(mCallbacks)) {
				if(softReference.get()!=null){
					softReference.get().onStateChanged(DeviceManager.this, connectionState);
				}
			}
		}
		
	}
	
	public abstract byte[] getHeartbeatData();
	
	/**
	 * 验证是否是Z1-0000100001格式，Z1-0000100001验证通过，Z15-0000100001验证不通过
	 */
	public static boolean checkRestOnZ1(String objString){
		if (objString == null) {
			return false;
		}

		// Because matches() needs the whole string, it accepts exactly 13 characters: the Z1-
		// prefix and 10 letters or digits; the pattern is compiled on every call.
		String patternString = "^(Z1-)[0-9a-zA-Z]{10}$";
		Pattern pattern = Pattern.compile(patternString);
		Matcher matcher = pattern.matcher(objString);

		return matcher.matches();
	}

	/**
	 * 验证是否是Z2-0000100001格式，Z2-0000100001验证通过，Z25-0000100001验证不通过
	 */
	public static boolean checkRestOnZ2(String objString){
		if (objString == null) {
			return false;
		}

		String patternString = "^(Z2-)[0-9a-zA-Z]{10}$";
		Pattern pattern = Pattern.compile(patternString);
		Matcher matcher = pattern.matcher(objString);

		return matcher.matches();
	}

	/**
	 * 验证是否是Z4-0000100001格式，Z4-0000100001验证通过，Z45-0000100001验证不通过
	 */
	public static boolean checkRestOnZ400(String objString){
		if (objString == null) {
			return false;
		}

		String patternString = "^(Z4-)[0-9a-zA-Z]{10}$";
		Pattern pattern = Pattern.compile(patternString);
		Matcher matcher = pattern.matcher(objString);

		return matcher.matches();
	}
	
	public static boolean checkRestOnZ400T(String objString){
		if (objString == null) {
			return false;
		}

		// Unlike checkRestOnZ400, the dash is optional: Z4 plus any 11 letters, digits or dashes,
		// so Z4-0000100001 and Z4A0000100001 both pass.
		String patternString = "^(Z4)[-0-9a-zA-Z]{11}$";
		Pattern pattern = Pattern.compile(patternString);
		Matcher matcher = pattern.matcher(objString);

		return matcher.matches();
	}

	/**
	 * 验证是否是Z1-0000100001格式到Z9-0000100001格式，Z3-0000100001验证通过，Z315-0000100001验证不通过
	 */
	public static boolean checkRestOn(String objString){
		if (objString == null) {
			return false;
		}

		// Only digits 1 to 9 may follow Z, so Z0-0000100001 fails.
		String patternString = "^(Z[1-9]-)[0-9a-zA-Z]{10}$";
		Pattern pattern = Pattern.compile(patternString);
		Matcher matcher = pattern.matcher(objString);

		return matcher.matches();
	}
	
	public static boolean checkPillow(String objString){
		if (objString == null) {
			return false;
		}

		// P followed by exactly 12 letters, digits or dashes, with dashes allowed anywhere, for 13
		// characters in all.
		String patternString = "^(P)[-0-9a-zA-Z]{12}$";
		Pattern pattern = Pattern.compile(patternString);
		Matcher matcher = pattern.matcher(objString);

		return matcher.matches();
	}

	/**
	 * 验证是否是B1-0000100001到B9-0000100001格式
	 */
	public static boolean checkSleepDot(String objString){
		if (objString == null) {
			return false;
		}
		// Same shape as checkRestOn but with a B prefix, so B0-0000100001 fails.
		String patternString = "^(B[1-9]-)[0-9a-zA-Z]{10}$";
		Pattern pattern = Pattern.compile(patternString);
		Matcher matcher = pattern.matcher(objString);

		return matcher.matches();
	}

	/**
	 * 验证是否是B5-02SD000000格式
	 */
	public static boolean checkSleepDot502(String objString){
		if (objString == null) {
			return false;
		}

		// B5-02 followed by 8 letters or digits, for 13 characters; a dash within the last 8
		// fails.
		String patternString = "^(B5-02)[0-9a-zA-Z]{8}$";
		Pattern pattern = Pattern.compile(patternString);
		Matcher matcher = pattern.matcher(objString);

		return matcher.matches();
	}

	/**
	 * 验证是否是B502TSD000000格式
	 */
	public static boolean checkSleepDot502T(String objString){
		if (objString == null) {
			return false;
		}

		// Like checkSleepDot502 but without the dash: B502T followed by 8 letters or digits.
		String pattemStr = "^(B502T)[0-9a-zA-Z]{8}$";
		Pattern pattern = Pattern.compile(pattemStr);
		Matcher matcher = pattern.matcher(objString);

		return matcher.matches();
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this==obj){
			return true;
		}
		if(obj==null || getClass()!=obj.getClass()){
			return false;
		}
		
		DeviceManager other=(DeviceManager)obj;
		// Compares TAG rather than address, so two instances of one class that keep the default
		// TAG are equal.
		String addr=TAG;
		String otherAddr=other.TAG;
		if(addr != null ? !(addr.equals(otherAddr)) : otherAddr != null){
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Hashes TAG to stay consistent with equals, giving 0 when TAG is null.
		return TAG!=null ? TAG.hashCode() : 0;
	}

	@Override
	public String toString() {
		return TAG + " connS:" + getConnectionState();
	}
	
}
