/*
 * Wraps one connection status code that is meant to match the constants below; neither the
 * constructor nor the setter checks this, so any int is stored.
 */
package mirivia.cn.smartbedsdk;

/**
 * Bedding Data: Connect status
 * `````````````````````````````````````````````````````````````````````````````````
 */
public class MattressConnInfo {

    public MattressConnInfo(int connectedStatus){
        this.connectedStatus=connectedStatus;
    }

    public int  connectedStatus;
    public int getConnectedStatus() {
        return connectedStatus;
    }

    public void setConnectedStatus(int connectedStatus) {
        this.connectedStatus = connectedStatus;
    }

    /**
     * Each state has a distinct code, so a status can be compared with == against these constants.
     */
    public static final int CONNECTED=0xc8;
    public static final int DISCONNECTED=0x190;
    public static final int CLIENT_FULL=0xca;
    public static final int CONNECT_ERR=0x194;
    public static final int  CONNECTING=0xcc;
}
