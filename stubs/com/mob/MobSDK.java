/*
 * Stand-in for MobSDK / ShareSDK (com.mob, cn.sharesdk), a sharing service that can't be had here:
 * only the members this app calls. Sharing hands the text and link to Android's share sheet.
 */
package com.mob;

import android.content.Context;

/** Nothing to start: the share sheet needs no account or key. */
public class MobSDK {
    /**
     * Does nothing here, unlike the real SDK, which sets itself up with the app's key.
     */
    public static void init(Context context) {
    }

    public static void submitPolicyGrantResult(boolean granted) {
    }
}
