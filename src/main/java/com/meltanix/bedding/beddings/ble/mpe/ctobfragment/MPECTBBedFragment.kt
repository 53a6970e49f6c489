/*
 * Shows the two bed-side images at the top of the smart-adaptation page and lets the user switch
 * sides. On init it binds to the parent BaseBedFragment and works on that parent's shared side,
 * position and stored values. Each tap first checks the connection, then switches the side and
 * loads that side's stored value for the current position into the parent's seekbar. It then
 * highlights the images in this view and in the lie-bed fragment, and finally calls the parent's
 * setSmartAdaptModelAndYoGoModel.
 */
package com.meltanix.bedding.beddings.ble.mpe.ctobfragment

import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.extend.clickView
import kotlinx.android.synthetic.main.fragment_bed.*
import kotlinx.android.synthetic.main.fragment_mpectbsmartadaptation.*
import mirivia.cn.smartbedsdk.RegulateParm

class MPECTBBedFragment:BaseFragment<Any?>() {
    override fun createPresenter(): Any? = null
    override fun getLayoutId(): Int =R.layout.fragment_bed
    companion object{
        fun create():MPECTBBedFragment{
            return MPECTBBedFragment()
        }
    }
    lateinit var fragment:BaseBedFragment
    override fun init() {
        // This cast throws if the fragment is not hosted inside a BaseBedFragment, so init must
        // only run once it is attached to such a parent.
        fragment=parentFragment as BaseBedFragment
        iv_bed_left.clickView {
            // While disconnected, a tap only shows the dialog and changes nothing.
            if(!fragment.isConnect){
                fragment.disNetworkDialog.show()
                return@clickView
            }
            // Tapping the left image selects BEDSIDE_RIGHT and reads the isRight* values. A tap on
            // the side already selected does nothing, so the hook at the end fires only on an
            // actual change.
            if(fragment.sleepLocation!= RegulateParm.BEDSIDE.BEDSIDE_RIGHT){
                iv_bed_right.setImageResource(R.drawable.bth_bed_right_nor)
                fragment.sleepLocation=RegulateParm.BEDSIDE.BEDSIDE_RIGHT
                // Example: with POSITION_WAIST selected and isRightWaistNumber at 70, the seekbar
                // moves to 70 and both views show the waist highlight on the left image. Any other
                // position leaves the seekbar and the left image untouched, while the side still
                // switches and the hook still runs.
                when(fragment.selectLocation){
                    RegulateParm.POSITION.POSITION_BACK->{
                        fragment.soft_seekbar.progress = fragment.isRightBackNumber
                        iv_bed_left.setImageResource(R.drawable.bth_bed_left_beibu_sel)
                        fragment.mLieBedFragment?.setLocation(R.drawable.bth_bed2_left_beibu_sel,R.drawable.bth_bed2_right_nor)
                    }
                    RegulateParm.POSITION.POSITION_WAIST->{
                        fragment.soft_seekbar.progress =fragment. isRightWaistNumber
                        iv_bed_left.setImageResource(R.drawable.bth_bed_left_yaobu_sel)
                        fragment.mLieBedFragment?.setLocation(R.drawable.bth_bed2_left_yaobu_sel,R.drawable.bth_bed2_right_nor)

                    }
                    RegulateParm.POSITION.POSITION_HIP->{
                        fragment.soft_seekbar.progress =fragment. isRightHipNumber
                        iv_bed_left.setImageResource(R.drawable.bth_bed_left_tunbu_sel)
                        fragment.mLieBedFragment?.setLocation(R.drawable.bth_bed2_left_tunbu_sel,R.drawable.bth_bed2_right_nor)
                    }
                    else->{}
                }
                fragment.setSmartAdaptModelAndYoGoModel()
            }
        }
        iv_bed_right.clickView {
            if(!fragment.isConnect){
                fragment.disNetworkDialog.show()
                return@clickView
            }
            // Mirrors the left handler: the right image selects BEDSIDE_LEFT, resets the left
            // image and loads the isLeft* values.
            if(fragment.sleepLocation!= RegulateParm.BEDSIDE.BEDSIDE_LEFT){
                iv_bed_left.setImageResource(R.drawable.bth_bed_left_nor)
                fragment.sleepLocation=RegulateParm.BEDSIDE.BEDSIDE_LEFT
                when(fragment.selectLocation){
                    RegulateParm.POSITION.POSITION_BACK->{
                        fragment.soft_seekbar.progress =  fragment.isLeftBackNumber
                        iv_bed_right.setImageResource(R.drawable.bth_bed_right_beibu_sel)
                        fragment.mLieBedFragment?.setLocation(R.drawable.bth_bed2_left_nor,R.drawable.bth_bed2_right_beibu_sel)

                    }
                    RegulateParm.POSITION.POSITION_WAIST->{
                        fragment.soft_seekbar.progress = fragment. isLeftWaistNumber
                        iv_bed_right.setImageResource(R.drawable.bth_bed_right_yaobu_sel)
                        fragment.mLieBedFragment?.setLocation(R.drawable.bth_bed2_left_nor,R.drawable.bth_bed2_right_yaobu_sel)

                    }
                    RegulateParm.POSITION.POSITION_HIP->{
                        fragment.soft_seekbar.progress =fragment. isLeftHipNumber
                        iv_bed_right.setImageResource(R.drawable.bth_bed_right_tunbu_sel)
                        fragment.mLieBedFragment?.setLocation(R.drawable.bth_bed2_left_nor,R.drawable.bth_bed2_right_tunbu_sel)

                    }
                    else->{}
                }
                fragment.setSmartAdaptModelAndYoGoModel()
            }
        }
    }

    /**
     * Only swaps both images to the given drawables and changes no shared state, so callers must
     * keep the images consistent with sleepLocation and selectLocation themselves.
     */
    fun setLocation(leftRecourseId:Int,rightRecourseId:Int){
        iv_bed_left.setImageResource(leftRecourseId)
        iv_bed_right.setImageResource(rightRecourseId)
    }
}
