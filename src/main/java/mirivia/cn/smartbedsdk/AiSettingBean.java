/*
 * Holds AI setting values. Each setter takes a RegulateParm enum and stores that enum's raw value,
 * while each getter returns the stored value. The fields stay 0, 0 and null until they are set.
 */
package mirivia.cn.smartbedsdk;

/**
 * Bedding Data AI Set
 * `````````````````````````````````````````````````````````````````````````````````
 */
public class AiSettingBean {
    public int aiSwitch;
    public int bedSide;
    public String onceOrAlway;

    public int getAiSwitch() {
        return aiSwitch;
    }

    public void setAiSwitch(RegulateParm.AISWITCH aiSwitch) {
        this.aiSwitch = aiSwitch.value();
    }

    public int getBedSide() {
        return bedSide;
    }

    public void setBedSide(RegulateParm.BEDSIDE bedSide) {
        this.bedSide = bedSide.value();
    }

    public String getOnceOrAlway() {
        return onceOrAlway;
    }

    public void setOnceOrAlway(RegulateParm.AISETTING onceOrAlway) {
        this.onceOrAlway = onceOrAlway.value();
    }
}
