package com.meltanix.bedding.yaokanui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlavex.yaokansdk.callback.YaokanSDKListener;
import com.dorlavex.yaokansdk.manager.Yaokan;
import com.dorlavex.yaokansdk.model.YkMessage;
import com.dorlavex.yaokansdk.model.e.MsgType;

/**
 * Base of the YK remote screens: while the screen exists it hears the Yaokan SDK's messages, on
 * the main thread (the SDK reports from its worker threads). initView builds the screen, then
 * reload asks the SDK for its data, whose answer comes to onReceiveMsg.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private final YaokanSDKListener sdkListener = new YaokanSDKListener() {
        @Override
        public void onReceiveMsg(final MsgType msgType, final YkMessage message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        BaseActivity.this.onReceiveMsg(msgType, message);
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Yaokan.instance().addSdkListener(sdkListener);
        initView();
        reload();
    }

    @Override
    protected void onDestroy() {
        Yaokan.instance().removeSdkListener(sdkListener);
        super.onDestroy();
    }

    public abstract void onReceiveMsg(MsgType type, YkMessage msg);

    protected abstract void initView();

    protected abstract void reload();
}
