package com.dorlavex.yaokansdk.manager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the MQTT link to the broker named by the cloud's init (Yaokan.getMUrl) while hubs are
 * stored: started by Yaokan once there is a hub, stopped by onTerminate / onDestroy.
 */
public class WanService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // Yaokan must already have the broker URL when the service is created.
        WANManager.instanceWANManager(getApplication(), Yaokan.instance().getMUrl()).connect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky: if the system kills the service it restarts it, which reruns onCreate and
        // reconnects.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (WANManager.instanceWANManager() != null) {
            WANManager.instanceWANManager().disconnect();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
