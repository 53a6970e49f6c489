package com.dorlavex.yaokansdk.esptouch;

import java.util.List;

/**
 * A SmartConfig run, as the provisioning screens hold it: configure it, start it (blocking until
 * enough devices answered or it timed out) and interrupt it from another thread.
 */
public interface IEsptouchTask {
    void setPackageBroadcast(boolean broadcast);

    void setEsptouchListener(IEsptouchListener listener);

    void interrupt();

    /**
     * EsptouchTask blocks the caller for up to 58 s. It returns null when the answer port is
     * taken.
     */
    List<IEsptouchResult> executeForResults(int expected);
}
