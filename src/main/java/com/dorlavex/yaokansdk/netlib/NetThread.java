package com.dorlavex.yaokansdk.netlib;

import android.content.Context;
import android.text.TextUtils;

import com.dorlavex.yaokansdk.manager.Yaokan;
import com.dorlavex.yaokansdk.model.WifiBean;
import com.dorlavex.yaokansdk.model.YkMessage;
import com.dorlavex.yaokansdk.model.e.MsgType;

/**
 * Watches the phone's Wi-Fi while a configuration screen is shown (Yaokan.onConfigResume /
 * onConfigPause) and reports each change as MsgType.WiFiStatus: code 0 with a WifiBean when the
 * phone is on a network, code 3 when it has lost it. It checks once a second until told to quit.
 */
public class NetThread extends Thread {
    private static final long PERIOD_MS = 1000;
    /**
     * The name given when the SSID cannot be read; it counts as not connected.
     */
    private static final String UNKNOWN = "<unknown ssid>";
    private final Context context;
    /**
     * volatile, so run sees the quit flag that submitQuit sets from another thread.
     */
    private volatile boolean quit;

    public NetThread(Context context) {
        super("yk-net");
        this.context = context;
    }

    public void submitQuit() {
        quit = true;
        // The interrupt cuts the sleep short, so the thread stops at once instead of up to a
        // second later.
        interrupt();
    }

    @Override
    public void run() {
        // null never equals now, so the first pass always reports the current state.
        String last = null;
        while (!quit) {
            String ssid = Yaokan.getCurrentWifiSSID(context);
            boolean connected = !TextUtils.isEmpty(ssid) && !UNKNOWN.equals(ssid);
            // Every disconnected state maps to "", so repeated disconnected checks compare equal
            // and are reported once.
            String now = connected ? ssid : "";
            if (!now.equals(last)) {
                last = now;
                if (connected) {
                    Yaokan.instance().onBBC(MsgType.WiFiStatus, new YkMessage(0, ssid, new WifiBean(ssid)), null);
                } else {
                    Yaokan.instance().onBBC(MsgType.WiFiStatus, new YkMessage(3, ""), null);
                }
            }
            try {
                Thread.sleep(PERIOD_MS);
            } catch (InterruptedException e) {
                // Any interrupt ends the thread, even one that came without quit being set.
                return;
            }
        }
    }
}
