/*
 * A BaseActivity subclass whose message handler, view setup and reload hooks are all empty, so it
 * adds no behaviour.
 */
package com.meltanix.bedding.yaokanui;

import com.dorlavex.yaokansdk.model.YkMessage;
import com.dorlavex.yaokansdk.model.e.MsgType;

public class SecondMatchActivity extends BaseActivity{

    @Override
    public void onReceiveMsg(MsgType type, YkMessage msg) {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void reload() {

    }
}
