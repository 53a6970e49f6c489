/*
 * Groups a side, gear and pump type as ints with a position string in one mutable object. The
 * fields are public, so the getters and setters are only one of two ways to reach the same values.
 */
package mirivia.cn.smartbedsdk.regulate;

public class PartCtrlCmdBean {
    public int side;
    public int gear;
    public int pumpType;
    public String position;

    /**
     * Leaves the three ints at zero and position null.
     */
    public PartCtrlCmdBean(){

    }

    /**
     * Copies the arguments straight into the fields without validation.
     */
    public PartCtrlCmdBean(int side, int gear, int pumpType, String position) {
        this.side = side;
        this.gear = gear;
        this.pumpType = pumpType;
        this.position = position;
    }


    public int getGear() {
        return gear;
    }

    public String getPosition() {
        return position;
    }

    public int getPumpType() {
        return pumpType;
    }

    public int getSide() {
        return side;
    }

    public void setGear(int gear) {
        this.gear = gear;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPumpType(int pumpType) {
        this.pumpType = pumpType;
    }

    public void setSide(int side) {
        this.side = side;
    }
}
