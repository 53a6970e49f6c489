package mirivia.cn.smartbedsdk.beans;

import a.a.a.w.c_2;

/**
 * Needed because "switch" is a Java keyword and cannot be used as a field name.
 */
public class SwitchBean {


    // serialized under the JSON key "switch"
    @c_2("switch")
    public int switchX;

    public int getSwitchX() {
        return switchX;
    }

    public void setSwitchX(int switchX) {
        this.switchX = switchX;
    }
}
