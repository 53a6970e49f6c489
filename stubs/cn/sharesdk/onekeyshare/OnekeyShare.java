/*
 * Stand-in for MobSDK / ShareSDK (com.mob, cn.sharesdk), a sharing service that can't be had here:
 * only the members this app calls. Sharing hands the text and link to Android's share sheet.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
    private String title;
    private String text;
    private String url;
    private String titleUrl;
    private String imagePath;
    private Bitmap imageData;
    private String platform;
    private PlatformActionListener callback;

    public void setTitle(String title) { this.title = title; }

    public void setText(String text) { this.text = text; }

    public void setUrl(String url) { this.url = url; }

    public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }

    public void setImagePath(String imagePath) { this.imagePath = imagePath; }

    public void setImageData(Bitmap imageData) { this.imageData = imageData; }

    public String getPlatform() { return platform; }

    public void setPlatform(String platform) { this.platform = platform; }

    /**
     * ShareSDK reports the share's outcome to this callback; this stub never calls it, and it also
     * ignores the platform and image.
     */
    public void setCallback(PlatformActionListener callback) { this.callback = callback; }

    /** Offers the title, text and link through the system's share sheet. */
    public void show(Context context) {
        StringBuilder body = new StringBuilder();
        for (String part : new String[]{text, url != null ? url : titleUrl, imagePath}) {
            if (part != null && !part.isEmpty()) {
                if (body.length() > 0) body.append('\n');
                body.append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        Intent chooser = Intent.createChooser(send, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
