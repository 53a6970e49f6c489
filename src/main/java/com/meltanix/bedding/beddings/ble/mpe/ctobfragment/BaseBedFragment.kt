/*
 * Holds the state that the smart-adaptation parent page shares with its child bed fragments: the
 * selected bed side, the selected body position, each side's AI mode and yoga flag, six stored
 * per-side, per-position values, and the connection flag. Children reach it through
 * parentFragment, read or write these fields directly, and then call
 * setSmartAdaptModelAndYoGoModel so the subclass can react to the new selection.
 */
package com.meltanix.bedding.beddings.ble.mpe.ctobfragment

import com.meltanix.bedding.R
import com.meltanix.bedding.main.dialog.DisNetworkDialog
import com.meltanix.pbase.base.BaseFragment
import mirivia.cn.smartbedsdk.RegulateParm

abstract class BaseBedFragment : BaseFragment<Any?>() {
    override fun createPresenter(): Any? = null
    override fun getLayoutId(): Int = R.layout.fragment_mpectbsmartadaptation
    var mLieBedFragment: MPECTBLieBedFragment? = null//左右躺的
    var mBedFragment: MPECTBBedFragment? = null//最上面的四个床位置
    /**
     * Both dialogs are lateinit, so a subclass must assign them before any child click handler
     * reads them, or access throws UninitializedPropertyAccessException.
     */
    lateinit var disNetworkDialog:DisNetworkDialog
    lateinit var disNetworkDialog2: DisNetworkDialog
    //记录是左床还是右床
    var sleepLocation: RegulateParm.BEDSIDE = RegulateParm.BEDSIDE.BEDSIDE_RIGHT


    //记录哪个位置
    var selectLocation: RegulateParm.POSITION = RegulateParm.POSITION.POSITION_BACK


    //左床背部模式
    var leftBedAiSwitch: RegulateParm.AISWITCH? = null
    //左床体位调节模式
    var leftBedAiSetting: RegulateParm.AISETTING? = null
    //判断左床是否是瑜伽模式
    var isLeftBedYoGaModel: Boolean=false

    //右床背部模式
    var rightBedAiSwitch: RegulateParm.AISWITCH? = null
    //右床体位调节模式
    var rightBedAiSetting: RegulateParm.AISETTING? = null
    //判断右床是否是瑜伽模式
    var isRightBedYoGaModel: Boolean=false



    //判断是否设备是否点了设备那个按钮 默认未点击
    var leftSmartAdaptState = false
    var rightSmartAdaptState = false


    /**
     * All six values start at 50 and are copied into the parent's seekbar when a child switches
     * side: isRight* values are read when the left bed image is tapped, and isLeft* values when
     * the right one is.
     */
    var isLeftBackNumber = 50
    var isLeftWaistNumber = 50
    var isLeftHipNumber = 50
    var isRightBackNumber = 50
    var isRightWaistNumber = 50
    var isRightHipNumber = 50

    var  isConnect=false

    // The accessor forms the smart adapt pages call (the JVM names of the properties above).
    @JvmName("leftBackNumber") fun isLeftBackNumber() = isLeftBackNumber
    @JvmName("leftWaistNumber") fun isLeftWaistNumber() = isLeftWaistNumber
    @JvmName("leftHipNumber") fun isLeftHipNumber() = isLeftHipNumber
    @JvmName("rightBackNumber") fun isRightBackNumber() = isRightBackNumber
    @JvmName("rightWaistNumber") fun isRightWaistNumber() = isRightWaistNumber
    @JvmName("rightHipNumber") fun isRightHipNumber() = isRightHipNumber
    @JvmName("putLeftBackNumber") fun setLeftBackNumber(v: Int) { isLeftBackNumber = v }
    @JvmName("putLeftWaistNumber") fun setLeftWaistNumber(v: Int) { isLeftWaistNumber = v }
    @JvmName("putLeftHipNumber") fun setLeftHipNumber(v: Int) { isLeftHipNumber = v }
    @JvmName("putRightBackNumber") fun setRightBackNumber(v: Int) { isRightBackNumber = v }
    @JvmName("putRightWaistNumber") fun setRightWaistNumber(v: Int) { isRightWaistNumber = v }
    @JvmName("putRightHipNumber") fun setRightHipNumber(v: Int) { isRightHipNumber = v }
    @JvmName("connected") fun isConnect() = isConnect
    @JvmName("putConnect") fun setConnect(v: Boolean) { isConnect = v }
    abstract fun setSmartAdaptModelAndYoGoModel()

}
