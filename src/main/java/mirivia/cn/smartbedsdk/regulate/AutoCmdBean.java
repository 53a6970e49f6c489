/*
 * Holds a bed side and a model as public int fields, with plain getters and setters that do no
 * checks.
 */
package mirivia.cn.smartbedsdk.regulate;

public class AutoCmdBean {

    public int bedSide;
    public int model;

    public int getBedSide() {
        return bedSide;
    }

    public int getModel() {
        return model;
    }

    public void setBedSide(int bedSide) {
        this.bedSide = bedSide;
    }

    public void setModel(int model) {
        this.model = model;
    }
}
