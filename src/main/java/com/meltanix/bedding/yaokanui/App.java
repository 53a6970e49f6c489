/*
 * Process-wide static fields that other classes read and write directly; they start empty or zero,
 * and curRf defaults to the string "0".
 */
package com.meltanix.bedding.yaokanui;

import com.dorlavex.yaokansdk.model.Operators;

public class App {
    public static Operators operators = null;
    public static String curMac = "";
    public static String curTName = "";
    public static String curBName = "";
    public static String curRf = "0";
    public static String curDid = "";
    public static int curTid = 0;
    public static int curBid = 0;
    public static int curGid = 0;
}
