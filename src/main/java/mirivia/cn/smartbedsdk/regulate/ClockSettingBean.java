/*
 * Carries a time string and three int settings (repeat, bed side, clock switch) as public mutable
 * fields. They are filled by either constructor or the setters and read back directly or through
 * the getters.
 */
package mirivia.cn.smartbedsdk.regulate;

public class ClockSettingBean {
    public String time;
    public int repeat;
    public int bedSide;
    public int clockSwitch;

    /**
     * Leaves time null and the three ints at zero until they are set.
     */
    public ClockSettingBean(){}

    /**
     * Stores each argument as given, with no range or null checks.
     */
    public ClockSettingBean(String time, int repeat, int bedSide, int clockSwitch) {
        this.time = time;
        this.repeat = repeat;
        this.bedSide = bedSide;
        this.clockSwitch = clockSwitch;
    }

    public int getBedSide() {
        return bedSide;
    }

    public int getClockSwitch() {
        return clockSwitch;
    }

    public int getRepeat() {
        return repeat;
    }

    public String getTime() {
        return time;
    }

    public void setBedSide(int bedSide) {
        this.bedSide = bedSide;
    }

    public void setClockSwitch(int clockSwitch) {
        this.clockSwitch = clockSwitch;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "ClockSettingBean{" +
                "time='" + time + '\'' +
                ", repeat=" + repeat +
                ", bedSide=" + bedSide +
                ", clockSwitch=" + clockSwitch +
                '}';
    }
}
