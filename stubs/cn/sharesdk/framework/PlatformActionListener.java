/*
 * Stand-in for MobSDK / ShareSDK (com.mob, cn.sharesdk), a sharing service that can't be had here:
 * only the members this app calls. Sharing hands the text and link to Android's share sheet.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
