/*
 * Adds aroma, one-key start and stop, aroma timer and alarm preview commands to Nox2BManager, as a
 * process-wide singleton. Each command first calls checkBluetoothState with a callback type and
 * returns without sending if that fails. Otherwise it queues a Runnable on the shared
 * sTheadExecutor. The Runnable builds a Nox2Packet request, sends it through requestDevice with a
 * command byte and timeout, stamps the same callback type on the result and hands it to
 * dataCallback. Calls return before the device answers, and results arrive later on listeners.
 */
package com.pelrerex.sdk.core.nox;

import android.content.Context;

import com.pelrerex.sdk.core.nox.domain.AromaTimer;
import com.pelrerex.sdk.core.nox.domain.SLPLight;
import com.pelrerex.sdk.core.nox.interfs.INoxManager;
import com.pelrerex.sdk.core.nox.interfs.ISleepAidManager;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.ble.BleManager;

import java.util.List;

/**
 * 胶囊睡眠仪2B设备
 *
 */
public class NoxSABManager extends Nox2BManager {
	
	/**
	 * Cached instance; release clears it so the next getInstance builds a new manager.
	 */
	private static NoxSABManager sManager;
	
	protected NoxSABManager(Context context) {
		super(context);
	}
	
	@Override
	public void release() {
		super.release();
		sManager = null;
	}
	
	/**
	 * Synchronized so concurrent first calls create a single instance; later calls ignore their
	 * context and return the cached one.
	 */
	public synchronized static NoxSABManager getInstance(Context context){
		if(sManager == null){
			sManager = new NoxSABManager(context);
		}
		return sManager;
	}
	
	/**
	 * 设置香薰模式
	 * @param ctrlMode
	 * @param aromaSpeed
	 * @param timeout
	 */
	public void aromaOpt(final ISleepAidManager.SleepAidCtrlMode ctrlMode, final INoxManager.AromaSpeed aromaSpeed, final int timeout){
		if(!checkBluetoothState((short) 5015)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				Nox2Packet.AromatherapyReq aromatherapyReq = new Nox2Packet.AromatherapyReq(ctrlMode, aromaSpeed);
				// Command byte 55 carries the mode and speed; the callback type set afterwards
				// matches the one checked above, so listeners can pair results with calls.
				CallbackData cbData = requestDevice((byte) 55, aromatherapyReq, timeout);
				cbData.setCallbackType((short) 5015);
				dataCallback(cbData);
			}
		});
	}
	
	/**
	 * 一键开始请求
	 * @param aromaRate
	 * @param brightness
	 * @param lightType
	 * @param light
	 * @param timeout
	 */
	public void oneKeyStart(final byte aromaRate, final byte brightness, final byte lightType, final SLPLight light, final int timeout){
		if(!checkBluetoothState((short) 5020)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				Nox2Packet.OneKeyStartReq request = new Nox2Packet.OneKeyStartReq(aromaRate, brightness, lightType, light);
				CallbackData cbData = requestDevice((byte) 56, request, timeout);
				cbData.setCallbackType((short) 5020);
				dataCallback(cbData);
			}
		});
	}
	
	/**
	 * 一键关闭请求
	 * @param timeout
	 */
	public void oneKeyStop(final int timeout){
		if(!checkBluetoothState((short) 5021)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				Nox2Packet.OneKeyStopReq request = new Nox2Packet.OneKeyStopReq();
				// Shares command byte 56 with oneKeyStart; only the request object and callback
				// type 5021 differ, which is how listeners tell the two results apart.
				CallbackData cbData = requestDevice((byte) 56, request, timeout);
				cbData.setCallbackType((short) 5021);
				dataCallback(cbData);
			}
		});
	}
	
	/**
	 * 设置香薰定时
	 * @param cmd
	 * @param timerList
	 * @param timeout
	 */
	public void aromaTimerSet(final INoxManager.AromaCtrlMode cmd, final List<AromaTimer> timerList, final int timeout){
		if(!checkBluetoothState((short) 5018)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				Nox2Packet.AromatherapyTimerReq request = new Nox2Packet.AromatherapyTimerReq(cmd, timerList);
				// Timer set and timer get both use command byte 45, distinguished by request
				// object and callback types 5018 and 5019.
				CallbackData cbData = requestDevice((byte) 45, request, timeout);
				cbData.setCallbackType((short) 5018);
				dataCallback(cbData);
			}
		});
	}
	
	/**
	 * 获取香薰定时
	 * @param timeout
	 */
	public void aromaTimerGet(final int timeout){
		if(!checkBluetoothState((short) 5019)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				Nox2Packet.GetReq request = new Nox2Packet.GetReq();
				CallbackData cbData = requestDevice((byte) 45, request, timeout);
				cbData.setCallbackType((short) 5019);
				// On success the TimerGetRsp packet is replaced by its list field, so listeners
				// receive the timer list; a failed result is passed on unchanged.
				if(cbData.isSuccess()){
					Nox2Packet.TimerGetRsp timerGetRsp = (Nox2Packet.TimerGetRsp) cbData.getResult();
					cbData.setResult(timerGetRsp.list);
				}
				dataCallback(cbData);
			}
		});
	}
	
	/**
	 * 预览铃声
	 * @param aromaRate
	 * @param volume
	 * @param brightness
	 * @param musicId
	 * @param timeout
	 */
	public void alarmPreviewStart(final byte aromaRate, final byte volume, final byte brightness, final int musicId, final int timeout){
		if(!checkBluetoothState((short) 3006)){
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Device type is read from getDeviceType when the task runs; the request takes
				// aromaRate after brightness, unlike this method's parameter order.
				Nox2Packet.AlarmPreviewReq request = new Nox2Packet.AlarmPreviewReq(getDeviceType(), (byte) 3, volume, brightness, aromaRate, musicId);
				CallbackData cbData = requestDevice((byte) 52, request, timeout);
				cbData.setCallbackType((short) 3006);
				dataCallback(cbData);
			}
		});
	}
	
	/**
	 * Returns this manager itself as the BLE master.
	 */
	@Override
	public BleManager getMaster() {
		return this;
	}
}
