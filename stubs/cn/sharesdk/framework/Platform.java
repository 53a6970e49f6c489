/*
 * Stand-in for MobSDK / ShareSDK (com.mob, cn.sharesdk), a sharing service that can't be had here:
 * only the members this app calls. Sharing hands the text and link to Android's share sheet.
 */
package cn.sharesdk.framework;

/** A place to share to; its name is the NAME of its subclass. */
public class Platform {
}
