/*
 * Holds one int; the field is named switchX because switch is a reserved Java keyword.
 */
package mirivia.cn.smartbedsdk.beans;

import com.google.gson.annotations.SerializedName;

public class SwitchBean {


    // serialized under the JSON key "switch"
    @SerializedName("switch")
    public int switchX;

    public int getSwitchX() {
        return switchX;
    }

    public void setSwitchX(int switchX) {
        this.switchX = switchX;
    }
}
