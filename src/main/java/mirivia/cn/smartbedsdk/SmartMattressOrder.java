/*
 * Exposes mattress commands publicly: every method only calls the matching MattressCommander
 * method with its arguments unchanged. Requests, parameter checks and replies therefore all come
 * from the superclass, and declared exceptions such as RegulationParamError and InitParamErr pass
 * straight through to the caller.
 */
package mirivia.cn.smartbedsdk;

import android.content.Context;

import app.netconfig.MattressCommander;

import java.util.List;

public class SmartMattressOrder extends MattressCommander {
    @Override
    public void getSleepReport() {
        super.getSleepReport();
    }

    @Override
    public void getAiSetting() {
        super.getAiSetting();
    }

    @Override
    public void switchAiSetting(List<AiSettingBean> aiBeans) throws RegulationParamError {
        super.switchAiSetting(aiBeans);
    }

    @Override
    public void gearRegulate(RegulateParm.BEDSIDE regulateType, RegulateParm.POSITION bedPosition, RegulateParm.GEAR gear) {
        super.gearRegulate(regulateType, bedPosition, gear);
    }

    @Override
    public void modeRegulate(RegulateParm.BEDSIDE bedPosition, RegulateParm.MODE mode) {
        super.modeRegulate(bedPosition, mode);
    }

    @Override
    public void getClockSetting() {
        super.getClockSetting();
    }

    /**
     * The two setClockSetting overloads differ only in the switch type, SWITCH_STATUS here and
     * CLOCKSWITCH below. Both forward the string and the everyday flag as given.
     */
    @Override
    public void setClockSetting(RegulateParm.BEDSIDE bedside, RegulateParm.SWITCH_STATUS my_switch, String s, boolean isEveryday) throws RegulationParamError {
        super.setClockSetting(bedside, my_switch, s, isEveryday);
    }

    @Override
    public void setClockSetting(RegulateParm.BEDSIDE bedside, RegulateParm.CLOCKSWITCH clockswitch, String s, boolean isEveryday) throws RegulationParamError {
        super.setClockSetting(bedside, clockswitch, s, isEveryday);
    }


    @Override
    public void setActionStrength(RegulateParm.ACTION_STRENGTH action_strength) {
        super.setActionStrength(action_strength);
    }

    @Override
    public void getActionStrength() {
        super.getActionStrength();
    }

    /**
     * routerSSID and password are passed on without any check here.
     */
    @Override
    public void setMattressNetConfig(String routerSSID, String password) {
        super.setMattressNetConfig(routerSSID, password);
    }

    /**
     * Not an override: under its own name it hands the context to getConnectableNetInfo and lets
     * InitParamErr propagate.
     */
    public void getWifiList(Context context) throws InitParamErr {
        super.getConnectableNetInfo(context);
    }

    @Override
    public void resetNet() {
        super.resetNet();
    }

    @Override
    public void getPressureDefend() {
        super.getPressureDefend();
    }

    @Override
    public void setPressureDefend(RegulateParm.SWITCH_STATUS pressureDefendState) {
        super.setPressureDefend(pressureDefendState);
    }

    @Override
    public void getInitSetting() {
        super.getInitSetting();
    }

    @Override
    public void setInitSetting(RegulateParm.SWITCH_STATUS switchMattressSetting) {
        super.setInitSetting(switchMattressSetting);
    }
}
