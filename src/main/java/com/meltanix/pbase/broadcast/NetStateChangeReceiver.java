package com.meltanix.pbase.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches connectivity changes and tells the registered observers when the phone loses its
 * network or gets one, with its kind (Wi-Fi, 4G, 3G, 2G). One receiver for the process.
 */
public class NetStateChangeReceiver extends BroadcastReceiver {
    /**
     * A single receiver, so register and unregister pair up; unregistering when not registered
     * throws IllegalArgumentException.
     */
    private static final NetStateChangeReceiver INSTANCE = new NetStateChangeReceiver();
    private final List<NetStateChangeObserver> observers = new ArrayList<>();

    @SuppressWarnings("deprecation")
    public static void registerReceiver(Context context) {
        context.registerReceiver(INSTANCE, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void unRegisterReceiver(Context context) {
        context.unregisterReceiver(INSTANCE);
    }

    /**
     * Null and repeated observers are ignored. Static synchronized locks the class, the same lock
     * onReceive takes.
     */
    public static synchronized void registerObserver(NetStateChangeObserver observer) {
        if (observer != null && !INSTANCE.observers.contains(observer)) {
            INSTANCE.observers.add(observer);
        }
    }

    public static synchronized void unRegisterObserver(NetStateChangeObserver observer) {
        INSTANCE.observers.remove(observer);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager counts as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        List<NetStateChangeObserver> copy;
        synchronized (NetStateChangeReceiver.class) {
            // Observers are called on a copy, outside the lock, so one may unregister itself
            // during its call.
            copy = new ArrayList<>(observers);
        }
        for (NetStateChangeObserver observer : copy) {
            // A network that is present but not yet connected is reported as a loss.
            if (info == null || !info.isConnected()) {
                observer.onNetDisconnected();
            } else {
                observer.onNetConnected(typeOf(info));
            }
        }
    }

    /**
     * The kind of a connected network: 5G counts as 4G, mobile kinds not named here as 3G, and a
     * network that is neither Wi-Fi nor mobile (ethernet) as NETWORK_NO.
     */
    @SuppressWarnings("deprecation")
    private static NetworkType typeOf(NetworkInfo info) {
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.NETWORK_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.NETWORK_NO;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkType.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN counts as 4G here.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.NETWORK_4G;
            default:
                return NetworkType.NETWORK_3G;
        }
    }
}
