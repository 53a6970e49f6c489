/*
 * Lets the user choose which bed side they lie on with two icons in a rotated row, and writes that
 * choice into the parent fragment. Each click checks the parent's connection flag, stores the new
 * side in the parent's sleepLocation, loads the parent's seek bar with the saved value for that
 * side and the parent's selected body region, and updates the icons here and in the parent's
 * mBedFragment. init needs the view to exist and the parent to be a BaseBedFragment.
 */
package com.meltanix.bedding.beddings.ble.mpe.ctobfragment

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.extend.clickView
import mirivia.cn.smartbedsdk.RegulateParm

class MPECTBLieBedFragment : BaseFragment<Any>() {

    /**
     * Assigned in init, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var fragment: BaseBedFragment
    override fun init() {
        // The 45 degree rotation turns the whole icon row, not each icon.
        requireView().findViewById<LinearLayout>(R.id.ll_lie_bed).rotation = 45f
        //卧位切换
        fragment = (parentFragment as BaseBedFragment)
        requireView().findViewById<ImageView>(R.id.iv_lie_bed_left).clickView {
            // isConnect!! throws if the flag is null; when it is false, only the disconnect dialog
            // is shown and no state changes.
            if (fragment.isConnect!!) {
                // Repeated clicks on the side already stored do nothing. For example, with
                // sleepLocation already BEDSIDE_RIGHT this branch is skipped, so
                // setSmartAdaptModelAndYoGoModel is not called.
                if (fragment.sleepLocation !== RegulateParm.BEDSIDE.BEDSIDE_RIGHT) {
                    // The opposite icon is reset first, so only one side shows as selected.
                    requireView().findViewById<ImageView>(R.id.iv_lie_bed_right).setImageResource(R.drawable.bth_bed2_right_nor)
                    fragment.sleepLocation = RegulateParm.BEDSIDE.BEDSIDE_RIGHT
                    // The region picks both the seek bar value and the icons. For example,
                    // POSITION_WAIST loads isRightWaistNumber and shows the waist icons. Any other
                    // region changes neither, and only the reset above takes effect.
                    when (fragment.selectLocation) {
                        RegulateParm.POSITION.POSITION_BACK -> {
                                // The seek bar is in the parent's view, so the parent's view must
                                // also exist.
                                fragment.requireView().findViewById<SeekBar>(R.id.soft_seekbar)
                                    .setProgress(fragment.isRightBackNumber!!)
                            requireView().findViewById<ImageView>(R.id.iv_lie_bed_left).setImageResource(R.drawable.bth_bed2_left_beibu_sel)
                            // When mBedFragment is null, only this fragment's icons change.
                            fragment.mBedFragment?.setLocation(
                                R.drawable.bth_bed_left_beibu_sel,
                                R.drawable.bth_bed_right_nor
                            )
                        }
                        RegulateParm.POSITION.POSITION_WAIST -> {
                                fragment.requireView().findViewById<SeekBar>(R.id.soft_seekbar)
                                    .setProgress(fragment.isRightWaistNumber!!)
                            requireView().findViewById<ImageView>(R.id.iv_lie_bed_left).setImageResource(R.drawable.bth_bed2_left_yaobu_sel)
                            fragment.mBedFragment?.setLocation(
                                R.drawable.bth_bed_left_yaobu_sel,
                                R.drawable.bth_bed_right_nor
                            )
                        }
                        RegulateParm.POSITION.POSITION_HIP -> {
                                fragment.requireView().findViewById<SeekBar>(R.id.soft_seekbar)
                                    .setProgress(fragment.isRightHipNumber!!)
                            requireView().findViewById<ImageView>(R.id.iv_lie_bed_left).setImageResource(R.drawable.bth_bed2_left_tunbu_sel)
                            fragment.mBedFragment?.setLocation(
                                R.drawable.bth_bed_left_tunbu_sel,
                                R.drawable.bth_bed_right_nor
                            )
                        }
                        else -> {}
                    }
                    // Runs only after the side has actually changed.
                    fragment!!.setSmartAdaptModelAndYoGoModel()
                }
            } else {
                fragment!!.disNetworkDialog.show()
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_lie_bed_right).clickView {
            // Mirrors the left handler: this icon stores BEDSIDE_LEFT and reads the isLeft*
            // values.
            if (fragment.isConnect!!) {
                if (fragment.sleepLocation !== RegulateParm.BEDSIDE.BEDSIDE_LEFT) {
                    requireView().findViewById<ImageView>(R.id.iv_lie_bed_left).setImageResource(R.drawable.bth_bed2_left_nor)
                    fragment.sleepLocation = RegulateParm.BEDSIDE.BEDSIDE_LEFT
                    when (fragment.selectLocation) {
                        RegulateParm.POSITION.POSITION_BACK -> {
                            fragment.requireView().findViewById<SeekBar>(R.id.soft_seekbar)
                                .setProgress(fragment.isLeftBackNumber!!)
                            requireView().findViewById<ImageView>(R.id.iv_lie_bed_right).setImageResource(R.drawable.bth_bed2_right_beibu_sel)
                            fragment!!.mBedFragment?.setLocation(
                                R.drawable.bth_bed_left_nor,
                                R.drawable.bth_bed_right_beibu_sel
                            )
                        }
                        RegulateParm.POSITION.POSITION_WAIST -> {
                            fragment.requireView().findViewById<SeekBar>(R.id.soft_seekbar)
                                .setProgress(fragment.isLeftWaistNumber!!)
                            requireView().findViewById<ImageView>(R.id.iv_lie_bed_right).setImageResource(R.drawable.bth_bed2_right_yaobu_sel)
                            fragment!!.mBedFragment?.setLocation(
                                R.drawable.bth_bed_left_nor,
                                R.drawable.bth_bed_right_yaobu_sel
                            )
                        }
                        RegulateParm.POSITION.POSITION_HIP -> {
                            fragment.requireView().findViewById<SeekBar>(R.id.soft_seekbar)
                                .setProgress(fragment.isLeftHipNumber!!)
                            requireView().findViewById<ImageView>(R.id.iv_lie_bed_right).setImageResource(R.drawable.bth_bed2_right_tunbu_sel)
                            fragment!!.mBedFragment?.setLocation(
                                R.drawable.bth_bed_left_nor,
                                R.drawable.bth_bed_right_tunbu_sel
                            )
                        }
                        else -> {}
                    }
                }
                // This call is outside the side check, so it runs on every connected click, even
                // when the side is unchanged.
                fragment!!.setSmartAdaptModelAndYoGoModel()
            } else {
                fragment!!.disNetworkDialog.show()
            }
        }
    }

    /**
     * Sets both icons directly and replaces whatever a click last showed. The arguments use the
     * same left-then-right order as mBedFragment.setLocation.
     */
    fun setLocation(leftRecourseId : Int, rightRecourseId: Int) {
        requireView().findViewById<ImageView>(R.id.iv_lie_bed_left).setImageResource(leftRecourseId)
        requireView().findViewById<ImageView>(R.id.iv_lie_bed_right).setImageResource(rightRecourseId)
    }

    override fun createPresenter(): Any? = null

    override fun getLayoutId(): Int = R.layout.fragment_lie_bed

    companion object {
        /**
         * Takes no arguments, so the new fragment's state comes only from init and its parent.
         */
        fun create(): MPECTBLieBedFragment {
            return MPECTBLieBedFragment()
        }
    }

}
