package smartbed.sdk.core.event;

/**
 * A reply from the mattress (or the router's Wi-Fi list, code -103) on the RxBus: the command
 * code, signed as MattressCommander sends it, and its text. MsgResolver turns it into a
 * listener call.
 */
public class CmdEvent {
    /**
     * Signed: byte codes above 127 arrive negative; -103 marks the router's Wi-Fi list.
     */
    public final int code;
    public final String payload;

    public CmdEvent(int code, String payload) {
        this.code = code;
        this.payload = payload;
    }

    public int getCode() {
        return code;
    }

    public String getPayload() {
        return payload;
    }
}
