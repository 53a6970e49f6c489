/*
 * Callbacks for WLAN lists, WLAN setting results, connection status, mattress info and command
 * replies; onBedDataArrived is the only one that passes no data.
 */
package mirivia.cn.smartbedsdk;

public interface OnSmartMattressMsgArrivedListener {

    void onWlanListArrived(String wlanList);

    void onWlanSettingChanged(int requestCode, String result);

    void onConnectInfoMsgArrived(int connectedStatus);

    void onBedDataArrived();

    void onMattressInfoArrived(MattressInfo matInfo);

    void onCmdReceiveMsgArrived(MsgType msgType, String msgString);
}
