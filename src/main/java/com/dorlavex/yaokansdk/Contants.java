package com.dorlavex.yaokansdk;

/**
 * State shared by every manager: the last hub payload and when it came, for the 1 s duplicate
 * check in BaseManager.parseMsg.
 */
public class Contants {
    /**
     * These are static, so a payload seen by one manager counts as a repeat for every other
     * manager.
     */
    public static String lastString = "";
    public static long lastTime = 0;
}
