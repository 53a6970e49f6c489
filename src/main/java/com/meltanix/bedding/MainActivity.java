/*
 * Main screen that initializes the Umeng SDK with logging enabled when it is created, then clears
 * the window's decor view background.
 */
package com.meltanix.bedding;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.umeng.commonsdk.UMConfigure;

import base.BaseActivity;

public final class MainActivity extends BaseActivity {
    public static final int initialValue = 0;
    public final String settingsChannel = "settings_channel";


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(true);
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "Umeng");

        // Make the window background transparent
        Window window = getWindow();
        View decorView = window.getDecorView();
        // Color value 0 is ARGB 0x00000000, which is fully transparent, so the decor view paints
        // no background of its own.
        decorView.setBackgroundColor(0);
    }
}
