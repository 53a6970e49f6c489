/*
 * Starts MyBedCmdService for a mattress address and relays events from the shared RxBus to a
 * single listener. The Builder gathers the context, the address, the notification settings and the
 * listener. startForegroundServiceIntent checks the address, passes these values to the service as
 * intent extras and, only when a listener is set, subscribes to four event types. The subscribers
 * update isConnected and the static keepConn flag, and together these decide whether a
 * DISCONNECTED status triggers a reconnect or reaches the listener. stopForegroundServiceIntent
 * undoes all of this.
 */
package mirivia.cn.smartbedsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import smartbed.sdk.core.event.CmdEvent;
import smartbed.sdk.core.event.DisconnectEvent;
import app.netconfig.MsgResolver;
import app.util.LogUtil;
import app.util.RxBus;

import mirivia.cn.smartbedsdk.service.MyBedCmdService;

public class SmartMattressConnector extends MsgResolver {
    public Context context;
    public String miriviaIp;
    /**
     * Static, so every instance shares it: a -35 command or any instance's stop clears it for all
     * of them. While it is true, DISCONNECTED calls reConn instead of the listener, and CONNECTING
     * is forwarded.
     */
    public static boolean keepConn = false;
    /**
     * Within this class it is written only by the connection-status subscriber. That subscriber
     * exists only if a listener was set at start, so without a listener it stays false.
     */
    public boolean isConnected;
    /**
     * Overwritten by the constructor with the Builder value, which defaults to this same icon if
     * setSmallIcon was never called.
     */
    public int smallIcon = R.drawable.ic_stat_name;//默认推送通知左下角小图标
    public String appName = "mirivia";              //默认推送通知标题
    public String contentText = "";                //默认推送通知正文
    public int bgColor;                            //android N 以上系统默认透明显示
    public OnSmartMattressMsgArrivedListener onSmartMattressMsgArrivedListener;
    /**
     * Each subscription is recreated only when it is null or disposed, so repeated starts do not
     * stack duplicate subscribers.
     */
    public Disposable connStatusSub, controlSub, mattressInfoSub, netConfigSub;
    public int notificationId ;

    /**
     * Copies every Builder field, so Builder defaults (appName "mirivia", notificationId -1,
     * contentText null) replace the field initialisers above.
     */
    public SmartMattressConnector(Builder builder) {
        context = builder.context;
        miriviaIp = builder.miriviaIp;
        smallIcon = builder.smallIcon;
        appName = builder.appName;
        contentText = builder.contentText;
        bgColor = builder.bgColor;
        notificationId = builder.notificationId;
        onSmartMattressMsgArrivedListener = builder.onSmartMattressMsgArrivedListener;
    }

    /**
     * Each setter returns this for chaining. build hands the builder to the constructor, which
     * copies the fields, so changing the builder afterwards leaves the built connector as it was.
     */
    public static class Builder {
        public Context context;
        public String miriviaIp;
        public int smallIcon = R.drawable.ic_stat_name;
        public String appName = "mirivia";
        public String contentText;
        public int bgColor;
        public int notificationId = -1;
        public OnSmartMattressMsgArrivedListener onSmartMattressMsgArrivedListener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMiriviaIp(String miriviaIp) {
            this.miriviaIp = miriviaIp;
            return this;
        }

        public Builder setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        /**
         * Stored as appName, which reaches the service under the app_name extra.
         */
        public Builder setNotificationName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        public Builder setNotificationContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setBgColorAndroidN(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Builder setOnSmartMattressMsgArrivedListener(OnSmartMattressMsgArrivedListener onSmartMattressMsgArrivedListener) {
            this.onSmartMattressMsgArrivedListener = onSmartMattressMsgArrivedListener;
            return this;
        }

        public SmartMattressConnector build() {
            return new SmartMattressConnector(this);
        }
    }


    /**
     * Registers one RxBus subscriber each for connection status, commands, mattress info and
     * network configuration. All of them read onSmartMattressMsgArrivedListener when an event
     * arrives, not when they are created.
     */
    private void getRxSubscribeRCV() {
        if (connStatusSub == null || connStatusSub.isDisposed()) {
            connStatusSub = RxBus.getInstance().subscribe(MattressConnInfo.class, new Consumer<MattressConnInfo>() {
                @Override
                public void accept(MattressConnInfo mattressConnInfo) throws Exception {
                    int status = mattressConnInfo.getConnectedStatus();
                    LogUtil.logDebug(status + "");
                    // isConnected is updated before the switch. That way, after DISCONNECTED,
                    // reConn reaches startForegroundServiceIntent with false and does not return
                    // early. CONNECTING and other codes leave it unchanged.
                    if (status == MattressConnInfo.CONNECTED) {
                        isConnected = true;
                    } else if (status == MattressConnInfo.DISCONNECTED || status == MattressConnInfo.CLIENT_FULL || status == MattressConnInfo.CONNECT_ERR) {
                        isConnected = false;
                    }

                    switch (status) {
                        // No break here, so CONNECTED falls through and reaches the listener the
                        // same way as CLIENT_FULL and CONNECT_ERR, carrying its own code.
                        case MattressConnInfo.CONNECTED://IP connected yet

                        case MattressConnInfo.CLIENT_FULL://已断开IP的服务
                        case MattressConnInfo.CONNECT_ERR://IP can not connect
                            if (onSmartMattressMsgArrivedListener != null) {
                                onSmartMattressMsgArrivedListener.onConnectInfoMsgArrived(status);
                            }
                            break;
                        case MattressConnInfo.DISCONNECTED://需重新连接 否则掉线
                            // With keepConn set, the listener never hears of the drop; reConn
                            // restarts the service with the stored settings instead.
                            if(keepConn){
                                reConn();
                            }else {
                                if (onSmartMattressMsgArrivedListener != null) {
                                    onSmartMattressMsgArrivedListener.onConnectInfoMsgArrived(status);
                                }
                            }
                            break;
                        case MattressConnInfo.CONNECTING://不需要重新连接 已手动断开连接
                            // CONNECTING is reported only while keepConn is set, meaning after a
                            // start and before a stop or a -35 command.
                            if (keepConn&&onSmartMattressMsgArrivedListener != null) {
                                onSmartMattressMsgArrivedListener.onConnectInfoMsgArrived(status);
                            }
                            break;
                    }
                }
            });
        }
        if (controlSub == null || controlSub.isDisposed()) {
            controlSub = RxBus.getInstance().subscribe(CmdEvent.class, new Consumer<CmdEvent>() {
                @Override
                public void accept(final CmdEvent controlCommond) throws Exception {

                    if (onSmartMattressMsgArrivedListener != null) {
                        resolve(onSmartMattressMsgArrivedListener, controlCommond);
                    }
                    // Clearing keepConn before posting DisconnectEvent sends any later
                    // DISCONNECTED status to the listener instead of into reConn.
                    switch (controlCommond.getCode()) {
                        case -35:
                            keepConn = false;
                            RxBus.getInstance().post(new DisconnectEvent());
                            break;
                    }
                }
            });
        }
        if (mattressInfoSub == null || mattressInfoSub.isDisposed()) {
            mattressInfoSub = RxBus.getInstance().subscribe(MattressInfo.class, new Consumer<MattressInfo>() {
                @Override
                public void accept(final MattressInfo mattressInfos) throws Exception {
                    if (onSmartMattressMsgArrivedListener != null) {
                        onSmartMattressMsgArrivedListener.onMattressInfoArrived(mattressInfos);
                    }
                }
            });
        }
        if (netConfigSub == null || netConfigSub.isDisposed()) {
            netConfigSub = RxBus.getInstance().subscribe(NetConfigureInfo.class, new Consumer<NetConfigureInfo>() {
                @Override
                public void accept(final NetConfigureInfo netConfigureInfo) throws Exception {
                    if (onSmartMattressMsgArrivedListener != null) {
                        resolve(onSmartMattressMsgArrivedListener, netConfigureInfo);
                    }
                }
            });
        }
    }

    /**
     * An InitParamErr from the restart propagates out of the subscriber's accept, which declares
     * throws Exception.
     */
    private void reConn() throws InitParamErr {
        RxBus.getInstance().post(new DisconnectEvent());
        startForegroundServiceIntent();
    }


    public boolean isConnected() {
        return isConnected;
    }

    /**
     * The checks run in order: already connected returns quietly, and an empty or malformed
     * address throws before any intent is built. The service is therefore only started with an
     * address that passed the pattern, and a start after stop throws because miriviaIp is null.
     */
    public void startForegroundServiceIntent() throws InitParamErr {
        if(isConnected){
            return;
        }
        if (TextUtils.isEmpty(miriviaIp)) {
            throw new InitParamErr("miriviaIp is null.");
        }
        if (!miriviaIp.matches("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$")) {
            throw new InitParamErr("miriviaIp regex err.");
        }
        Intent intent = new Intent(context, MyBedCmdService.class);
        intent.putExtra("mirivia.cn.smartbedsdk.app_name", appName);
        intent.putExtra("mirivia.cn.smartbedsdk.content_text", contentText);
        intent.putExtra("mirivia.cn.smartbedsdk.small_icon", smallIcon);
        intent.putExtra("mirivia.cn.smartbedsdk.bg_color", bgColor);
        intent.putExtra("mirivia.cn.smartbedsdk.mirivia_ip", miriviaIp);
        // -1 is the Builder default, so the extra is added only when setNotificationId supplied
        // another value.
        if (notificationId!=-1){
            intent.putExtra("mirivia.cn.smartbedsdk.notifycation_id", notificationId);
        }
        context.startService(intent);
        // keepConn is set only after startService returns; an exception earlier leaves it as it
        // was.
        keepConn = true;
        // A connector built without a listener never subscribes, so isConnected stays false and
        // each later call starts the service again.
        if (onSmartMattressMsgArrivedListener != null) {
            getRxSubscribeRCV();
        }
    }

    /**
     * Makes the instance unusable for a restart: context and miriviaIp are nulled, so a later start
     * throws InitParamErr before it reaches context.
     */
    public void stopForegroundServiceIntent() {
        // Clearing keepConn first keeps any DISCONNECTED status handled after this point from
        // turning into a reconnect.
        keepConn = false;
        RxBus.getInstance().post(new DisconnectEvent());
        onSmartMattressMsgArrivedListener = null;
        context = null;
        contentText = null;
        appName = null;
        miriviaIp = null;
        RxBus.getInstance().unsubscribe(connStatusSub);
        RxBus.getInstance().unsubscribe(controlSub);
        RxBus.getInstance().unsubscribe(mattressInfoSub);
        RxBus.getInstance().unsubscribe(netConfigSub);
    }

}
