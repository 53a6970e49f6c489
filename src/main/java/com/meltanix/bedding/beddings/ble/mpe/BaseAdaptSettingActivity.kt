/*
 * Base screen for choosing a smart-adapt mode for each bed side. init reads each side's AISWITCH
 * and AISETTING from the launching Intent, derives the numeric left/right state, paints both side
 * summaries and selects the remembered side. Tapping a side calls bedSelectChange, which clears
 * the shared SelectorGroup and switches on the selector matching that side's stored mode. Selector
 * callbacks land in onStateChange, which writes the chosen mode into the fields of whichever side
 * currentBedSleep names, so currentBedSleep must be set before a selector change counts. The
 * per-side fields are public mutable state.
 */
package com.meltanix.bedding.beddings.ble.mpe

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.mpe.dialog.MessageDialog
import com.meltanix.bedding.beddings.ble.mpe.widget.Selector
import com.meltanix.bedding.beddings.ble.mpe.widget.SelectorGroup
import com.meltanix.bedding.beddings.ble.mpe.widget.SmartAdaptSelector
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper
import mirivia.cn.smartbedsdk.RegulateParm

/**
 * Implements OnSelectorStateListener so both selectors registered in init report their changes to
 * onStateChange.
 */
abstract class BaseAdaptSettingActivity : BaseActivity<Any?>(), Selector.OnSelectorStateListener {

    //左侧床的开关状态
    var leftBedAiSwitch: RegulateParm.AISWITCH? = null

    //左侧床的设置状态
    var leftBedAiSetting: RegulateParm.AISETTING? = null

    //右侧床的开关状态
    var rightBedAiSwitch: RegulateParm.AISWITCH? = null

    //右侧床的设置状态
    var rightBedAiSetting: RegulateParm.AISETTING? = null

    //当前选择为左床or右床
    var currentBedSleep: RegulateParm.BEDSIDE? = null

    //左侧床的初始状态
    var left=0

    //右侧床的初始状态
    var right=0

    /**
     * Created in init only after the first bedSelectChange call, so that call's safe-call
     * cancelAllSelector does nothing; both selectors are given this one group.
     */
    private var selectGroup: SelectorGroup? = null

    override fun createPresenter(): Any? = null

    override fun getLayoutId(): Int = R.layout.activity_smart_adapt_setting

    override fun getRootView(): LinearLayout {
        return findViewById(R.id.root)
    }

    var messageDialog:MessageDialog? = null


    override fun init() {
        //设置topview的padding
        val height = transparentStatusBar(this)
        val topPadding = dp2px(this, 4)
        // The top bar is padded by the status bar height returned from transparentStatusBar, so
        // its content sits below the status bar, plus 4 dp at the bottom.
        findViewById<LinearLayout>(R.id.flTop).setPadding(0, height, 0, topPadding)

        //获取初始状态
        leftBedAiSwitch = intent.getSerializableExtra("leftBedSwitch") as? RegulateParm.AISWITCH
        // Safe casts turn a missing extra, or one of another type, into null, which the when
        // blocks below treat as no mode chosen.
        leftBedAiSetting = intent.getSerializableExtra("leftBedSetting") as? RegulateParm.AISETTING
        rightBedAiSwitch = intent.getSerializableExtra("rightBedSwitch") as? RegulateParm.AISWITCH
        rightBedAiSetting = intent.getSerializableExtra("rightBedSetting") as? RegulateParm.AISETTING
        // Encodes each side's mode as an Int: AI_SWITCH_3 gives 2 and AI_SWITCH_4 gives 1, while
        // any other value or null keeps the field's initial 0; onStateChange writes the same
        // encoding.
        when(leftBedAiSwitch){
            RegulateParm.AISWITCH.AI_SWITCH_3->{
                left=2
            }
            RegulateParm.AISWITCH.AI_SWITCH_4->{
                left=1
            }
            else -> {}
        }
        when(rightBedAiSwitch){
            RegulateParm.AISWITCH.AI_SWITCH_3->{
                right=2
            }
            RegulateParm.AISWITCH.AI_SWITCH_4->{
                right=1
            }
            else -> {}
        }
        // Paints both side summaries from the switch fields just read; in this class it is called
        // only here, so later changes to those fields are not shown until it is called again.
        setBedSettingUi()
        clickView(this, findViewById<FrameLayout>(R.id.flBack)) { finish() }

        //初始化床的选择
        when(SharepreferenceHelper.getRememberSleepBed()){
            // A stored value of 1 restores the right side and 0 or -1 the left; any other stored
            // value selects neither side, leaving currentBedSleep null, so onStateChange ignores
            // selector changes until a side is tapped.
            1-> bedSelectChange(RegulateParm.BEDSIDE.BEDSIDE_RIGHT)
            0,-1-> bedSelectChange(RegulateParm.BEDSIDE.BEDSIDE_LEFT)
        }
        clickView(this, findViewById<RelativeLayout>(R.id.rl_left_bed)) {
            // Re-tapping the side that is already current does nothing, so neither the selectors
            // nor the stored preference are rewritten.
            if(currentBedSleep!=RegulateParm.BEDSIDE.BEDSIDE_LEFT){
                bedSelectChange(RegulateParm.BEDSIDE.BEDSIDE_LEFT)
                SharepreferenceHelper.rememberSleepBed(0)
            }
        }
        clickView(this, findViewById<RelativeLayout>(R.id.rl_right_bed)) {
            if(currentBedSleep!=RegulateParm.BEDSIDE.BEDSIDE_RIGHT){
                bedSelectChange(RegulateParm.BEDSIDE.BEDSIDE_RIGHT)
                SharepreferenceHelper.rememberSleepBed(1)
            }
        }
        // The listener and group are attached only after the initial bedSelectChange above, so a
        // selector switched on there is not yet tied to this listener or group.
        selectGroup = SelectorGroup()
        findViewById<SmartAdaptSelector>(R.id.select_user_continue_adapt).setOnSelectorStateListener(this).setSelectorGroup(selectGroup)
        findViewById<SmartAdaptSelector>(R.id.select_user_once_adapt).setOnSelectorStateListener(this).setSelectorGroup(selectGroup)
    }


    /**
     * Shows each side's mode as a label ("持续适应" for AI_SWITCH_3, "一次性适应" for AI_SWITCH_4,
     * "请选择适应方式" otherwise) and sets isSelected on that side's label, bed icon and name to true
     * only when one of those two modes is set.
     */
    fun setBedSettingUi(){
        when(leftBedAiSwitch){
            RegulateParm.AISWITCH.AI_SWITCH_3->{
                findViewById<TextView>(R.id.tv_left_state).text="持续适应"
                findViewById<TextView>(R.id.tv_left_state).isSelected=true
                findViewById<ImageView>(R.id.iv_left_bed).isSelected=true
                findViewById<TextView>(R.id.tv_left).isSelected=true
            }
            RegulateParm.AISWITCH.AI_SWITCH_4->{
                findViewById<TextView>(R.id.tv_left_state).text="一次性适应"
                findViewById<TextView>(R.id.tv_left_state).isSelected=true
                findViewById<ImageView>(R.id.iv_left_bed).isSelected=true
                findViewById<TextView>(R.id.tv_left).isSelected=true
            }
            else->{
                findViewById<TextView>(R.id.tv_left_state).text="请选择适应方式"
                findViewById<TextView>(R.id.tv_left_state).isSelected=false
                findViewById<ImageView>(R.id.iv_left_bed).isSelected=false
                findViewById<TextView>(R.id.tv_left).isSelected=false
            }
        }
        when(rightBedAiSwitch){
            RegulateParm.AISWITCH.AI_SWITCH_3->{
                findViewById<TextView>(R.id.tv_right_state).text="持续适应"
                findViewById<TextView>(R.id.tv_right_state).isSelected=true
                findViewById<ImageView>(R.id.iv_right_bed).isSelected=true
                findViewById<TextView>(R.id.tv_right).isSelected=true
            }
            RegulateParm.AISWITCH.AI_SWITCH_4->{
                findViewById<TextView>(R.id.tv_right_state).text="一次性适应"
                findViewById<TextView>(R.id.tv_right_state).isSelected=true
                findViewById<ImageView>(R.id.iv_right_bed).isSelected=true
                findViewById<TextView>(R.id.tv_right).isSelected=true
            }
            else->{
                findViewById<TextView>(R.id.tv_right_state).text="请选择适应方式"
                findViewById<TextView>(R.id.tv_right_state).isSelected=false
                findViewById<ImageView>(R.id.iv_right_bed).isSelected=false
                findViewById<TextView>(R.id.tv_right).isSelected=false
            }
        }
    }
    /**
     * Makes a side current by clearing every selector in the group, switching on the one that
     * matches the side's stored mode (continue for AI_SWITCH_3, once for AI_SWITCH_4, none
     * otherwise), moving the indicator icon and recording the side in currentBedSleep, which is
     * assigned last.
     */
    fun bedSelectChange(beside:RegulateParm.BEDSIDE){
        when(beside){
            RegulateParm.BEDSIDE.BEDSIDE_LEFT->{
                //选择左床
                selectGroup?.cancelAllSelector()
                when(leftBedAiSwitch){
                    RegulateParm.AISWITCH.AI_SWITCH_3->{
                        // Guarded by isSelected so that switchSelector is called only on a
                        // selector that is still off after cancelAllSelector.
                        if(!findViewById<SmartAdaptSelector>(R.id.select_user_continue_adapt).isSelected){
                            findViewById<SmartAdaptSelector>(R.id.select_user_continue_adapt).switchSelector()
                        }
                    }
                    RegulateParm.AISWITCH.AI_SWITCH_4->{
                        if(!findViewById<SmartAdaptSelector>(R.id.select_user_once_adapt).isSelected){
                            findViewById<SmartAdaptSelector>(R.id.select_user_once_adapt).switchSelector()
                        }
                    }
                    else -> {}
                }
                findViewById<ImageView>(R.id.iv_left_bed_select).visibility=View.VISIBLE
                findViewById<ImageView>(R.id.iv_right_bed_select).visibility=View.INVISIBLE
                currentBedSleep=RegulateParm.BEDSIDE.BEDSIDE_LEFT
            }
            RegulateParm.BEDSIDE.BEDSIDE_RIGHT->{
                selectGroup?.cancelAllSelector()
                when(rightBedAiSwitch){
                    RegulateParm.AISWITCH.AI_SWITCH_3->{
                        if(!findViewById<SmartAdaptSelector>(R.id.select_user_continue_adapt).isSelected){
                            findViewById<SmartAdaptSelector>(R.id.select_user_continue_adapt).switchSelector()
                        }
                    }
                    RegulateParm.AISWITCH.AI_SWITCH_4->{
                        if(!findViewById<SmartAdaptSelector>(R.id.select_user_once_adapt).isSelected){
                            findViewById<SmartAdaptSelector>(R.id.select_user_once_adapt).switchSelector()
                        }
                    }
                    else -> {}
                }
                //选择右床
                findViewById<ImageView>(R.id.iv_left_bed_select).visibility=View.INVISIBLE
                findViewById<ImageView>(R.id.iv_right_bed_select).visibility=View.VISIBLE
                currentBedSleep=RegulateParm.BEDSIDE.BEDSIDE_RIGHT
            }
            else -> {}
        }
    }

    /**
     * Maps a selector change onto the side named by currentBedSleep; when currentBedSleep is null
     * nothing changes. Example: with the left side current and the selector tagged "3" turning on,
     * left becomes 1 and both left fields become AI_SWITCH_4.
     */
    override fun onStateChange(selector: Selector?, isSelect: Boolean) {
        val tag = selector?.tag

        if(isSelect){
            // Tags are compared with the Strings "2" and "3"; a selected selector with any other
            // tag, or with a tag that is not a String, leaves the state untouched.
            when(tag){
                "2"->{
                    when(currentBedSleep){
                        RegulateParm.BEDSIDE.BEDSIDE_LEFT->{
                            left=2
                            leftBedAiSwitch=RegulateParm.AISWITCH.AI_SWITCH_3
                            leftBedAiSetting=RegulateParm.AISETTING.AI_SWITCH_3
                        }
                        RegulateParm.BEDSIDE.BEDSIDE_RIGHT->{
                            right=2
                            rightBedAiSwitch=RegulateParm.AISWITCH.AI_SWITCH_3
                            rightBedAiSetting=RegulateParm.AISETTING.AI_SWITCH_3
                        }
                        else -> {}
                    }
                }
                "3"->{
                    when(currentBedSleep){
                        RegulateParm.BEDSIDE.BEDSIDE_LEFT->{
                            left=1
                            leftBedAiSwitch=RegulateParm.AISWITCH.AI_SWITCH_4
                            leftBedAiSetting=RegulateParm.AISETTING.AI_SWITCH_4
                        }
                        RegulateParm.BEDSIDE.BEDSIDE_RIGHT->{
                            right=1
                            rightBedAiSwitch=RegulateParm.AISWITCH.AI_SWITCH_4
                            rightBedAiSetting=RegulateParm.AISETTING.AI_SWITCH_4
                        }
                        else -> {}
                    }
                }
            }
        }else{
            // Any deselection, whatever its tag, resets the current side to 0, with AI_SWITCH_0
            // and a null setting.
            when(currentBedSleep){
                RegulateParm.BEDSIDE.BEDSIDE_LEFT->{
                    left=0
                    leftBedAiSwitch=RegulateParm.AISWITCH.AI_SWITCH_0
                    leftBedAiSetting=null
                }
                RegulateParm.BEDSIDE.BEDSIDE_RIGHT->{
                    right=0
                    rightBedAiSwitch=RegulateParm.AISWITCH.AI_SWITCH_0
                    rightBedAiSetting=null
                }
                else -> {}
            }
        }
    }
}
