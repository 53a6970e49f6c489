/*
 * Checks the device's network state through ConnectivityManager and WifiManager, and sends
 * form-encoded HTTP POST requests. post builds the body with getParams, which encodes each value
 * with toURLEncoded. It opens the connection through getConnection, adds shared headers in
 * setConnectionParam, and reads the reply with readStream2. SESSION_ID and SID are static state
 * shared by all callers. A 200 response received while SESSION_ID is empty can fill them from its
 * Set-Cookie headers. After that, each POST sends SESSION_ID back as its Cookie header.
 */
package com.pelrerex.sdk.core.nox.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.pelrerex.sdk.util.SdkLog;
import com.pelrerex.sdk.util.StringUtil;
import com.pelrerex.sdk.util.TimeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class NetUtils {

	public enum NetworkType {
		NETTYPE_WIFI, NETTYPE_MOBILE, NETTYPE_NONET
	}

	private static String TAG = NetUtils.class.getSimpleName();
	/**
	 * Built from Set-Cookie segments: a segment starting with sid, plus ";", then any segment
	 * starting with remember. An empty value means nothing has been captured yet, so no Cookie
	 * header is sent.
	 */
	public static String SESSION_ID = "";
	/**
	 * The sid segment with "sid=" removed, so "sid=abc" gives "abc".
	 */
	public static String SID = "";
	// 连接服务器设置的参数
	public static final int CONNECT_TIMEOUT = 30 * 1000;
	/**
	 * Both timeouts are in milliseconds (30000 to connect, 18000 to read) and are applied only by
	 * post.
	 */
	public static final int READ_TIMEOUT = 18 * 1000;

	/**
	 * A null context or no active network gives false. Otherwise it returns isAvailable rather
	 * than isConnected of the active network.
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Looks up the Wi-Fi network itself rather than the active one, so Wi-Fi can report connected
	 * even when it is not the default route. Unlike isNetworkConnected, this needs a non-null
	 * context.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return activeNetwork != null && activeNetwork.isConnected();
	}

	/**
	 * WIFI是否打开
	 */
	public static boolean isWifiEnabled(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// True whenever the Wi-Fi radio is on, even if no network has been joined.
		return wifi.isWifiEnabled();
	}
	
	/**
	 * 获取网关IP
	 */
	public static String getGatewayIP(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifi.getDhcpInfo();
		// DhcpInfo.gateway holds the IPv4 address as an int, and StringUtil.int2IP turns it into
		// text.
		return StringUtil.int2IP(dhcpInfo.gateway);
	}

	/**
	 * Returns the response body only for status 200. Any other status, a null connection or any
	 * exception leaves the result null, because every exception is caught and only logged.
	 */
	public static String post(String urlPath, Map<String, Object> params) {
		String result = null;
		try {
			HttpURLConnection conn = NetUtils.getConnection(urlPath);
			if (conn != null) {
				String content = getParams(params);
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				// The declared length and the bytes written below both come from getBytes() with
				// the platform default charset, so they stay equal.
				conn.setRequestProperty("Content-Length", String.valueOf(content.getBytes().length));
				// Headers must be set before getOutputStream, because HttpURLConnection connects
				// there and refuses request properties afterwards.
				setConnectionParam(conn);
				OutputStream os = conn.getOutputStream();
				os.write(content.getBytes());
				os.flush();
				os.close();
				if (conn.getResponseCode() == 200) {
					// Cookies are read only while SESSION_ID is empty, so later Set-Cookie headers
					// are ignored once a session has been captured.
					if (TextUtils.isEmpty(NetUtils.SESSION_ID)) { // get the first
																	// time
						int i = 0;
						String key;
						// Header fields are walked by index until null; index 0 is the status line
						// and has a null key on many implementations, so a null key is skipped
						// rather than ending the loop.
						while (conn.getHeaderField(i) != null) {
							key = conn.getHeaderFieldKey(i);
							if (key != null && key.equalsIgnoreCase("Set-Cookie")) {
								String cookie = conn.getHeaderField(i); // SessionId
								// Example: "sid=abc;remember=xyz" splits into "sid=abc" and
								// "remember=xyz", giving SESSION_ID "sid=abc;remember=xyz" and SID
								// "abc". A later sid segment replaces any remember part gathered
								// before it.
								String[] items = cookie.split(";");
								for (String s : items) {
									if (s.startsWith("sid")) {
										NetUtils.SESSION_ID = s + ";";
										NetUtils.SID = s.replace("sid=", "");
									}
									if (s.startsWith("remember")) {
										NetUtils.SESSION_ID = NetUtils.SESSION_ID + s;
									}
								}
							}
							i++;
						}
						// Logs only whether a session was captured, never its value.
						SdkLog.log(TAG, "请求成功SESSION_ID：" + !TextUtils.isEmpty(SESSION_ID));
					}
					InputStream inputStream = conn.getInputStream();
					result = readStream2(inputStream);
				}
				// Runs for non-200 replies too; it is skipped only when an exception jumps to the
				// catch.
				conn.disconnect();
			} else {
				// Reached when getConnection returns null, which happens only for a null or empty
				// URL.
				SdkLog.log("\u83b7\u53d6HttpConnectTion\u5931\u8d25");
			}
		} catch (Exception e) {
			SdkLog.log(TAG, "http error");
		}
		SdkLog.log("请求url：" + urlPath + "----请求结果：" + result);
		return result;
	}

	/**
	 * 将输入流转换成字符串
	 */
	private static String readStream2(InputStream inputStream) throws IOException {
		// Collects every byte into a list of boxed Bytes, copies them into one array, and decodes
		// it with the platform default charset. A null stream gives "". The stream is closed here.
		ArrayList<Byte> byteList = new ArrayList<Byte>();
		if (inputStream != null) {
			byte[] buffer = new byte[10240];
			int len = -1;
			while ((len = inputStream.read(buffer)) != -1) {
				for (int i = 0; i < len; i++) {
					byteList.add(buffer[i]);
				}
			}
			inputStream.close();
			byte[] result = new byte[byteList.size()];
			for (int i = 0; i < byteList.size(); i++) {
				result[i] = byteList.get(i);
			}
			return new String(result, 0, result.length);
		}
		return "";
	}

	/**
	 * 拼装参数
	 */
	private static String getParams(Map<String, Object> params) {
		// Keys are appended as-is; values go through toURLEncoded, and null becomes "". For
		// example, {a=1, b=null} gives "a=1&b=" in the map's iteration order. A null or empty map
		// gives "".
		String content = "";
		if (params != null && params.size() > 0) {
			Iterator<Entry<String, Object>> iterator = params.entrySet().iterator();
			StringBuilder sb = new StringBuilder();
			while (iterator.hasNext()) {
				Entry<String, Object> entry = iterator.next();
				sb.append(entry.getKey());
				Object value = entry.getValue();
				String temp = "";
				if (value != null) {
					temp = value.toString();
				}
				sb.append("=").append(NetUtils.toURLEncoded(temp)).append("&");
			}
			// The appended "&" is always the last character, so lastIndexOf finds that trailing
			// one and not one inside a value, since values are URL-encoded.
			sb.deleteCharAt(sb.lastIndexOf("&"));
			content = sb.toString();
		}
		return content;
	}

	/**
	 * 设置连接参数
	 */
	private static void setConnectionParam(HttpURLConnection con) {
		if (con == null) {
			return;
		}
		SdkLog.log(TAG, "SESSION_ID：" + !TextUtils.isEmpty(SESSION_ID));
		// The Cookie header is added only after post has captured a session.
		if (!TextUtils.isEmpty(SESSION_ID)) {
			con.setRequestProperty("Cookie", SESSION_ID);
		}
		con.setRequestProperty("Accept-Language", "en-us");
		con.setRequestProperty("S-userId", "");
		con.setRequestProperty("S-appVer", String.valueOf(0));
		con.setRequestProperty("S-plat", "android");
		con.setRequestProperty("S-osVer", Build.VERSION.RELEASE);
		// Multiplies TimeUtil.getTimeZone() by 3600 and truncates to int; a value of 8 gives
		// 28800, and 5.5 gives 19800.
		con.setRequestProperty("S-timezone", String.valueOf((int) (TimeUtil.getTimeZone() * 3600)));
		con.setRequestProperty("S-model", Build.MODEL);
		con.setRequestProperty("S-status", "2");
		con.setRequestProperty("S-channelId", "10001");
		con.setRequestProperty("S-netWork", "wifi");
	}

	/**
	 * 判断当前的网络类型
	 * 
	 * @return NetworkType 当前的网络类型
	 */
	public static NetworkType getNetworkType(Context context) {
		// No active network gives NETTYPE_NONET. Any active type other than mobile or Wi-Fi also
		// falls through to NETTYPE_NONET.
		NetworkType netType = NetworkType.NETTYPE_NONET;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return netType;
		}
		int nType = info.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			netType = NetworkType.NETTYPE_MOBILE;
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NetworkType.NETTYPE_WIFI;
		}
		return netType;
	}

	/**
	 * utf-8格式转码
	 */
	public static String toURLEncoded(String str) {
		// Null or empty input gives "". URLEncoder turns a space into "+" and "&" into "%26", so
		// "a b&c" becomes "a+b%26c". Any exception also gives "".
		if (str == null || str.equals("")) {
			return "";
		}
		try {
			str = new String(str.getBytes(), "UTF-8");
			str = URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			return "";
		}
		return str;
	}

	/**
	 * A null or empty URL gives null without opening anything. openConnection only creates the
	 * object; the connection is made later by post. A malformed URL throws, and post catches it.
	 */
	public static HttpURLConnection getConnection(String url) throws IOException {
		HttpURLConnection conn = null;
		if (!TextUtils.isEmpty(url)) {
			URL conUrl = new URL(url);
			conn = (HttpURLConnection) conUrl.openConnection();
		}
		return conn;
	}

}
