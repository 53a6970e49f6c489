/*
 * Assigns each message type a one-byte code from 0x01 to 0x10.
 */
package mirivia.cn.smartbedsdk;

/**
 * Bean class: message with Device Event
 * `````````````````````````````````````````````````````````````````````
 */
public enum  MsgType {

    /**
     * Codes run consecutively in declaration order, so each value equals ordinal() + 1; inserting
     * a constant mid-list would break that.
     */
    GearRegulate(0x01),
    ModeRegulate(0x02),
    SetClockSetting(0x03),
    GetClockSetting(0x04),
    SetAiSetting(0x05),
    GetAiSetting(0x06),
    GetSleepReport(0x07),
    SetNetwork(0x08),
    GetMac(0x09),
    ReadVersion(0x0a),
    SetInitSetting(0x0b),
    GetInitSetting(0x0c),
    SetPressureDefend(0x0d),
    GetPressureDefend(0x0e),
    SetActionStrength(0x0f),
    GetActionStrength(0x10);


    public int value;
    private MsgType(int value){
        this.value=value;
    }

    public int value(){
        return value;
    }

}
