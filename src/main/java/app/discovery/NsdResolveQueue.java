/*
 * Serialises NSD service resolution by queueing services and handing them to the helper one at a
 * time. The resolving flag marks a resolve in flight, so addService only starts the chain when it
 * is idle.
 */
package app.discovery;

import android.net.nsd.NsdServiceInfo;

import java.util.LinkedList;

import mirivia.cn.smartbedsdk.nsdhelper.NsdHelper;

public class NsdResolveQueue {

    public final NsdHelper nsdHelper;

    // 是否正在逐个解析队列中的服务
    public boolean resolving = false;
    public final LinkedList<NsdServiceInfo> resolveQueue = new LinkedList<>();

    public NsdResolveQueue(NsdHelper nsdHelper){
        this.nsdHelper = nsdHelper;
    }


    public void resume(){
        resolving = true;
        resolveNext();
    }
    public void addService(NsdServiceInfo serviceInfo){
        resolveQueue.add(serviceInfo);
        if(!resolving){
            resolving = true;
            resolveNext();
        }
    }

    /**
     * An empty queue clears the flag, so the next addService starts the chain again; resume forces
     * it to continue whatever the flag says.
     */
    public final void resolveNext() {
        NsdServiceInfo nextService = resolveQueue.pollFirst();
        if(nextService != null){
            nsdHelper.resolveService(nextService);
        }else{
            resolving = false;
        }
    }
}
