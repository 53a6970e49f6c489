/*
 * Launch helpers that open each screen of the app from an Activity or a Fragment. Every function
 * gets its Intent from the target's createIntent, attaches extras under string keys that the
 * target screen must read back with the same key and type, then starts it. Activity routes use the
 * activity itself as the Context and can finish it after launching. Fragment routes take
 * context!!, so they must run while the fragment is attached. Some device screens are launched
 * with FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_SINGLE_TOP so an existing instance is reused, and
 * the snore detector is opened for a result.
 */
package com.meltanix.bedding

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.meltanix.bedding.beddings.base.guide.BedGuideActivity
import com.meltanix.bedding.beddings.base.music.MusicActivity
import com.meltanix.bedding.beddings.base.music.MusicMobileActivity
import com.meltanix.bedding.beddings.ble.aiadapter.AiAdapterActivity
import com.meltanix.bedding.beddings.ble.aiadapter.AiAdapterSettingActivity
import com.meltanix.bedding.beddings.ble.chair.ChairActivity
import com.meltanix.bedding.beddings.ble.chairsv2.ChairsV2Activity
import com.meltanix.bedding.beddings.ble.hjfbed.HjBedActivity
import com.meltanix.bedding.beddings.ble.hjsixbed.HjSixBedActivity
import com.meltanix.bedding.beddings.ble.hjsixplusbed.HjSixBedPlusActivity
import com.meltanix.bedding.beddings.ble.limos.LimosBedActivity
import com.meltanix.bedding.beddings.ble.mpe.BandSmartAdaptConnectActivity
import com.meltanix.bedding.beddings.ble.mpe.MPECTBActivity
import com.meltanix.bedding.beddings.ble.mpe.MpeAirSupplyActivity
import com.meltanix.bedding.beddings.ble.mpe.MpeAwakeActivity
import com.meltanix.bedding.beddings.ble.mpe.MpeBedActivity
import com.meltanix.bedding.beddings.ble.mpe.MpeChairActivity
import com.meltanix.bedding.beddings.ble.mpe.MpeChairV1Activity
import com.meltanix.bedding.beddings.ble.mpe.MpeSmartAdaptSettingByBlueActivity
import com.meltanix.bedding.beddings.ble.mpe.MpeSmartAdaptSettingByWifiActivity
import com.meltanix.bedding.beddings.ble.mpe.MpeSnoreDetectActivity
import com.meltanix.bedding.beddings.ble.mpev2b_1.MpeV2BOneActivity
import com.meltanix.bedding.beddings.ble.mpev2b_2.MpeV2BTwoActivity
import com.meltanix.bedding.beddings.ble.smartbed.AutoAirSupplyActivity
import com.meltanix.bedding.beddings.ble.smartbed.AutoAwakeActivity
import com.meltanix.bedding.beddings.ble.smartbed.BedCheckActivity
import com.meltanix.bedding.beddings.ble.smartbed.SmartBedActivity
import com.meltanix.bedding.beddings.connect.BandSelectLRActivity
import com.meltanix.bedding.beddings.connect.ConnectTipActivity
import com.meltanix.bedding.beddings.connect.DeviceListActivity
import com.meltanix.bedding.beddings.connect.connect.APConnectActivity
import com.meltanix.bedding.beddings.connect.connect.BandV1ConnectActivity
import com.meltanix.bedding.beddings.connect.connect.BleConnectActivity
import com.meltanix.bedding.beddings.connect.connect.BrandHumanConnectActivity
import com.meltanix.bedding.beddings.connect.connect.BrandSurenConnectActivity
import com.meltanix.bedding.beddings.wifi.BandSuggestActivity
import com.meltanix.bedding.beddings.wifi.band.BandHumanBodySensorActivity
import com.meltanix.bedding.beddings.wifi.band.BandLoginActivity
import com.meltanix.bedding.beddings.wifi.band.BandRegisterActivity
import com.meltanix.bedding.beddings.wifi.band.BandV1Activity
import com.meltanix.bedding.beddings.wifi.band.BandWxFriendActivity
import com.meltanix.bedding.beddings.wifi.band.ShareActivity
import com.meltanix.bedding.beddings.wifi.bed.MPECTBWifiActivity
import com.meltanix.bedding.beddings.wifi.ykmaster.YKMsSettingActivity
import com.meltanix.bedding.beddings.wifi.ykmaster.YKReListActivity
import com.meltanix.bedding.login.BaseH5Activity
import com.meltanix.bedding.login.ForgetPwdActivity
import com.meltanix.bedding.login.LoginActivity
import com.meltanix.bedding.login.RegisterActivity
import com.meltanix.bedding.login.TextActivity
import com.meltanix.bedding.main.MainActivity
import com.meltanix.bedding.main.PersonActivity
import com.meltanix.bedding.main.VoiceActivity
import mirivia.cn.smartbedsdk.RegulateParm

/**
 * The new screen is started before finish() runs, so the caller leaves the back stack only once
 * its successor is queued. With the default false, Back from the new screen returns here. Every
 * isFinishCurrent flag in this file follows this order.
 */
fun Activity.goMain(isFinishCurrent: Boolean = false) {
    startActivity(MainActivity.createIntent(this))
    if (isFinishCurrent) {
        finish()
    }
}

fun Activity.goLogin(isFinishCurrent: Boolean = false) {
    startActivity(LoginActivity.createIntent(this))
    if (isFinishCurrent) {
        finish()
    }
}

fun Activity.goForgetPwd(isFinishCurrent: Boolean = false) {
    startActivity(ForgetPwdActivity.createIntent(this))
    if (isFinishCurrent) {
        finish()
    }
}

fun Fragment.goForgetPwd() {
    // context!! throws NullPointerException when the fragment is detached, for example after
    // onDetach. The same holds for every Fragment route here, so call them only from an attached
    // fragment.
    startActivity(ForgetPwdActivity.createIntent(context!!))
}

fun Activity.goRegister(isFinishCurrent: Boolean = false) {
    startActivity(RegisterActivity.createIntent(this))
    if (isFinishCurrent) {
        finish()
    }
}

fun Fragment.goPersion() {
    startActivity(PersonActivity.createIntent(context!!))
}

fun Fragment.goSmartBed() {
    val intent = SmartBedActivity.createIntent(context!!)
    // Together these flags reuse a SmartBedActivity that is already in the task. Activities above
    // it are cleared and it receives onNewIntent instead of a second copy being created, so
    // repeated taps don't pile up bed screens.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    startActivity(intent)
}

fun Fragment.goLimosBed() {
    val intent = LimosBedActivity.createIntent(context!!)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    startActivity(intent)
}

fun Fragment.goHJBed(isChair: Boolean) {
    val intent = HjBedActivity.createIntent(context!!)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    // "isChair" lets HjBedActivity serve both chair and bed, and it is stored as a primitive
    // boolean. The CLEAR_TOP/SINGLE_TOP reuse means a running instance gets the new value through
    // onNewIntent, not onCreate.
    intent.putExtra("isChair", isChair)
    startActivity(intent)
}

fun Fragment.goChairV2() {
    val intent = ChairsV2Activity.createIntent(context!!)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    startActivity(intent)
}

fun Fragment.goHJSIXBedPlus() {
    val intent = HjSixBedPlusActivity.createIntent(context!!)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    startActivity(intent)
}

fun Fragment.goHJSIXBed() {
    val intent = HjSixBedActivity.createIntent(context!!)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    startActivity(intent)
}

/**
 * "type" goes in as an Int and is passed on unchanged, so ChairActivity must read it with
 * getIntExtra.
 */
fun Fragment.goChair(type: Int) {
    val intent = ChairActivity.createIntent(context!!)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    intent.putExtra("type", type)
    startActivity(intent)
}

/**
 * Unlike the bed control screens above, no reuse flags are set, so each call stacks a new
 * BedCheckActivity.
 */
fun Fragment.goCheck() {
    startActivity(BedCheckActivity.createIntent(context!!))
}

/**
 * The three values are Kotlin Byte, so they are stored as byte extras and the receiver must use
 * getByteExtra. An int read returns its default instead. Constant literals such as goAwake(30, 7,
 * w) fit the Byte parameters without conversion.
 */
fun Fragment.goAwake(min: Byte, hour: Byte, week: Byte) {
    val intent = AutoAwakeActivity.createIntent(context!!)
    intent.putExtra("min", min)
    intent.putExtra("hour", hour)
    intent.putExtra("week", week)
    startActivity(intent)
}

fun Fragment.goAutoAirSupply(min: Byte, hour: Byte, week: Byte) {
    val intent = AutoAirSupplyActivity.createIntent(context!!)
    intent.putExtra("min", min)
    intent.putExtra("hour", hour)
    intent.putExtra("week", week)
    startActivity(intent)
}

fun Fragment.goMusic(isLocalMusic: Boolean = false) {
    // The default false opens MusicMobileActivity, and only an explicit true opens MusicActivity.
    if (isLocalMusic) {
        startActivity(MusicActivity.createIntent(context!!))
    } else {
        startActivity(MusicMobileActivity.createIntent(context!!))
    }
}

fun Activity.goMusic(isLocalMusic: Boolean = false) {
    if (isLocalMusic) {
        startActivity(MusicActivity.createIntent(this))
    } else {
        startActivity(MusicMobileActivity.createIntent(this))
    }
}

fun Fragment.goVoice() {
    startActivity(VoiceActivity.createIntent(context!!))
}

/**
 * bedType is always written, as 1 when the caller omits it, so the receiver can't tell an omitted
 * value from an explicit 1.
 */
fun Fragment.mpeChair(isSun: Boolean, bedType: Int = 1) {
    val intent = MpeChairActivity.createIntent(context!!)
    intent.putExtra("isSun", isSun)
    intent.putExtra("bedType", bedType)
    startActivity(intent)
}

fun Fragment.mpeChairV1(chairType: Int, bedType: Int = 1) {
    val intent = MpeChairV1Activity.createIntent(context!!)
    intent.putExtra("chairType", chairType)
    intent.putExtra("bedType", bedType)
    startActivity(intent)
}

/**
 * Same reuse flags as goSmartBed, so returning to the MPE bed screen brings back the instance
 * already running.
 */
fun Fragment.mpeBed() {
    val intent = MpeBedActivity.createIntent(context!!)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    startActivity(intent)
}

/**
 * No reuse flags here, unlike mpeBed, so every call creates a new MPECTBActivity.
 */
fun Fragment.goCTB(type: Int) {
    val intent = MPECTBActivity.createIntent(context!!)
    intent.putExtra("type", type)
    startActivity(intent)
}

fun Fragment.mpeAirSupply(min: Byte, hour: Byte, week: Byte) {
    val intent = MpeAirSupplyActivity.createIntent(context!!)
    intent.putExtra("min", min)
    intent.putExtra("hour", hour)
    intent.putExtra("week", week)
    startActivity(intent)
}

/**
 * Activity variant with the same keys and byte types as the Fragment one above, so
 * MpeAirSupplyActivity reads both identically.
 */
fun Activity.mpeAirSupply(min: Byte, hour: Byte, week: Byte) {
    val intent = MpeAirSupplyActivity.createIntent(this)
    intent.putExtra("min", min)
    intent.putExtra("hour", hour)
    intent.putExtra("week", week)
    startActivity(intent)
}

fun Fragment.mpeAwake(min: Byte, hour: Byte, week: Byte) {
    val intent = MpeAwakeActivity.createIntent(context!!)
    intent.putExtra("min", min)
    intent.putExtra("hour", hour)
    intent.putExtra("week", week)
    startActivity(intent)
}

fun Activity.mpeAwake(min: Byte, hour: Byte, week: Byte) {
    val intent = MpeAwakeActivity.createIntent(this)
    intent.putExtra("min", min)
    intent.putExtra("hour", hour)
    intent.putExtra("week", week)
    startActivity(intent)
}

/**
 * "type" is an Int extra that BedGuideActivity reads. The launch-then-finish order matches goMain.
 */
fun Activity.goGuild(type: Int, isFinishCurrent: Boolean = false) {
    val intent = BedGuideActivity.createIntent(this)
    intent.putExtra("type", type)
    startActivity(intent)
    if (isFinishCurrent) {
        finish()
    }
}

fun Fragment.goBand(mac: String, id: String) {
    val intent = BandV1Activity.createIntent(context!!)
    // The key "deviceCiphertextId" is filled from the mac parameter, so the receiver reads this
    // value under that key and not under "mac".
    intent.putExtra("deviceCiphertextId", mac)
    intent.putExtra("id", id)
    startActivity(intent)
}

/**
 * Uses the same two keys as goBand, so both band screens share one extra contract.
 */
fun Fragment.goHumanBodySensor(mac: String, id: String) {
    val intent = BandHumanBodySensorActivity.createIntent(context!!)
    intent.putExtra("deviceCiphertextId", mac)
    intent.putExtra("id", id)
    startActivity(intent)
}

fun Fragment.goWifiMpe(mac: String, type: String) {
    val intent = MPECTBWifiActivity.createIntent(context!!)
    intent.putExtra("deviceCiphertextId", mac)
    // Here "type" holds a String, while goCTB and the connect routes put an Int under the same
    // key. MPECTBWifiActivity must read it with getStringExtra.
    intent.putExtra("type", type)
    startActivity(intent)
}

fun Activity.goBleCon(type: Int, isFinishCurrent: Boolean = false) {
    val intent = BleConnectActivity.createIntent(this)
    intent.putExtra("type", type)
    startActivity(intent)
    if (isFinishCurrent) {
        finish()
    }
}

/**
 * The parameter ulr is stored under the key "url", which is the name BaseH5Activity must read.
 */
fun Activity.goH5(ulr: String) {
    val intent = BaseH5Activity.createIntent(this)
    intent.putExtra("url", ulr)
    startActivity(intent)
}

/**
 * TextActivity gets "type" as a String. The Fragment overload below writes the same key and type.
 */
fun Activity.goAgreement(type: String) {
    val intent = TextActivity.createIntent(this)
    intent.putExtra("type", type)
    startActivity(intent)
}

fun Fragment.goAgreement(type: String) {
    val intent = TextActivity.createIntent(context!!)
    intent.putExtra("type", type)
    startActivity(intent)
}

fun Fragment.goH5(ulr: String) {
    val intent = BaseH5Activity.createIntent(context!!)
    intent.putExtra("url", ulr)
    startActivity(intent)
}

/**
 * No flags or extras, so each call pushes a fresh device list.
 */
fun Fragment.goDeviceList() {
    startActivity(DeviceListActivity.createIntent(context!!))
}

/**
 * The connect-flow routes from here to goApCon pass an Int "type" and optionally finish, letting
 * one connect step replace the previous one in the back stack.
 */
fun Activity.goDeTip(type: Int, isFinishCurrent: Boolean = false) {
    val intent = ConnectTipActivity.createIntent(this)
    intent.putExtra("type", type)
    startActivity(intent)
    if (isFinishCurrent) {
        finish()
    }
}

fun Activity.goApCon(type: Int, isFinishCurrent: Boolean = false) {
    val intent = APConnectActivity.createIntent(this)
    intent.putExtra("type", type)
    startActivity(intent)
    if (isFinishCurrent) {
        finish()
    }
}

/**
 * No extras are attached; only the target differs from goBrandHumanCon.
 */
fun Activity.goBrandSurenCon(isFinishCurrent: Boolean = false) {
    startActivity(BrandSurenConnectActivity.createIntent(this))
    if (isFinishCurrent) {
        finish()
    }
}

fun Activity.goBrandHumanCon(isFinishCurrent: Boolean = false) {
    startActivity(BrandHumanConnectActivity.createIntent(this))
    if (isFinishCurrent) {
        finish()
    }
}

fun Fragment.goYKMs() {
    startActivity(YKMsSettingActivity.createIntent(context!!))
}

fun Fragment.goYKRc() {
    startActivity(YKReListActivity.createIntent(context!!))
}

/**
 * isChair is a nullable Boolean, so Kotlin resolves putExtra to its Serializable overload and
 * stores a boxed value, or null when null is passed. bedType defaults to 1 as in mpeChair.
 */
fun Fragment.goMpeBedV2BOne(isChair: Boolean? = false, bedType: Int = 1) {
    val intent = MpeV2BOneActivity.createIntent(context!!)
    intent.putExtra("isChair", isChair)
    intent.putExtra("bedType", bedType)
    startActivity(intent)
}

/**
 * Same extras and defaults as goMpeBedV2BOne, sent to the second V2B screen.
 */
fun Fragment.goMpeBedV2BTwo(isChair: Boolean? = false, bedType: Int = 1) {
    val intent = MpeV2BTwoActivity.createIntent(context!!)
    intent.putExtra("isChair", isChair)
    intent.putExtra("bedType", bedType)
    startActivity(intent)
}

fun Fragment.goAiAdapter() {
    startActivity(AiAdapterActivity.createIntent(context!!))
}

fun Activity.goAiAdapterSetting() {
    startActivity(AiAdapterSettingActivity.createIntent(this))
}

/**
 * left and right are Int? and series is String?, so an explicit null is stored as null rather than
 * the defaults 0, 0 and "MATTRESS". Being nullable, left and right go through the Serializable
 * overload of putExtra, not the int one.
 */
fun Activity.goSelectLR(deviceId: String, left: Int? = 0, right: Int? = 0, isFinishCurrent: Boolean = false, series: String? = "MATTRESS") {
    val intent = BandSelectLRActivity.createIntent(this)
    intent.putExtra("deviceId", deviceId)
    intent.putExtra("left", left)
    intent.putExtra("right", right)
    intent.putExtra("series", series)
    startActivity(intent)
    if (isFinishCurrent) {
        finish()
    }
}

/**
 * "address" is stored next to the Int "type" before launching, and the current screen is finished
 * only when asked.
 */
fun Activity.goBandV1BleCon(type: Int, address: String, isFinishCurrent: Boolean = false) {
    val intent = BandV1ConnectActivity.createIntent(this)
    intent.putExtra("type", type)
    intent.putExtra("address", address)
    startActivity(intent)
    if (isFinishCurrent) {
        finish()
    }
}

fun Fragment.goBindWxFriend(deviceId: String) {
    val intent = BandWxFriendActivity.createIntent(context!!)
    intent.putExtra("deviceId", deviceId)
    startActivity(intent)
}

fun Fragment.goShare(deviceId: String) {
    val intent = ShareActivity.createIntent(context!!)
    intent.putExtra("deviceId", deviceId)
    startActivity(intent)
}

/**
 * Both strings are passed through as given and are not checked for emptiness.
 */
fun Fragment.goSuggest(title: String, content: String) {
    val intent = BandSuggestActivity.createIntent(context!!)
    intent.putExtra("title", title)
    intent.putExtra("content", content)
    startActivity(intent)
}

/**
 * leftOrRight is an Int extra. Its meaning is defined by BandLoginActivity and
 * BandRegisterActivity, which both read it under this key.
 */
fun Activity.goBandLogin(deviceId: String, leftOrRight: Int, isFinishCurrent: Boolean = false) {
    val intent = BandLoginActivity.createIntent(this)
    intent.putExtra("deviceId", deviceId)
    intent.putExtra("leftOrRight", leftOrRight)
    startActivity(intent)
    if (isFinishCurrent) {
        finish()
    }
}

fun Fragment.goBandRegister(deviceId: String, leftOrRight: Int) {
    val intent = BandRegisterActivity.createIntent(context!!)
    intent.putExtra("deviceId", deviceId)
    intent.putExtra("leftOrRight", leftOrRight)
    startActivity(intent)
}

/**
 * Activity variant of the Fragment goBandRegister with identical keys, plus the optional finish
 * after launching.
 */
fun Activity.goBandRegister(deviceId: String, leftOrRight: Int, isFinishCurrent: Boolean = false) {
    val intent = BandRegisterActivity.createIntent(this)
    intent.putExtra("deviceId", deviceId)
    intent.putExtra("leftOrRight", leftOrRight)
    startActivity(intent)

    if (isFinishCurrent) {
        finish()
    }
}

/**
 * mac may be null, and a null String extra makes the receiver's getStringExtra("mac") return null.
 */
fun Activity.goBandSmartAdaptConnect(mac: String?) {
    val intent = BandSmartAdaptConnectActivity.createIntent(this)
    intent.putExtra("mac", mac)
    startActivity(intent)
}

/**
 * Each side's switch and setting is attached independently, so either side may be null and the
 * receiver must handle a missing left or right value.
 */
fun Fragment.goCTBSmartAdaptSetting(leftBedSwitch: RegulateParm.AISWITCH?, leftBedSetting: RegulateParm.AISETTING?,
                                 rightBedSwitch: RegulateParm.AISWITCH?, rightBedSetting: RegulateParm.AISETTING?
) {
    val intent = MpeSmartAdaptSettingByWifiActivity.createIntent(context!!)
    intent.putExtra("leftBedSwitch", leftBedSwitch)
    intent.putExtra("leftBedSetting", leftBedSetting)
    intent.putExtra("rightBedSwitch", rightBedSwitch)
    intent.putExtra("rightBedSetting", rightBedSetting)
    startActivity(intent)
}


/**
 * Same four keys as goCTBSmartAdaptSetting, so the two setting screens share one extra contract
 * while differing in target.
 */
fun Fragment.goCTBSmartAdaptSettingByBlue(leftBedSwitch: RegulateParm.AISWITCH?, leftBedSetting: RegulateParm.AISETTING?,
                                     rightBedSwitch: RegulateParm.AISWITCH?, rightBedSetting: RegulateParm.AISETTING?) {
    val intent = MpeSmartAdaptSettingByBlueActivity.createIntent(context!!)
    intent.putExtra("leftBedSwitch", leftBedSwitch)
    intent.putExtra("leftBedSetting", leftBedSetting)
    intent.putExtra("rightBedSwitch", rightBedSwitch)
    intent.putExtra("rightBedSetting", rightBedSetting)
    startActivity(intent)
}

/**
 * Opens the snore monitor with the settings chosen (frequency, and the decibel threshold already
 * offset by 20). It answers with result code 200 under request code 100, which the caller's
 * onActivityResult reads.
 */
fun Activity.goDetector(frequency: Int, decibel: Int) {
    val intent = MpeSnoreDetectActivity.createIntent(this)
    intent.putExtra("frequency", frequency)
    intent.putExtra("decibel", decibel)
    startActivityForResult(intent, 100)
}

/*
 * The same routes in the form part of the code calls them: with the screen as first argument.
 */
@JvmName("goMusicOf") fun goMusic(activity: Activity, isLocalMusic: Boolean = false) = activity.goMusic(isLocalMusic)
@JvmName("goMusicOf") fun goMusic(fragment: Fragment, isLocalMusic: Boolean = false) = fragment.goMusic(isLocalMusic)
@JvmName("mpeAwakeOf") fun mpeAwake(activity: Activity, min: Byte, hour: Byte, week: Byte) = activity.mpeAwake(min, hour, week)
@JvmName("mpeAwakeOf") fun mpeAwake(fragment: Fragment, min: Byte, hour: Byte, week: Byte) = fragment.mpeAwake(min, hour, week)
@JvmName("mpeAirSupplyOf") fun mpeAirSupply(activity: Activity, min: Byte, hour: Byte, week: Byte) = activity.mpeAirSupply(min, hour, week)
@JvmName("mpeAirSupplyOf") fun mpeAirSupply(fragment: Fragment, min: Byte, hour: Byte, week: Byte) = fragment.mpeAirSupply(min, hour, week)
/**
 * Forwards both arguments, so isFinishCurrent keeps the launch-then-finish order of
 * Activity.goGuild.
 */
@JvmName("goGuildOf") fun goGuild(activity: Activity, type: Int, isFinishCurrent: Boolean = false) = activity.goGuild(type, isFinishCurrent)
/**
 * Forwards to Activity.goBleCon, which stores "type" as an Int before starting BleConnectActivity.
 */
@JvmName("goBleConOf") fun goBleCon(activity: Activity, type: Int, isFinishCurrent: Boolean = false) = activity.goBleCon(type, isFinishCurrent)
