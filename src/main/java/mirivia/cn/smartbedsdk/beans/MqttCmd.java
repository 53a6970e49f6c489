package mirivia.cn.smartbedsdk.beans;

/**
 * A mattress command for the MQTT path: its code as an unsigned byte and its payload in Base64.
 */
public class MqttCmd {
    /**
     * As an int, a code byte of 0x80 is held as 128.
     */
    public int code;
    public String payload;

    public MqttCmd(int code, String payload) {
        this.code = code;
        this.payload = payload;
    }
}
