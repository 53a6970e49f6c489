package mirivia.cn.smartbedsdk.nsdhelper;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import app.discovery.NsdResolveQueue;

/**
 * Resolves found network services (NSD / mDNS) one at a time: NsdManager takes one resolve per
 * listener, so the queue hands over the next service only when the last one is done.
 */
public class NsdHelper {
    public final NsdManager nsdManager;
    public final NsdManager.ResolveListener listener;
    /**
     * nsdManager and listener are still null while this queue is being constructed.
     */
    public final NsdResolveQueue queue = new NsdResolveQueue(this);

    /** listener hears each resolved service (with its host and port) or failure. */
    public NsdHelper(Context context, NsdManager.ResolveListener listener) {
        this.nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        this.listener = listener;
    }

    public void resolveService(NsdServiceInfo serviceInfo) {
        // A new listener for each call, because NsdManager rejects a listener that is already in
        // use.
        nsdManager.resolveService(serviceInfo, new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo info, int errorCode) {
                listener.onResolveFailed(info, errorCode);
                // Resuming on failure as well keeps the queue from stalling; it runs after the
                // caller's listener, so the next resolve starts only once this one is handled.
                queue.resume();
            }

            @Override
            public void onServiceResolved(NsdServiceInfo info) {
                listener.onServiceResolved(info);
                queue.resume();
            }
        });
    }
}
