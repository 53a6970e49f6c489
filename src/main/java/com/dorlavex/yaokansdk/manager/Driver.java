/*
 * Turns device operations into short hex command strings and sends each one to the device `did`
 * through `WANManager.instanceWANManager().publishDown`. Simple operations send a fixed
 * four-character code. Operations that carry data put a two-character header in front of the
 * `YKTools` TEXT encoding of their payload, which is either a protocol string with a flag appended
 * or the Gson JSON of a request model. `getQueryCode` builds the same kind of string but returns
 * it instead of sending it.
 */
package com.dorlavex.yaokansdk.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dorlavex.yaokansdk.model.HardDeleteRc;
import com.dorlavex.yaokansdk.model.HardDownloadRc;
import com.dorlavex.yaokansdk.model.HardSendCode;
import com.dorlavex.yk.YKTools;

class Driver {

    /**
     * Device id that `send` passes to `publishDown`; both constructors set it, but only the
     * two-argument constructor sets `mac`.
     */
    private String did;
    private String mac;
    public static final String LIGHT_TEST = "1902";
    /**
     * Fixed protocol strings that `rfStudy`, `rfStop` and `getQueryCode` extend with flags or key
     * fields before encoding them.
     */
    public static final String YBL_PRO = "0066EC1D70801408910202D0AEE0350000F410E2422000814260481B424A961A3FF0631063120B089F6C2929C00401532000B4000001000022080055060000000023A421540006000000000000000060FF00001F1050A117000030008A187F7F";
    public static final String YLT_PRO = "0066EC1D30801408910202D0AEE0350000F410E2422000814271CE1C425B1C1C9DD879102C210F0A1F7D2920E06800532800B40000010000220400AA060000000091D391D3051F010000000003FFFF60FF00001F1070033F000030008A18FF7F";
    public static final String YK_PRO = "0066EC1D70801408910202D0AEE0350000F410E2422000814271CE1C425B1C1C1FF8211062120F0A9F6C2929C00802531800B40000010000220400AA060000000091D391D3051F010000000003FFFF60FF00001F1050C00F000230008A183F7F";

    public Driver(String mac, String did) {
        this.mac = mac;
        this.did = did;
    }

    public Driver(String did) {
        this.did = did;
    }

    //校验固件版本是否升级
    public void checkVersion() {
        send(Driver.CHECK_VERSION);
    }

    //融合固件升级
    public void update() {
        send(OTA_UPDATE);
    }

    static final String INIT = "2002";

    public void init() {
        send(INIT);
    }

    static final String RESET = "2003";

    public void reset() {
        send(RESET);
    }

    static final String STUDY_CODE_IR = "1101";

    public void study() {
        send(STUDY_CODE_IR);
    }

    /**
     * Algorithm codes 3066 and 3145 share the `YLT_PRO` branch and 3175 uses `YBL_PRO`; either way
     * a "01" flag is appended and the encoded result goes out under header "15". Any other code
     * falls back to the plain `STUDY_CODE_433` command.
     */
    public void rfStudy(int aglo) {
        switch (aglo) {
            case 3066:
            case 3145:
                send("15" + new YKTools().encode(YKTools.TEXT, YLT_PRO + "01"));
                break;
            case 3175:
                send("15" + new YKTools().encode(YKTools.TEXT, YBL_PRO + "01"));
                break;
            default:
                send(STUDY_CODE_433);
                break;
        }
    }

    /**
     * A null or empty `pro` sends the plain `STUDY_CODE_433` command; otherwise the caller's
     * protocol string gets the "01" start flag and header "15", as in `rfStudy`.
     */
    public void rfStudyV2(String pro) {
        if (!TextUtils.isEmpty(pro)) {
            send("15" + new YKTools().encode(YKTools.TEXT, pro+"01"));
        } else {
            send(STUDY_CODE_433);

        }
    }
    static final String STUDY_CODE_433 = "1201";
    /**
     * Mirrors `rfStudy` with the same algorithm branches, but appends the "00" flag, and the
     * default case sends `END_STUDY_CODE_433`.
     */
    public void rfStop(int aglo) {
            switch (aglo) {
                case 3066:
                case 3145:
                    send("15" + new YKTools().encode(YKTools.TEXT, YLT_PRO + "00"));
                    break;
                case 3175:
                    send("15" + new YKTools().encode(YKTools.TEXT, YBL_PRO + "00"));
                    break;
                default:
                    send(END_STUDY_CODE_433);
                    break;
            }
    }

    static final String END_STUDY_CODE_IR = "1100";
    static final String END_STUDY_CODE_433 = "1200";

    public void stopStudy() {
        send(END_STUDY_CODE_IR);
    }

    static final String CHECK_VERSION = "2101";
    static final String OTA_UPDATE = "2102";

    /**
     * Every command method funnels through here, so the target device is always the `did` given at
     * construction.
     */
    void send(String data) {
        WANManager.instanceWANManager().publishDown(did, data);
    }

    private static String HEAD_REGISTER = "50";

    /**
     * Header "50" followed by the encoded `appId`/`appSecret` query string taken from the `Yaokan`
     * constants.
     */
    public void register() {
        send(HEAD_REGISTER + new YKTools().encode(YKTools.TEXT, "appId=" + Yaokan.APP_ID + "&appSecret=" + Yaokan.APP_SECRET));
    }

    static final String LIGHT_OPEN = "1901";
    static final String LIGHT_CLOSE = "1900";

    /**
     * Shares header "51" with `downloadRc`, but encodes the caller's code string as given instead
     * of building JSON.
     */
    public void downCtrl(String code) {
        send(HEAD_DOWNLOAD_RC + new YKTools().encode(YKTools.TEXT, code));
    }

    public void light(boolean isOpen) {
        send(isOpen ? LIGHT_OPEN : LIGHT_CLOSE);
    }

    public void lightTest() {
        send(LIGHT_TEST);
    }

    static final String DEVICE_INFO = "2301";


    public void deviceInfo() {
        send(DEVICE_INFO);
    }

    private static String head = "07";
    private static String HEAD_DOWNLOAD_RC = "51";
    private static String HEAD_SEND_CODE = "52";
    private static String HEAD_READ_RC_STATUS = "53";
    private static String HEAD_DELETE_RC = "54";

    /**
     * Serialises the id and name into `HardDownloadRc` JSON and then encodes it, so the device
     * receives "51" plus encoded JSON.
     */
    public void downloadRc(String id, String name) {
        String info = new Gson().toJson(new HardDownloadRc(id, name));
        send(Driver.HEAD_DOWNLOAD_RC + new YKTools().encode(YKTools.TEXT, info));

    }

    /**
     * The index is turned into a string by concatenation, so 5 becomes "5" inside the
     * `HardSendCode` JSON.
     */
    public void sendCode(String rcId, int index) {
        String info = new Gson().toJson(new HardSendCode(rcId, "" + index));
        send(Driver.HEAD_SEND_CODE + new YKTools().encode(YKTools.TEXT, info));
    }


    /**
     * The second `HardDeleteRc` field is always "01".
     */
    public void deleteRc(String rcId) {
        String info = new Gson().toJson(new HardDeleteRc(rcId, "01"));
        send(Driver.HEAD_DELETE_RC + new YKTools().encode(YKTools.TEXT, info));
    }

    /**
     * Key type "23" selects head "08" and every other value selects "07"; a null `keyType` throws
     * `NullPointerException` because the switch is on a String.
     */
    public static String getQueryCode(int index, String keyCode, String keyType) {
        String keyHead;
        switch (keyType) {
            case "23":
                keyHead = "08";
                break;
            case "07":
                keyHead = "07";
                break;
            default:
                keyHead = "07";
                break;
        }
        String defProtocol = YK_PRO;
        // The slot field is `(index - 1) * 6 + 13` written in decimal: index 1 gives "13", then
        // "FFFE010" + "1" + "00", the key code and "0401"; index 2 gives "19".
        String pro=defProtocol + ((index - 1) * 6 + 13) + "FFFE010" + index + "00"
                + keyCode + "0401";
        String code = new YKTools().encode(YKTools.TEXT, pro);
        // Removes any carriage returns and line feeds the encoder produced, so the returned code
        // is one line after its two-character head.
        return keyHead + code.replaceAll("\r", "").replaceAll("\n", "");
    }

    //语音信息
    static final String VOICE_INFO = "4301";

    public void voiceInfo() {
        send(VOICE_INFO);
    }

    //语音升级
    static final String VOICE_OTA_UPDATE = "4302";

    public void updateVoice() {
        send(VOICE_OTA_UPDATE);
    }

    //开关设置
    public void setVoice(String isOpen) {
        // The caller's value follows header "44" as it is, with no encoding.
        send("44" + isOpen);
    }
}
