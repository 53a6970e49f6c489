/*
 * Shows and edits the firmness of three body regions (back, waist, hip) on the left or right side
 * of a bed, and switches the smart-adapt and yoga-sleep modes. The device sends state through the
 * listener registered in init: changeLevel stores the slider values and getCurrentState stores the
 * mode flags, and each then refreshes its own widgets. User actions go the other way. Button
 * clicks flip the same inherited flags at once and send a request through the activity's binder,
 * and releasing the slider sends a level from 1 to 5. sleepLocation (which side) and
 * selectLocation (which region) decide which stored value the slider shows at any moment.
 */
package com.meltanix.bedding.beddings.ble.mpe.ctobfragment

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.meltanix.bedding.R
import com.meltanix.bedding.goCTBSmartAdaptSettingByBlue
import com.meltanix.bedding.beddings.ble.mpe.MPECTBActivity
import com.meltanix.bedding.beddings.ble.smartbed.fragment.adapter.SquarePagerAdapter
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.been.MPEBedBeen
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.getB

import mirivia.cn.smartbedsdk.RegulateParm

/**
 * The per-side, per-region numbers, the mode flags and sleepLocation live in BaseBedFragment. This
 * class reads and writes them only through its accessors and fields.
 */
class MPECTBSmartAdaptByBlueFragment :  BaseBedFragment() {
    companion object {
        /**
         * Takes no arguments, so all state is set up later in init.
         */
        fun create(): MPECTBSmartAdaptByBlueFragment {
            return MPECTBSmartAdaptByBlueFragment()
        }
    }
    private  val TAG=javaClass.simpleName
    /**
     * One lambda instance is kept in a field so the same reference can be passed to both add and
     * remove; a fresh lambda in onDestroyView would not match the registered one.
     */
    private  var mDataChangedListeners:(MPEBedBeen) -> Unit= {  changeLevel(it);getCurrentState(it)}
    /**
     * Slider ceiling that refreshView snaps toward; progress equal to it is never rounded.
     */
    private   var  maxAmount=100
    /**
     * Slider step size: 100 / 25 gives the five positions 0, 25, 50, 75 and 100, which map to
     * levels 1 to 5.
     */
    private   var defaultUnit=25
    /**
     * Last slider value released by the user, after refreshView has snapped it to a multiple of
     * defaultUnit.
     */
    var quota =50
    private var lastParseTime=System.currentTimeMillis()

    // 每次访问都从根视图重新查找控件
    private val soft_seekbar: SeekBar get() = view!!.findViewById(R.id.soft_seekbar)
    private val iv_left_indicate: ImageView get() = view!!.findViewById(R.id.iv_left_indicate)
    private val iv_right_indicate: ImageView get() = view!!.findViewById(R.id.iv_right_indicate)
    private val ll_peiwang: LinearLayout get() = view!!.findViewById(R.id.ll_peiwang)
    private val ll_smart_setting: LinearLayout get() = view!!.findViewById(R.id.ll_smart_setting)
    private val viewPager: ViewPager get() = view!!.findViewById(R.id.viewPager)
    private val tv_location: TextView get() = view!!.findViewById(R.id.tv_location)
    private val ll_smart_adapt: LinearLayout get() = view!!.findViewById(R.id.ll_smart_adapt)
    private val ll_yoga_sleep: LinearLayout get() = view!!.findViewById(R.id.ll_yoga_sleep)
    private val iv_smart_adpat_back: ImageView get() = view!!.findViewById(R.id.iv_smart_adpat_back)
    private val iv_smart_adpat_waist: ImageView get() = view!!.findViewById(R.id.iv_smart_adpat_waist)
    private val iv_smart_adapt_buttock: ImageView get() = view!!.findViewById(R.id.iv_smart_adapt_buttock)
    private val iv_smart_adapt: ImageView get() = view!!.findViewById(R.id.iv_smart_adapt)
    private val tv_smart_adapt: TextView get() = view!!.findViewById(R.id.tv_smart_adapt)
    private val iv_yoga_sleep: ImageView get() = view!!.findViewById(R.id.iv_yoga_sleep)
    private val tv_yoga_sleep: TextView get() = view!!.findViewById(R.id.tv_yoga_sleep)

    /**
     * Wires every widget once per view. The slider starts at the left back value with the back
     * button and the left indicator preselected, so these three match before any click or device
     * update.
     */
    override fun init() {
        // Registered here and removed in onDestroyView. Each device update first refreshes the slider
        // levels and then the mode flags and their selection state.
        BleDataManager.getInstance().addMPEDataChangedListener(mDataChangedListeners)
        setConnect(true)
        // Shows the stored left back number before any device data has arrived; changeLevel
        // overwrites it later.
        soft_seekbar.setProgress(isLeftBackNumber())
        iv_left_indicate.isSelected=true
        iv_right_indicate.isSelected=false
        ll_peiwang.visibility=View.GONE
        // Opens the AI settings screen with both sides' switch and setting values. It is blocked
        // while leftBedAiSwitch is null, and in this class that field is set only in
        // getCurrentState once the device reports code 0, 1 or 2.
        clickView(ll_smart_setting) {
            if (leftBedAiSwitch==null){
                toastshort("智能床未返回数据,请稍等")
            }else{
                goCTBSmartAdaptSettingByBlue(leftBedAiSwitch,leftBedAiSetting,rightBedAiSwitch,rightBedAiSetting)

            }

        }
        // Both child fragments are created before the adapter, so the !! in the array builders
        // cannot fail here. The setLocation calls below reach them through the same fields.
        mBedFragment = MPECTBBedFragment.create()
        mLieBedFragment = MPECTBLieBedFragment.create()
        // Page 0 is the standing bed view titled as the left side, and page 1 is the lying view
        // titled as the right side. Titles and fragments are paired by the same index.
        viewPager.adapter= SquarePagerAdapter(childFragmentManager, Array<Fragment>(2){ if (it==0) mBedFragment!! else mLieBedFragment!!},Array<String>(2){ if (it==0) "左侧" else "右侧"})
        // Keeps both pages alive, so setLocation calls made on the hidden page still reach a live
        // fragment.
        viewPager.offscreenPageLimit=2
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            // Changes only the caption and the two dot indicators. sleepLocation is not touched
            // here, so swiping pages does not switch which side the controls act on.
            override fun onPageSelected(position: Int) {
                if (position==0) {
                    tv_location.text = "面向床头站立"
                    iv_left_indicate.isSelected=true
                    iv_right_indicate.isSelected=false
                } else {
                    tv_location.text = "仰面躺在床上"
                    iv_left_indicate.isSelected=false
                    iv_right_indicate.isSelected=true
                }
            }
        })

        // Toggles smart adapt for the current side. The local flag is flipped at once, without
        // waiting for the device, and the next getCurrentState call overwrites it with what the
        // device reports.
        clickView(ll_smart_adapt){
            lastParseTime=System.currentTimeMillis()
            ll_smart_adapt.isSelected=true
            // Side code 1 is left and 2 is right; the second argument is 1 to turn on and 2 to
            // turn off. The same codes are used for yoga and level requests. Any other
            // sleepLocation changes nothing but still refreshes the icons below.
            when(sleepLocation){
                RegulateParm.BEDSIDE.BEDSIDE_LEFT->{
                if (leftSmartAdaptState){
                    (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendSmartModelList(1,2))
                    // Both yoga flags are cleared on either branch, so smart adapt and yoga are
                    // never shown as active together after this click. If mBinder is null, nothing
                    // is sent, but the flags still change.
                    leftSmartAdaptState=false
                    isLeftBedYoGaModel=false
                    isRightBedYoGaModel=false
                }else{
                    (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendSmartModelList(1,1))
                    leftSmartAdaptState=true
                    isLeftBedYoGaModel=false
                    isRightBedYoGaModel=false
                }
                }
                RegulateParm.BEDSIDE.BEDSIDE_RIGHT->{
                    if (rightSmartAdaptState){
                        (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendSmartModelList(2,2))
                        rightSmartAdaptState=false
                        isLeftBedYoGaModel=false
                        isRightBedYoGaModel=false
                    }else{
                        (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendSmartModelList(2,1))
                        rightSmartAdaptState=true
                        isLeftBedYoGaModel=false
                        isRightBedYoGaModel=false
                    }
                }
                else -> {}
            }
            // Redraws the mode icons from the flags just changed; the request itself gives no
            // feedback here.
            setSmartAdaptModelAndYoGoModel()


        }
        // Toggles yoga sleep for the current side with the same side and on/off codes as smart
        // adapt. Turning yoga on clears that side's smart adapt and the other side's yoga flag.
        // Turning it off clears only that side's yoga flag.
        clickView(ll_yoga_sleep){
            lastParseTime=System.currentTimeMillis()
            when(sleepLocation){
                RegulateParm.BEDSIDE.BEDSIDE_LEFT->{
                    if (isLeftBedYoGaModel){
                        (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendYoGaModelList(1,2))
                        isLeftBedYoGaModel=false
                    }else{
                        (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendYoGaModelList(1,1))
                        leftSmartAdaptState=false
                        isLeftBedYoGaModel=true
                        isRightBedYoGaModel=false
                    }
                }
                RegulateParm.BEDSIDE.BEDSIDE_RIGHT->{
                    if (isRightBedYoGaModel){
                        (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendYoGaModelList(2,2))
                        isRightBedYoGaModel=false
                    }else{
                        (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendYoGaModelList(2,1))
                        rightSmartAdaptState=false
                        isLeftBedYoGaModel=false
                        isRightBedYoGaModel=true
                    }
                }
                else -> {}
            }
            setSmartAdaptModelAndYoGoModel()

        }

        // Back is the default region shown at start, matching the slider value set from
        // isLeftBackNumber above.
        iv_smart_adpat_back.isSelected=true
        // The three region buttons share one pattern: store the region, clear all highlights,
        // highlight this one, then load that region's stored number for the current side into the
        // slider.
        clickView(iv_smart_adpat_back) {
            selectLocation=RegulateParm.POSITION.POSITION_BACK
            unSelectAll()
            iv_smart_adpat_back.isSelected=true
            when(sleepLocation){
                RegulateParm.BEDSIDE.BEDSIDE_LEFT ->{
                    soft_seekbar.setProgress(isLeftBackNumber())
                    // setLocation takes a pair of drawables for the two halves of the bed image.
                    // With the left side chosen, the first is the plain image and the second
                    // carries the region highlight; the right side swaps them. Both child
                    // fragments are updated so either page is current.
                    mBedFragment?.setLocation(R.drawable.bth_bed_left_nor,
                            R.drawable.bth_bed_right_beibu_sel)
                    mLieBedFragment?.setLocation(R.drawable.bth_bed2_left_nor,
                            R.drawable.bth_bed2_right_beibu_sel)
                }
                RegulateParm.BEDSIDE.BEDSIDE_RIGHT->{
                    soft_seekbar.setProgress(isRightBackNumber())
                    mBedFragment?.setLocation(R.drawable.bth_bed_left_beibu_sel,
                            R.drawable.bth_bed_right_nor)
                    mLieBedFragment?.setLocation(R.drawable.bth_bed2_left_beibu_sel,
                            R.drawable.bth_bed2_right_nor)
                }
                else -> {}
            }
        }

        clickView(iv_smart_adpat_waist){
            selectLocation=RegulateParm.POSITION.POSITION_WAIST
            unSelectAll()
            iv_smart_adpat_waist.isSelected=true
            when(sleepLocation){
                RegulateParm.BEDSIDE.BEDSIDE_LEFT->{
                    soft_seekbar.setProgress(isLeftWaistNumber())
                    mBedFragment?.setLocation(R.drawable.bth_bed_left_nor,
                            R.drawable.bth_bed_right_yaobu_sel)
                    mLieBedFragment?.setLocation(R.drawable.bth_bed2_left_nor,
                            R.drawable.bth_bed2_right_yaobu_sel)

                }
                RegulateParm.BEDSIDE.BEDSIDE_RIGHT->{
                    soft_seekbar.setProgress(isRightWaistNumber())
                    mBedFragment?.setLocation(R.drawable.bth_bed_left_yaobu_sel,
                            R.drawable.bth_bed_right_nor)
                    mLieBedFragment?.setLocation(R.drawable.bth_bed2_left_yaobu_sel,
                            R.drawable.bth_bed2_right_nor)
                }
                else -> {}
            }

        }

        clickView(iv_smart_adapt_buttock){
            selectLocation=RegulateParm.POSITION.POSITION_HIP
            unSelectAll()
            iv_smart_adapt_buttock.isSelected=true
            when(sleepLocation){
                RegulateParm.BEDSIDE.BEDSIDE_LEFT->{
                    soft_seekbar.setProgress(isLeftHipNumber())
                    mBedFragment?.setLocation(R.drawable.bth_bed_left_nor,
                            R.drawable.bth_bed_right_tunbu_sel)
                    mLieBedFragment?.setLocation(R.drawable.bth_bed2_left_nor,
                            R.drawable.bth_bed2_right_tunbu_sel)

                }
                RegulateParm.BEDSIDE.BEDSIDE_RIGHT->{
                    soft_seekbar.setProgress(isRightHipNumber())
                    mBedFragment?.setLocation(R.drawable.bth_bed_left_tunbu_sel,
                            R.drawable.bth_bed_right_nor)
                    mLieBedFragment?.setLocation(R.drawable.bth_bed2_left_tunbu_sel,
                            R.drawable.bth_bed2_right_nor)
                }
                else -> {}
            }
        }


        // Only the release of a drag sends anything, so dragging through several positions sends
        // one request, not one per step.
        soft_seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
               // Records the raw release position, which refreshView then snaps. Example: release
               // at 63 gives quota 75.
               quota=seekBar.progress
                // Must run before reading seekBar.progress below, because it may move the slider
                // to the snapped value that is then stored and sent.
                refreshView()
                // Maps the snapped progress to the device level: 0→1, 25→2, 50→3, 75→4, 100→5. Any
                // other progress gives -1.
                var level=when(seekBar.progress){
                    0->1
                    25->2
                    50->3
                    75->4
                    100->5
                    else -> {-1}

                }
                // Region code 1 is back, 2 is waist and 3 is hip, after the side code. The value
                // saved locally is the progress, not the level, so the slider can later be
                // restored straight from it.
                when(selectLocation){
                    RegulateParm.POSITION.POSITION_BACK->{
                        when(sleepLocation){
                            RegulateParm.BEDSIDE.BEDSIDE_LEFT ->{
                                setLeftBackNumber(seekBar.progress)
                                (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendSmartLevelList(1,1,level))
                            }
                            RegulateParm.BEDSIDE.BEDSIDE_RIGHT->{
                                setRightBackNumber(seekBar.progress)
                                (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendSmartLevelList(2,1,level))
                            }
                            else -> {}
                        }
                    }

                    RegulateParm.POSITION.POSITION_WAIST->{
                        when(sleepLocation){
                            RegulateParm.BEDSIDE.BEDSIDE_LEFT ->{
                                setLeftWaistNumber(seekBar.progress)
                                (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendSmartLevelList(1,2,level))
                            }
                            RegulateParm.BEDSIDE.BEDSIDE_RIGHT->{
                                setRightWaistNumber(seekBar.progress)
                                (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendSmartLevelList(2,2,level))
                            }
                            else -> {}
                        }
                    }

                    RegulateParm.POSITION.POSITION_HIP->{
                        when(sleepLocation){
                            RegulateParm.BEDSIDE.BEDSIDE_LEFT ->{
                                setLeftHipNumber(seekBar.progress)
                                (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendSmartLevelList(1,3,level))
                            }
                            RegulateParm.BEDSIDE.BEDSIDE_RIGHT->{
                                setRightHipNumber(seekBar.progress)
                                (activity as MPECTBActivity).mBinder?.sendMessage(BleRequest.sendSmartLevelList(2,3,level))
                            }
                            else -> {}
                        }
                    }
                    else -> {}
                }
            }
        })
    }


    /**
     * 按档位重新计算软硬度值
     */
    private fun refreshView() {
        // Snaps quota to a multiple of defaultUnit, rounding up only when the remainder exceeds
        // defaultUnit/2 (12 with integer division) and the result stays within maxAmount. Example:
        // 60 has remainder 10, so it goes down to 50; 63 has remainder 13 and 3*25=75 ≤ 100, so it
        // goes to 75; 90 goes to 100. Multiples of 25 and exactly 100 are left as they are.
        if (quota%defaultUnit>0&&quota!=maxAmount){
            // The maxAmount check stops rounding up past the ceiling. Because 100 is itself a
            // multiple of 25, any value in 88..99 still rounds to exactly 100.
            this.quota=if (quota%defaultUnit>defaultUnit/2&&(quota/defaultUnit+1)*defaultUnit<=maxAmount){
                (quota/defaultUnit+1)*defaultUnit
            }else{
                (quota/defaultUnit)*defaultUnit
            }
            // Moves the thumb to the snapped value only when it changed. onProgressChanged is
            // empty, so this causes no further requests.
            soft_seekbar.setProgress(quota)
        }


    }

    /**
     * Clears all three region highlights so exactly one is selected after each region click.
     */
    private fun unSelectAll() {
         iv_smart_adpat_back.isSelected=false
        iv_smart_adpat_waist.isSelected=false
        iv_smart_adapt_buttock.isSelected=false
    }




    /**
     * Turns one device update into the inherited mode state, then redraws the mode icons. Codes
     * not listed in a branch leave the earlier value in place, so an unknown byte does not reset a
     * flag.
     */
    fun getCurrentState(mpeBedBeen: MPEBedBeen){
         var  leftmassageType=  mpeBedBeen.left_smart_way


        // getB(0), getB(1) and getB(2) map to AI_SWITCH_0, AI_SWITCH_4 and AI_SWITCH_3 in that
        // order, so the switch value is not a straight copy of the code.
        if (leftmassageType==getB(0)){
            leftBedAiSwitch=RegulateParm.AISWITCH.AI_SWITCH_0
        }else if (leftmassageType==getB(1)){
            leftBedAiSwitch=RegulateParm.AISWITCH.AI_SWITCH_4
        }else if (leftmassageType==getB(2)){
            leftBedAiSwitch=RegulateParm.AISWITCH.AI_SWITCH_3
        }
        var  rightmassageType=  mpeBedBeen.right_smart_way
        if (rightmassageType==getB(0)){
            rightBedAiSwitch=RegulateParm.AISWITCH.AI_SWITCH_0
        }else if (rightmassageType==getB(1)){
            rightBedAiSwitch=RegulateParm.AISWITCH.AI_SWITCH_4
        }else if (rightmassageType==getB(2)){
            rightBedAiSwitch=RegulateParm.AISWITCH.AI_SWITCH_3
        }

        // One field encodes both sides: getB(0) means neither is on, getB(1) left only, getB(16)
        // right only and getB(17) both.
        var  smartAdaptModel=  mpeBedBeen.smart_adapter
        when(smartAdaptModel){
            getB(0)->{  leftSmartAdaptState=false
                rightSmartAdaptState=false
            }
            getB(1)->{  leftSmartAdaptState=true
                rightSmartAdaptState=false
            }
            getB(16)->{
                leftSmartAdaptState=false
                rightSmartAdaptState=true
            }
            getB(17)->{  leftSmartAdaptState=true
                rightSmartAdaptState=true
            }
        }


        // Uses the same one-field, two-side encoding as smart_adapter, with values 0, 1, 16 and
        // 17.
        var  yoGaModel=  mpeBedBeen.yoga_sleep
        when(yoGaModel){
            getB(0)->{
                isLeftBedYoGaModel=false
                isRightBedYoGaModel=false
            }
            getB(1)->{
                isLeftBedYoGaModel=true
                isRightBedYoGaModel=false
            }
            getB(16)->{
                isLeftBedYoGaModel=false
                isRightBedYoGaModel=true
            }
            getB(17)->{
                isLeftBedYoGaModel=true
                isRightBedYoGaModel=true
            }
        }
        // Called last so the icons reflect the flags of both mode blocks above.
        setSmartAdaptModelAndYoGoModel()

    }

    /**
     * One icon-and-text pair per mode is shared by both sides, so it shows only the flags of the
     * current sleepLocation. Any other sleepLocation leaves the widgets as they were.
     */
    override fun setSmartAdaptModelAndYoGoModel() {
        when(sleepLocation){
            RegulateParm.BEDSIDE.BEDSIDE_LEFT ->{
                if (leftSmartAdaptState){
                    iv_smart_adapt.isSelected=true
                    tv_smart_adapt.isSelected=true
                }else{
                    iv_smart_adapt.isSelected=false
                    tv_smart_adapt.isSelected=false
                }

                if (isLeftBedYoGaModel){
                    iv_yoga_sleep.isSelected=true
                    tv_yoga_sleep.isSelected=true
                }else{
                    iv_yoga_sleep.isSelected=false
                    tv_yoga_sleep.isSelected=false
                }
            }

            RegulateParm.BEDSIDE.BEDSIDE_RIGHT ->{
                if (rightSmartAdaptState){
                    iv_smart_adapt.isSelected=true
                    tv_smart_adapt.isSelected=true
                }else{
                    iv_smart_adapt.isSelected=false
                    tv_smart_adapt.isSelected=false
                }

                if (isRightBedYoGaModel){
                    iv_yoga_sleep.isSelected=true
                    tv_yoga_sleep.isSelected=true
                }else{
                    iv_yoga_sleep.isSelected=false
                    tv_yoga_sleep.isSelected=false
                }
            }
            else -> {}
        }



    }

    /**
     * Removes the exact lambda registered in init. Later device updates then stop reaching
     * changeLevel, whose view getters would throw once the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        BleDataManager.getInstance().removeMPEDataChangedListener(mDataChangedListeners)
    }
    /**
     * Runs before getCurrentState for each device update. It converts each reported level back to
     * a slider value (getB(1)→0, getB(2)→25, getB(3)→50, getB(4)→75, getB(5)→100), and any other
     * code keeps the stored number.
     */
    private fun changeLevel(mpeBedBeen: MPEBedBeen){
        val leftBackLevel=  mpeBedBeen.leftBackLevel
        if (leftBackLevel==getB(1)){
            setLeftBackNumber(0)
        }else if (leftBackLevel==getB(2)){
            setLeftBackNumber(25)
        } else if (leftBackLevel==getB(3)){
            setLeftBackNumber(50)
        } else if (leftBackLevel==getB(4)){
            setLeftBackNumber(75)
        } else if (leftBackLevel==getB(5)){
            setLeftBackNumber(100)}

        val leftWaistLevel=  mpeBedBeen.leftWaistLevel
        if (leftWaistLevel==getB(1)){
            setLeftWaistNumber(0)
        }else if (leftWaistLevel==getB(2)){
            setLeftWaistNumber(25)
        } else if (leftWaistLevel==getB(3)){
            setLeftWaistNumber(50)
        } else if (leftWaistLevel==getB(4)){
            setLeftWaistNumber(75)
        } else if (leftWaistLevel==getB(5)){
            setLeftWaistNumber(100)}

        val leftHipLevel=  mpeBedBeen.leftHipLevel
        if (leftHipLevel==getB(1)){
            setLeftHipNumber(0)
        }else if (leftHipLevel==getB(2)){
            setLeftHipNumber(25)
        } else if (leftHipLevel==getB(3)){
            setLeftHipNumber(50)
        } else if (leftHipLevel==getB(4)){
            setLeftHipNumber(75)
        } else if (leftHipLevel==getB(5)){
            setLeftHipNumber(100)}

        val rightBackLevel=  mpeBedBeen.rightBackLevel
        if (rightBackLevel==getB(1)){
            setRightBackNumber(0)
        }else if (rightBackLevel==getB(2)){
            setRightBackNumber(25)
        } else if (rightBackLevel==getB(3)){
            setRightBackNumber(50)
        } else if (rightBackLevel==getB(4)){
            setRightBackNumber(75)
        } else if (rightBackLevel==getB(5)){
            setRightBackNumber(100)}

        val rightWaistLevel=  mpeBedBeen.rightWaistLevel
        if (rightWaistLevel==getB(1)){
            setRightWaistNumber(0)
        }else if (rightWaistLevel==getB(2)){
            setRightWaistNumber(25)
        } else if (rightWaistLevel==getB(3)){
            setRightWaistNumber(50)
        } else if (rightWaistLevel==getB(4)){
            setRightWaistNumber(75)
        } else if (rightWaistLevel==getB(5)){
            setRightWaistNumber(100)}

        val rightHipLevel=  mpeBedBeen.rightHipLevel
        if (rightHipLevel==getB(1)){
            setRightHipNumber(0)
        }else if (rightHipLevel==getB(2)){
            setRightHipNumber(25)
        } else if (rightHipLevel==getB(3)){
            setRightHipNumber(50)
        } else if (rightHipLevel==getB(4)){
            setRightHipNumber(75)
        } else if (rightHipLevel==getB(5)){
            setRightHipNumber(100)}

        // After all six numbers are stored, only the one for the selected region and side is
        // pushed to the slider. A level reported for the region on view therefore moves the thumb
        // at once, while the others wait until their button is clicked.
        when(selectLocation){
            RegulateParm.POSITION.POSITION_BACK->{
                when(sleepLocation){
                    RegulateParm.BEDSIDE.BEDSIDE_LEFT -> {
                        soft_seekbar.setProgress(isLeftBackNumber())}
                    RegulateParm.BEDSIDE.BEDSIDE_RIGHT -> {
                        soft_seekbar.setProgress(isRightBackNumber())
                    }
                    else -> {}
                }
            }

            RegulateParm.POSITION.POSITION_WAIST->{
                when(sleepLocation){
                    RegulateParm.BEDSIDE.BEDSIDE_LEFT -> {
                        soft_seekbar.setProgress(isLeftWaistNumber())
                    }
                    RegulateParm.BEDSIDE.BEDSIDE_RIGHT -> {
                        soft_seekbar.setProgress(isRightWaistNumber())
                    }
                    else -> {}
                }
            }

            RegulateParm.POSITION.POSITION_HIP->{
                when(sleepLocation){
                    RegulateParm.BEDSIDE.BEDSIDE_LEFT -> {
                        soft_seekbar.setProgress(isLeftHipNumber())
                    }
                    RegulateParm.BEDSIDE.BEDSIDE_RIGHT -> {
                        soft_seekbar.setProgress(isRightHipNumber())
                    }
                    else -> {}
                }
            }
            else -> {}
        }

    }
}
