/*
 * Shows an unrotated bed picture whose left and right halves pick a bed side for the hosting
 * AiAdapterActivity. A tap stores the side in the activity's sleepLR and resets the opposite half
 * to its unselected drawable. It then gives the tapped half a selected drawable chosen by
 * selectLocation and calls changeSoftLevel followed by changeCurrenModel. All side and position
 * state lives on the activity.
 */
package com.meltanix.bedding.beddings.ble.aiadapter.bedDirFragment

import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.aiadapter.AiAdapterActivity
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.extend.clickView
import kotlinx.android.synthetic.main.fragment_bed.*

import mirivia.cn.smartbedsdk.RegulateParm

class StandBedFragment : BaseFragment<Nothing>() {

    override fun init() {

        iv_bed_left.clickView {
            // The cast throws ClassCastException if this fragment is hosted by any other activity.
            val activity = activity as AiAdapterActivity
            // The left image maps to BEDSIDE_RIGHT. A tap on the side already chosen returns
            // without redrawing or calling the activity.
            if (activity.sleepLR != RegulateParm.BEDSIDE.BEDSIDE_RIGHT) {
                activity.sleepLR = RegulateParm.BEDSIDE.BEDSIDE_RIGHT
                iv_bed_right.setImageResource(R.drawable.bth_bed_right_nor)
                // Positions other than back, waist and hip leave the tapped image unchanged.
                when (activity.selectLocation) {
                    RegulateParm.POSITION.POSITION_BACK -> iv_bed_left.setImageResource(R.drawable.bth_bed_left_beibu_sel)
                    RegulateParm.POSITION.POSITION_WAIST -> iv_bed_left.setImageResource(R.drawable.bth_bed_left_yaobu_sel)
                    RegulateParm.POSITION.POSITION_HIP   -> iv_bed_left.setImageResource(R.drawable.bth_bed_left_tunbu_sel)
                    else -> {}
                }
                activity.changeSoftLevel()
                activity.changeCurrenModel()
            }
        }
        iv_bed_right.clickView {
            val activity = activity as AiAdapterActivity
            // The right image maps to BEDSIDE_LEFT and is guarded the same way.
            if (activity.sleepLR != RegulateParm.BEDSIDE.BEDSIDE_LEFT) {
                activity.sleepLR = RegulateParm.BEDSIDE.BEDSIDE_LEFT
                iv_bed_left.setImageResource(R.drawable.bth_bed_left_nor)
                when (activity.selectLocation) {
                    RegulateParm.POSITION.POSITION_BACK -> iv_bed_right.setImageResource(R.drawable.bth_bed_right_beibu_sel)
                    RegulateParm.POSITION.POSITION_WAIST -> iv_bed_right.setImageResource(R.drawable.bth_bed_right_yaobu_sel)
                    RegulateParm.POSITION.POSITION_HIP   -> iv_bed_right.setImageResource(R.drawable.bth_bed_right_tunbu_sel)
                    else -> {}
                }
                activity.changeSoftLevel()
                activity.changeCurrenModel()
            }
        }
    }

    override fun createPresenter() = null

    override fun getLayoutId() = R.layout.fragment_bed

    /**
     * Sets both images from caller-supplied drawable ids; no side or position state is read or
     * changed.
     */
    fun setLocation(leftRecourseId: Int, rightRecourseId: Int) {
        iv_bed_left.setImageResource(leftRecourseId)
        iv_bed_right.setImageResource(rightRecourseId)
    }

    companion object {
        fun create(): StandBedFragment = StandBedFragment()
    }
}
