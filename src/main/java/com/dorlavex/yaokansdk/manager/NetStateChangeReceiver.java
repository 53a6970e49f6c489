/*
 * Runs one process-wide receiver for connectivity broadcasts and relays each change to the
 * registered observers. The receiver is registered once, with the first context given, and
 * observers are kept in a list with no null and no duplicate entries. On each broadcast it reads
 * the active network and calls every observer with either disconnected or connected plus WIFI,
 * MOBILE or OTHER. The static methods synchronize on the class, and dispatch copies the list under
 * that same lock.
 */
package com.dorlavex.yaokansdk.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorlavex.yaokansdk.callback.NetStateChangeObserver;
import com.dorlavex.yaokansdk.model.NetworkType;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches connectivity changes and tells the registered observers when the phone loses its
 * network or gets one (with its kind). One receiver for the process.
 */
public class NetStateChangeReceiver extends BroadcastReceiver {
    private static final NetStateChangeReceiver INSTANCE = new NetStateChangeReceiver();
    private final List<NetStateChangeObserver> observers = new ArrayList<>();
    /**
     * Holds the context the receiver was registered with, and non-null means registered;
     * unregistering goes through it, not through the caller's context.
     */
    private static Context registeredWith;

    @SuppressWarnings("deprecation")
    static synchronized void registerReceiver(Context context) {
        // Later calls are ignored, so each broadcast is never delivered twice.
        if (registeredWith == null) {
            context.registerReceiver(INSTANCE, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registeredWith = context;
        }
    }

    /** Only a registered receiver is unregistered, so undoing twice is harmless. */
    static synchronized void unRegisterReceiver(Context context) {
        if (registeredWith != null) {
            registeredWith.unregisterReceiver(INSTANCE);
            registeredWith = null;
        }
    }

    static synchronized void registerObserver(NetStateChangeObserver observer) {
        if (observer != null && !INSTANCE.observers.contains(observer)) {
            INSTANCE.observers.add(observer);
        }
    }

    static synchronized void unRegisterObserver(NetStateChangeObserver observer) {
        INSTANCE.observers.remove(observer);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        List<NetStateChangeObserver> copy;
        // The list is copied under the static methods' lock, so an observer can unregister itself
        // during dispatch without a ConcurrentModificationException.
        synchronized (NetStateChangeReceiver.class) {
            copy = new ArrayList<>(observers);
        }
        for (NetStateChangeObserver observer : copy) {
            // No active network, or one that is not yet connected, counts as disconnected.
            if (info == null || !info.isConnected()) {
                observer.onNetDisconnected();
            } else {
                // Network types other than Wi-Fi and mobile, such as Ethernet, are reported as
                // OTHER.
                observer.onNetConnected(info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI
                        : info.getType() == ConnectivityManager.TYPE_MOBILE ? NetworkType.MOBILE : NetworkType.OTHER);
            }
        }
    }
}
