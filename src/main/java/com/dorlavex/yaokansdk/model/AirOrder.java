package com.dorlavex.yaokansdk.model;

/**
 * An air-conditioner state to send: mode (hot, wind, auto, cold, dry), speed ("0".."3"),
 * temperature, vertical swing (verticalOn/Off) and horizontal swing (horizontalOn/Off).
 */
public class AirOrder {
    private String mode;
    private String speed;
    private String temp;
    private String ver;
    private String hor;

    /**
     * Nothing is checked here. Modes outside the listed ones, or speeds outside "0".."3", are
     * passed on as given.
     */
    public AirOrder(String mode, String speed, String temp, String ver, String hor) {
        this.mode = mode;
        this.speed = speed;
        this.temp = temp;
        this.ver = ver;
        this.hor = hor;
    }

    public String getMode() {
        return mode;
    }

    public String getSpeed() {
        return speed;
    }

    public String getTemp() {
        return temp;
    }

    public String getVer() {
        return ver;
    }

    public String getHor() {
        return hor;
    }
}
