/*
 * Discovers devices by sending a multicast message and then waiting for a JSON reply.
 * sendMulticast returns the socket it sent on, and that socket is passed to listenMulticast, which
 * closes it.
 */
package com.pelrerex.sdk.core.nox.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.pelrerex.sdk.util.SdkLog;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import org.json.JSONObject;

public class UDPUtils {

	/**
	 * Holds a Wi-Fi multicast lock while listening. It returns the first reply whose ret is 0, or
	 * null if the time runs out. setSoTimeout makes receive throw on expiry; the outer catch
	 * swallows that, and null is returned.
	 */
	public static UDPRespone listenMulticast(Context context, MulticastSocket multicastSocket, int timeout) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiManager.MulticastLock multicastLock = wifi.createMulticastLock("multicastlock");
		multicastLock.acquire();

		byte[] by = new byte[1024];
		String data = null;
		UDPRespone result = null;
		try {
			long now = System.currentTimeMillis();
			long start = now;
			multicastSocket.setSoTimeout(timeout);
			while ((now - start) < timeout) {
				DatagramPacket dp = new DatagramPacket(by, by.length);
				multicastSocket.receive(dp);// 会阻塞
				data = new String(dp.getData()).trim();
				SdkLog.log(UDPUtils.class.getSimpleName(), "UDPUtil 开始接收组播:" + data);
				if (null != data) {
					JSONObject obj = new JSONObject(data);
					// optInt gives 0 when "ret" is absent, so such a reply is treated as a
					// success.
					int ret = obj.optInt("ret");
					String msg = obj.optString("msg");
					JSONObject infoobj = obj.optJSONObject("info");

					if (ret == 0) {
						UDPRespone respone = new UDPRespone();
						try {
							respone.setRet(ret);
							respone.setMsg(msg);
							UDPRespone.Info info = new UDPRespone.Info();
							info.setDevname(infoobj.optString("devname"));
							info.setDevid(infoobj.optString("devid"));
							info.setIp(infoobj.optString("ip"));
							info.setMac(infoobj.optString("mac"));
							info.setVer(infoobj.optString("ver"));

							respone.setInfo(info);

							result = respone;
							break;
						} catch (Exception e) {
							// If "info" is missing, the setters throw. The partly filled response
							// is still returned because result is set before the rethrow, which
							// the outer catch swallows.
							result = respone;
							throw e;
						}
					} else {
						SystemClock.sleep(20);
					}
				} else {
					SystemClock.sleep(20);
				}
				now = System.currentTimeMillis();
			}

			multicastSocket.close();
			multicastSocket.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
		}
		multicastLock.release();
		return result;
	}

	/**
	 * 发送组播对象
	 */
	public static MulticastSocket sendMulticast(String ip, int port, String message) {
		// Returns null on any failure. setLoopbackMode takes a disable flag, so false asks for
		// loopback to stay on.
		try {
			InetAddress addr = InetAddress.getByName(ip);
			MulticastSocket ms = new MulticastSocket();
			// 加入到广播组
			ms.joinGroup(addr);
			// 设置本地回环模式
			ms.setLoopbackMode(false);
			// 构造发送信息
			DatagramPacket dp = new DatagramPacket(message.getBytes(), message.length(), addr, port);
			ms.send(dp);
			return ms;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
