/*
 * Holder for the Wi-Fi setup command's three JSON values, filled through setters; its field names
 * match the keys shown in the class comment.
 */
package mirivia.cn.smartbedsdk.regulate.net;

/**
 * Command -35's JSON: {"apsta":"sta"|"reset","ssid":...,"password":...}.
 */
public class NetConfig {
    public String apsta;
    public String ssid;
    public String password;

    public void setApsta(String apsta) {
        this.apsta = apsta;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
