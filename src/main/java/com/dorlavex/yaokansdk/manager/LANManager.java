package com.dorlavex.yaokansdk.manager;

import android.app.Application;

import com.dorlavex.yaokansdk.model.LanDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * The hubs known on the local network, by MAC: EspTouch puts each hub it configured here
 * (putSc), and the WAN side looks them up when a hub it has no record of reports in.
 */
public class LANManager extends BaseManager {
    private static volatile LANManager lanManager;
    /**
     * Guarded by this: every access goes through a synchronized method, and new readers must be
     * synchronized too.
     */
    private final Map<String, LanDevice> devices = new HashMap<>();

    private LANManager(Application application) {
        this.ctx = application;
    }

    /**
     * The first call creates the manager; later calls return it.
     */
    public static LANManager instanceLANManager(Application application) {
        // The unlocked check keeps later calls lock-free. It is sound only because lanManager is
        // volatile. An Application passed on a later call is ignored.
        if (lanManager == null) {
            synchronized (LANManager.class) {
                if (lanManager == null) {
                    lanManager = new LANManager(application);
                }
            }
        }
        return lanManager;
    }

    /**
     * Null until instanceLANManager(Application) has run.
     */
    public static LANManager instanceLANManager() {
        return lanManager;
    }

    /**
     * Forgets the hubs found so far, before a new configuration run.
     */
    public synchronized void reset() {
        devices.clear();
    }

    /**
     * Records a hub EspTouch configured, by its MAC (upper case, no colons).
     */
    public synchronized void putSc(String mac) {
        // Null and empty MACs are dropped, and a MAC seen again keeps its first LanDevice.
        if (mac != null && !mac.isEmpty() && !devices.containsKey(mac)) {
            devices.put(mac, new LanDevice(mac));
        }
    }

    /**
     * Null for a null MAC or one not put since the last reset. The key must match putSc's form
     * exactly.
     */
    public synchronized LanDevice LanDevice(String mac) {
        return mac == null ? null : devices.get(mac);
    }
}
