/*
 * Integer result codes for SDK operations: 0 is success, negative values are local failures, and
 * 1002 is a smart-config timeout. A message string goes with the data-request error.
 */
package com.dorlavex.yaokansdk.model.e;

public class ErrorCode {
    public static final int WifiFail=-1;
    public static final int OTHER=-2;
    public static final int DATA_REQUEST_ERROR =-4;
    public static final  String S_DATA_REQUEST_ERROR ="数据请求错误";
    public static final int HARD_DOWNLOAD_CODE=-3;//硬码下载
    public static final int HARD_REGISTER_ERROR =-5;//硬码注册错误
    public static final int HOTSPOT_EMPTY =-6;//热点为空
    public static final int GET_DID_FAIL =-7;//获取下位机did失败

    public static final int YKSDK_SMARTCONFIG_TIMEOUT = 1002;
    public static final int YKSDK_SUCC = 0;

}
