/*
 * Shows a bed picture, rotated 45 degrees, whose left and right halves are tappable images that
 * choose a bed side for the hosting AiAdapterActivity. A tap stores the side in the activity's
 * sleepLR. It then resets the opposite half to its unselected drawable and gives the tapped half a
 * selected drawable chosen by the activity's selectLocation. Last, it calls changeSoftLevel and
 * then changeCurrenModel. The fragment keeps no state of its own, and setLocation lets the
 * activity set both images directly.
 */
package com.meltanix.bedding.beddings.ble.aiadapter.bedDirFragment

import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.aiadapter.AiAdapterActivity
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.extend.clickView
import kotlinx.android.synthetic.main.fragment_lie_bed.*

import mirivia.cn.smartbedsdk.RegulateParm

class LieBedFragment : BaseFragment<Nothing>() {

    override fun init() {
        // Rotating the container turns both half images with it by 45 degrees.
        ll_lie_bed.rotation = 45f
        iv_lie_bed_left.clickView{
            // The cast throws ClassCastException if this fragment is hosted by any other activity.
            val activity = activity as AiAdapterActivity
            // Tapping the left half selects BEDSIDE_RIGHT. If that side is already set, the tap
            // does nothing, so the images are not redrawn and the activity calls are not repeated.
            if (activity.sleepLR != RegulateParm.BEDSIDE.BEDSIDE_RIGHT) {
                activity.sleepLR = RegulateParm.BEDSIDE.BEDSIDE_RIGHT
                iv_lie_bed_right.setImageResource(R.drawable.bth_bed2_right_nor)
                // For any selectLocation other than the three positions listed, the tapped half
                // keeps its current image even though the other half has already been reset.
                when (activity.selectLocation) {
                    RegulateParm.POSITION.POSITION_BACK -> iv_lie_bed_left.setImageResource(
                        R.drawable.bth_bed2_left_beibu_sel
                    )
                    RegulateParm.POSITION.POSITION_WAIST -> iv_lie_bed_left.setImageResource(
                        R.drawable.bth_bed2_left_yaobu_sel
                    )
                    RegulateParm.POSITION.POSITION_HIP -> iv_lie_bed_left.setImageResource(
                        R.drawable.bth_bed2_left_tunbu_sel
                    )
                    else -> {}
                }
                activity.changeSoftLevel()
                activity.changeCurrenModel()
            }
        }
        iv_lie_bed_right.clickView {
            val activity = activity as AiAdapterActivity
            // Tapping the right half selects BEDSIDE_LEFT, with the same guard against repeated
            // taps.
            if (activity.sleepLR != RegulateParm.BEDSIDE.BEDSIDE_LEFT) {
                activity.sleepLR = RegulateParm.BEDSIDE.BEDSIDE_LEFT
                iv_lie_bed_left.setImageResource(R.drawable.bth_bed2_left_nor)
                when (activity.selectLocation) {
                    RegulateParm.POSITION.POSITION_BACK -> iv_lie_bed_right.setImageResource(
                        R.drawable.bth_bed2_right_beibu_sel
                    )
                    RegulateParm.POSITION.POSITION_WAIST -> iv_lie_bed_right.setImageResource(
                        R.drawable.bth_bed2_right_yaobu_sel
                    )
                    RegulateParm.POSITION.POSITION_HIP -> iv_lie_bed_right.setImageResource(
                        R.drawable.bth_bed2_right_tunbu_sel
                    )
                    else -> {}
                }
                activity.changeSoftLevel()
                activity.changeCurrenModel()
            }
        }
    }

    override fun createPresenter() = null

    override fun getLayoutId() = R.layout.fragment_lie_bed

    /**
     * Replaces both half images with the given drawable ids; sleepLR and selectLocation are
     * neither read nor changed.
     */
    fun setLocation(leftRecourseId: Int, rightRecourseId: Int) {
        iv_lie_bed_left.setImageResource(leftRecourseId)
        iv_lie_bed_right.setImageResource(rightRecourseId)
    }

    companion object {
        fun create(): LieBedFragment = LieBedFragment()
    }
}
