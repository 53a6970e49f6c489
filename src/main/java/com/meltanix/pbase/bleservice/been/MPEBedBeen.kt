package com.meltanix.pbase.bleservice.been

/**
 * State of an MPE bed or chair, from its status report (BleDataManager): bytes as the device sends
 * them, signed, so values above 127 read negative unless masked.
 */
data class MPEBedBeen(
    /** BedType.status */
    var type: Byte = 0,
    /** actuator positions */
    var high1: Byte = 0,
    var high2: Byte = 0,
    var high3: Byte = 0,
    var high4: Byte = 0,
    /** air pressure, left and right */
    var lPresureCurVal: Byte = 0,
    var rPresureCurVal: Byte = 0,
    var heatLevel: Byte = 0,
    /** massage: 0 off, 1 head, 2 foot, 3 both; its mode and minutes */
    var shockSwitch: Byte = 0,
    var shockMode: Byte = 0,
    var shockTime: Byte = 0,
    var lamSwitch: Byte = 0,
    /** timed air supply and wake-up alarm: hour, minute, week bits */
    var air_hour: Byte = 0,
    var air_minute: Byte = 0,
    var air_weeks: Byte = 0,
    var awake_hour: Byte = 0,
    var awake_minute: Byte = 0,
    var awake_weeks: Byte = 0,
    var isWiFiConnSign: Byte = 0,
    var music_is_local: Byte = 0,
    var music_play_state: Byte = 0,
    /** AI-adapt bed */
    var yoga_sleep: Byte = 0,
    var smart_adapter: Byte = 0,
    var left_smart_way: Byte = 0,
    var right_smart_way: Byte = 0,
    var leftBackLevel: Byte = 0,
    var leftWaistLevel: Byte = 0,
    var leftHipLevel: Byte = 0,
    var rightBackLevel: Byte = 0,
    var rightWaistLevel: Byte = 0,
    var rightHipLevel: Byte = 0,
    var bed_control_sound: Byte = 0,
    /** AI-adapt bed: strong adapt on (1) or off (0), the byte after the volume when the bed sends it */
    var smart_strong_switch: Byte = 0,
    /** answer to a Wi-Fi packet: the answering command, the packet number, 1 for accepted */
    var wifiorderID: Byte = 0,
    var wifipack: Byte = 0,
    var wifistatue: Byte = 0
)
