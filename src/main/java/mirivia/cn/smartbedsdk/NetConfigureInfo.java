package mirivia.cn.smartbedsdk;

/**
 * Progress of the mattress's Wi-Fi setup on the RxBus: 160 success, 161 phone network error,
 * 162 timeout, 163 server or parse error (with msg), 164 in progress (MsgResolver).
 */
public class NetConfigureInfo {
    public int status;
    public String msg;

    /**
     * msg stays null here; the class doc gives a msg only for status 163.
     */
    public NetConfigureInfo(int status) {
        this.status = status;
    }

    public NetConfigureInfo(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
