/*
 * Stand-in for the Wi-Fi helpers of Espressif's ESP-Touch v2 library
 * (com.espressif.iot.esptouch2.provision.TouchNetUtil), which no registry here serves: only the
 * members the provisioning screens call, each a real lookup over WifiManager, WifiInfo and
 * NetworkInterface.
 */
package com.espressif.iot.esptouch2.provision;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiSsid;
import android.os.Build;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Enumeration;

public class TouchNetUtil {
    /** Wi-Fi is on and the phone is joined to a network. */
    public static boolean isWifiConnected(WifiManager wifiManager) {
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return false;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        return info != null && info.getNetworkId() != -1;
    }

    /** The SSID as text, without the quotes WifiInfo puts around UTF-8 names. */
    public static String getSsidString(WifiInfo info) {
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** WifiInfo's IPv4 address int (lowest byte first) as an address. */
    public static InetAddress getAddress(int ip) {
        byte[] b = {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
        try {
            return InetAddress.getByAddress(b);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    public static InetAddress getIPv4Address() {
        return firstAddress(Inet4Address.class);
    }

    public static InetAddress getIPv6Address() {
        return firstAddress(Inet6Address.class);
    }

    /** The first non-loopback address of that family on an interface that is up, or null. */
    private static InetAddress firstAddress(Class<? extends InetAddress> family) {
        try {
            Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
            if (all == null) {
                return null;
            }
            for (NetworkInterface ni : Collections.list(all)) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (family.isInstance(a) && !a.isLoopbackAddress()) {
                        return a;
                    }
                }
            }
        } catch (SocketException e) {
            return null;
        }
        return null;
    }

    /** A frequency (MHz) in the 5 GHz band. */
    public static boolean is5G(int frequency) {
        return frequency > 4900 && frequency < 5900;
    }

    /** The SSID's raw bytes, or orElse when the platform does not give them. */
    public static byte[] getRawSsidBytesOrElse(WifiInfo info, byte[] orElse) {
        if (info == null) {
            return orElse;
        }
        byte[] raw;
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                WifiSsid ssid = info.getWifiSsid();
                raw = ssid == null ? null : ssid.getBytes();
            } else { // hidden before API 33
                Object ssid = WifiInfo.class.getMethod("getWifiSsid").invoke(info);
                raw = ssid == null ? null : (byte[]) ssid.getClass().getMethod("getOctets").invoke(ssid);
            }
        } catch (ReflectiveOperationException e) {
            return orElse;
        }
        return raw == null || raw.length == 0 ? orElse : raw;
    }
}
