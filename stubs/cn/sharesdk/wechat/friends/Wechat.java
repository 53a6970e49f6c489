/*
 * Stand-in for MobSDK / ShareSDK (com.mob, cn.sharesdk), a sharing service that can't be had here:
 * only the members this app calls. Sharing hands the text and link to Android's share sheet.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";
}
