package com.dorlavex.yaokansdk.model.e;

/**
 * Declaration order sets ordinal(), so new kinds belong at the end to keep existing ordinal values
 * unchanged.
 */
public enum MsgType{
    Init,//初始化
    Lan,//局域网
    SmartConfigResult,//配网结果
    StartSmartConfig,//开始配网
    CancelSmartConfig,//关闭配网
    otaVersion,//下位机版本
    otaStart,//请求升级
    otaResult,//升级结果
    DeviceInfo,
    DeviceOnline,
    DeviceOffline,
    Other,
    Types,//设备类型信息
    Province,
    City,
    Provider,
    Brands,
    Rcs,
    Matching,
    SecondMatching,
    RemoteInfo,//码库
    SendCodeResponse,//发码应答
    RemoteLink,//关联红外(添加)
    StudyError,//红外学习错误码
    StudySuccess,//学习成功
    UpdateStart,//请求升级
    UpdateSuc,//升级成功
    UpdateFail,//升级失败
    UpdateProgress,//升级进度
    CtrlStatus,//上报控制状态
    InputRcError,//非法红外
    InputDeviceError,//非法上报
    RfUploadSuccess,//射频上传成功
    RfUploadFail,//射频上传失败
    NotInit,//未初始化
    EmptyDid,//did为空
    EmptyRid,//rid为空
    EmptyCmd,//cmd为空
    EmptyMac,//mac为空
    DownloadCode,//下载码库

    /**
     * name() and valueOf() use the exact spelling, including the lower-case names here.
     */
    AppleCtrlList, SoftApConfigStart, SoftApConfigResult, WiFiStatus, DelAppleCtrl, voiceVersion, setVoiceResult, WifiNotFind,
    ConfigTake, getOtaVersionFail, SwitchWifi, SendToDevice, PlaceList, AliceList,
    RoomUpdate,//地址更新
    MpeBindResult, MpeStatusReport,//绑定状态

}
