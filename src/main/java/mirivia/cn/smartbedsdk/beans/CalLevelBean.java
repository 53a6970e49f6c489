/*
 * Holds a single calLevel string behind a plain getter and setter.
 */
package mirivia.cn.smartbedsdk.beans;

public class CalLevelBean{


    public String calLevel;

    public String getCalLevel() {
        return calLevel;
    }

    public void setCalLevel(String calLevel) {
        this.calLevel = calLevel;
    }
}
