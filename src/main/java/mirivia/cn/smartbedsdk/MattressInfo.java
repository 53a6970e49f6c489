/*
 * Plain holder for two status strings with getters and setters; both are null until set, and no
 * format is enforced.
 */
package mirivia.cn.smartbedsdk;

/**
 * Bedding Data Bean
 * `````````````````````````````````````````````````````````````````````````````````
 */
public class MattressInfo {
    public String status_0;

    public String getStatus_0() {
        return status_0;
    }

    public void setStatus_0(String status_0) {
        this.status_0 = status_0;
    }

    public String getStatus_1() {
        return status_1;
    }

    public void setStatus_1(String status_1) {
        this.status_1 = status_1;
    }

    public String status_1;
}
