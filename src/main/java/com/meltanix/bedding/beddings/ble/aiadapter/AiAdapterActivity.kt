/*
 * Drives a screen for adjusting a bed over BLE: it sends mode toggles and per-part firmness
 * commands through the bound service's binder, and redraws its controls from status packets
 * delivered by BleDataManager. Two fields steer nearly everything: sleepLR picks the side code put
 * into each command and which stored flags and levels are shown, while selectLocation picks the
 * body part. Incoming packets overwrite the side flags and the six level bytes, then
 * changeSoftLevel and changeCurrenModel repaint from them, so a mode button reflects a command
 * only once the bed reports back. The status listener is added in init and removed in onDestroy,
 * and both calls must pass the same lambda instance.
 */
package com.meltanix.bedding.beddings.ble.aiadapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.meltanix.bedding.R
import com.meltanix.bedding.goAiAdapterSetting
import com.meltanix.bedding.beddings.base.speech.BaseSpeechActivity
import com.meltanix.bedding.beddings.ble.aiadapter.bedDirFragment.LieBedFragment
import com.meltanix.bedding.beddings.ble.aiadapter.bedDirFragment.StandBedFragment
import com.meltanix.bedding.beddings.ble.smartbed.fragment.adapter.SquarePagerAdapter
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.bleservice.been.MPEBedBeen
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.getI
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.extend.utils.HexUtils
import com.meltanix.pbase.local.LocalDataManager

import kotlinx.android.synthetic.main.activity_ai_adapter.*

import mirivia.cn.smartbedsdk.RegulateParm

class AiAdapterActivity : BaseSpeechActivity<Any>() {


    /**
     * Hands the base class the layout's root LinearLayout, reached through the synthetic view
     * import of activity_ai_adapter.
     */
    override fun getRootView(): LinearLayout {
        return root
    }

    /**
     * Side whose flags and levels are shown and whose code goes into commands; it starts at
     * BEDSIDE_RIGHT, and no code in this class assigns it another value.
     */
    var sleepLR = RegulateParm.BEDSIDE.BEDSIDE_RIGHT

    /**
     * Body part used by firmness commands and highlights; the back default matches the back icon
     * that initData selects.
     */
    var selectLocation = RegulateParm.POSITION.POSITION_BACK

    /**
     * Per-side mode flags written only by mDataChangedListeners; the mode buttons read them to
     * choose the toggle argument, and changeCurrenModel paints them.
     */
    var leftSmartAdaptState = false
    var rightSmartAdaptState = false

    var isLeftBedYoGaModel = false
    var isRightBedYoGaModel = false

    /**
     * Last firmness level reported for each side and part; the starting value 0 falls in the range
     * that setSoftLocationUi shows as layer1.
     */
    var leftBackLevel: Byte = 0.toByte()
    var leftWaistLevel: Byte = 0.toByte()
    var leftHipLevel: Byte = 0.toByte()

    var rightBackLevel: Byte = 0.toByte()
    var rightWaistLevel: Byte = 0.toByte()
    var rightHipLevel: Byte = 0.toByte()

    private val TAG = AiAdapterActivity::class.java.simpleName

    /**
     * Most recent status packet, stored by mDataChangedListeners before any other field is
     * updated.
     */
    var been: MPEBedBeen? = null

    /**
     * Adds the status listener and binds MainBleService through mConnection; mConnection and
     * mBinder are inherited. It then styles the title bar, wires the buttons and builds the pages,
     * with initPage before initData.
     */
    override fun init() {
        super.init()

        BleDataManager.getInstance()
            .addMPEDataChangedListener(mDataChangedListeners)

        bindService(MainBleService.createIntent(this), mConnection, BIND_AUTO_CREATE)

        // Each call looks the title bar up again. setStatusBarHeight receives the value that
        // transparentStatusBar returns.
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar)
            .setTitleColor(ContextCompat.getColor(this, R.color.white))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar)
            .setBackgroundColor(ContextCompat.getColor(this, R.color.btn_pp_normal))
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar)
            .setTitle(getString(R.string.activity_bed_ai_adapter))

        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setStatusBarHeight(transparentStatusBar())

        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.icon_w_back)

        // The action's text is empty, so it shows only the drawable; tapping it opens the AI
        // adapter settings screen.
        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).addAction(object : TitleBar.Action {
            override fun getDrawable(): Int
                = R.drawable.ic_ai_setting
            override fun getText(): String
                = ""

            override fun performAction(view: View?) {
                goAiAdapterSetting()
            }
        })

        toolbarLayout.findViewById<TitleBar>(R.id.titleBar).setLeftClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })


        // The second argument is 2 while the shown side's smart-adapt flag is set and 1 while it
        // is clear. The flag is not changed here, only when the next packet arrives, so clicks
        // made before a reply repeat the same value. With sleepLR right and the flag clear, this
        // sends sendSmartModelList(2, 1). Any other side sends nothing.
        clickView(smartAdapterBtn, 1000) {
            when (sleepLR) {
                RegulateParm.BEDSIDE.BEDSIDE_LEFT -> {
                    if (leftSmartAdaptState) {
                        mBinder?.sendMessage(BleRequest.sendSmartModelList(1, 2))

                    } else {
                        mBinder?.sendMessage(BleRequest.sendSmartModelList(1, 1))

                    }
                }
                RegulateParm.BEDSIDE.BEDSIDE_RIGHT -> {
                    if (rightSmartAdaptState) {
                        mBinder?.sendMessage(BleRequest.sendSmartModelList(2, 2))

                    } else {
                        mBinder?.sendMessage(BleRequest.sendSmartModelList(2, 1))

                    }
                }
                else -> {}
            }
        }

        // Same toggle scheme as the smart-adapt button, reading the yoga flags; for example, left
        // with yoga set sends sendYoGaModelList(1, 2).
        clickView(yogaBtn, 1000) {
            when (sleepLR) {
                RegulateParm.BEDSIDE.BEDSIDE_LEFT -> {
                    if (isLeftBedYoGaModel) {
                        mBinder?.sendMessage(BleRequest.sendYoGaModelList(1, 2))
                    } else {
                        mBinder?.sendMessage(BleRequest.sendYoGaModelList(1, 1))
                    }
                }

                RegulateParm.BEDSIDE.BEDSIDE_RIGHT -> {
                    if (isRightBedYoGaModel) {
                        mBinder?.sendMessage(BleRequest.sendYoGaModelList(2, 2))

                    } else {
                        mBinder?.sendMessage(BleRequest.sendYoGaModelList(2, 1))

                    }
                }
                else -> {}
            }
        }


        // The part buttons only change selectLocation and redraw. Nothing is sent to the bed until
        // a firmness button is pressed.
        clickView(backBtn) {
            selectLocation = RegulateParm.POSITION.POSITION_BACK
            setSelectLocation()
        }

        clickView(waistBtn) {
            selectLocation = RegulateParm.POSITION.POSITION_WAIST
            setSelectLocation()
        }

        clickView(buttockBtn) {
            selectLocation = RegulateParm.POSITION.POSITION_HIP
            setSelectLocation()
        }



        // Exactly one firmness button stays selected. The three buttons send levels 1, 3 and 5 for
        // the current side and part, and these values fall in the layer1, layer2 and layer3 ranges
        // of setSoftLocationUi when the bed echoes them back.
        clickView(softBtn) {
            softBtn.setSelected(true)
            normalBtn.setSelected(false)
            hardBtn.setSelected(false)
            setMessage(1)
        }
        clickView(normalBtn) {
            softBtn.setSelected(false)
            normalBtn.setSelected(true)
            hardBtn.setSelected(false)
            setMessage(3)
        }
        clickView(hardBtn) {
            softBtn.setSelected(false)
            normalBtn.setSelected(false)
            hardBtn.setSelected(true)
            setMessage(5)
        }

        initPage()
        initData()
    }

    /**
     * Sets the views to match the starting field values: back part, lowest layer, soft button. It
     * sends nothing and does not call synViewPage, so the bed images are not set here.
     */
    fun initData() {
        iv_smart_adpat_back.setSelected(true)
        layer1.visibility = View.VISIBLE
        softBtn.setSelected(true)
    }

    /**
     * Page 0 holds the stand fragment and page 1 the lie fragment, following the order of both
     * arrays. The non-null assertions hold because both fields are assigned just above. A limit of
     * 2 keeps both pages retained while the other one is shown.
     */
    fun initPage() {
        mStandFragment = StandBedFragment.create()
        mLieBedFragment = LieBedFragment.create()

        viewPager.adapter =
            SquarePagerAdapter(
                supportFragmentManager, arrayOf(mStandFragment!!, mLieBedFragment!!),
                arrayOf("左侧", "右侧")
            )
        viewPager.offscreenPageLimit = 2

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}

            // Only the caption, the indicators and the images change with the page; sleepLR and
            // selectLocation stay as they were.
            override fun onPageSelected(i: Int) {
                if (i == 0) {
                    locationTv.setText("面向床头站立")
                    leftIndicateImg.setSelected(true)
                    rightIndicateImg.setSelected(false)
                } else {
                    locationTv.setText("仰面躺在床上")
                    leftIndicateImg.setSelected(false)
                    rightIndicateImg.setSelected(true)
                }
                synViewPage()
            }

            override fun onPageScrollStateChanged(i: Int) {}
        })
    }

    /**
     * Clears all three part icons and then selects the one matching selectLocation, so at most one
     * stays highlighted. It then refreshes the images and the firmness layer for the new part, so
     * that firmness follows the stored level of that part.
     */
    fun setSelectLocation() {
        iv_smart_adpat_back.setSelected(false)
        iv_smart_adpat_waist.setSelected(false)
        iv_smart_adapt_buttock.setSelected(false)
        when (selectLocation) {
            RegulateParm.POSITION.POSITION_BACK -> {
                iv_smart_adpat_back.setSelected(true)
            }

            RegulateParm.POSITION.POSITION_WAIST -> {
                iv_smart_adpat_waist.setSelected(true)

            }

            RegulateParm.POSITION.POSITION_HIP -> {
                iv_smart_adapt_buttock.setSelected(true)

            }
            else -> {}
        }
        synViewPage()
        changeSoftLevel()
    }

    /**
     * Starts every image at its _nor drawable and swaps in the _sel drawable for the chosen part
     * on the side named opposite to sleepLR. For example, with sleepLR right and the waist part,
     * both fragments get the left yaobu_sel drawables (bth_bed_left_yaobu_sel and
     * bth_bed2_left_yaobu_sel), while the right ones stay _nor. An unmatched part leaves all four
     * at _nor.
     */
    fun synViewPage() {
        var leftStandResourceId = R.drawable.bth_bed_left_nor
        var rightStandResourceId = R.drawable.bth_bed_right_nor
        var leftLieResourceId = R.drawable.bth_bed2_left_nor
        var rigthLieResourceId = R.drawable.bth_bed2_right_nor
        when (selectLocation) {
            RegulateParm.POSITION.POSITION_BACK -> {
                if (sleepLR == RegulateParm.BEDSIDE.BEDSIDE_RIGHT) {
                    leftStandResourceId = R.drawable.bth_bed_left_beibu_sel
                    leftLieResourceId = R.drawable.bth_bed2_left_beibu_sel
                } else if (sleepLR == RegulateParm.BEDSIDE.BEDSIDE_LEFT) {
                    rightStandResourceId = R.drawable.bth_bed_right_beibu_sel
                    rigthLieResourceId = R.drawable.bth_bed2_right_beibu_sel
                }
            }

            RegulateParm.POSITION.POSITION_WAIST -> {
                if (sleepLR == RegulateParm.BEDSIDE.BEDSIDE_RIGHT) {
                    leftStandResourceId = R.drawable.bth_bed_left_yaobu_sel
                    leftLieResourceId = R.drawable.bth_bed2_left_yaobu_sel

                } else if (sleepLR == RegulateParm.BEDSIDE.BEDSIDE_LEFT) {
                    rightStandResourceId = R.drawable.bth_bed_right_yaobu_sel
                    rigthLieResourceId = R.drawable.bth_bed2_right_yaobu_sel
                }
            }

            RegulateParm.POSITION.POSITION_HIP -> {
                if (sleepLR == RegulateParm.BEDSIDE.BEDSIDE_RIGHT) {
                    leftStandResourceId = R.drawable.bth_bed_left_tunbu_sel
                    leftLieResourceId = R.drawable.bth_bed2_left_tunbu_sel
                } else if (sleepLR == RegulateParm.BEDSIDE.BEDSIDE_LEFT) {
                    rightStandResourceId = R.drawable.bth_bed_right_tunbu_sel
                    rigthLieResourceId = R.drawable.bth_bed2_right_tunbu_sel
                }
            }
            else -> {}
        }
        // The fragments are null until initPage runs, and those calls are skipped. The lie
        // fragment is updated before the stand fragment.
        if (mLieBedFragment != null) {
            mLieBedFragment!!.setLocation(leftLieResourceId, rigthLieResourceId)
        }
        if (mStandFragment != null) {
            mStandFragment!!.setLocation(leftStandResourceId, rightStandResourceId)
        }

    }

    /**
     * Picks the stored level for the sleepLR and selectLocation pair; for example, right with hip
     * shows rightHipLevel. An unmatched side or part leaves the layers as they were.
     */
    fun changeSoftLevel() {
        when (selectLocation) {
            RegulateParm.POSITION.POSITION_BACK -> {
                if (sleepLR == RegulateParm.BEDSIDE.BEDSIDE_RIGHT) {
                    setSoftLocationUi(rightBackLevel)
                } else if (sleepLR == RegulateParm.BEDSIDE.BEDSIDE_LEFT) {
                    setSoftLocationUi(leftBackLevel)
                }

            }
            RegulateParm.POSITION.POSITION_WAIST -> {
                if (sleepLR == RegulateParm.BEDSIDE.BEDSIDE_RIGHT) {
                    setSoftLocationUi(rightWaistLevel)
                } else if (sleepLR == RegulateParm.BEDSIDE.BEDSIDE_LEFT) {
                    setSoftLocationUi(leftWaistLevel)
                }

            }
            RegulateParm.POSITION.POSITION_HIP -> {
                if (sleepLR == RegulateParm.BEDSIDE.BEDSIDE_RIGHT) {
                    setSoftLocationUi(rightHipLevel)
                } else if (sleepLR == RegulateParm.BEDSIDE.BEDSIDE_LEFT) {
                    setSoftLocationUi(leftHipLevel)
                }
            }
            else -> {}
        }
    }


    var mStandFragment: StandBedFragment? = null
    var mLieBedFragment: LieBedFragment? = null


    /**
     * Maps level pairs to one visible layer: 0 or 1 to layer1, 2 or 3 to layer2, 4 or 5 to layer3.
     * Any value outside 0 to 5 matches no branch and leaves the previous layer showing.
     */
    private fun setSoftLocationUi(smartState: Byte) {
        Log.d(TAG, smartState.toString())

        when (smartState.getI()) {
            0, 1 -> {
                layer1.visibility = View.VISIBLE
                layer2.visibility = View.INVISIBLE
                layer3.visibility = View.INVISIBLE
            }
            2, 3 -> {
                layer1.visibility = View.INVISIBLE
                layer2.visibility = View.VISIBLE
                layer3.visibility = View.INVISIBLE
            }
            4, 5 -> {
                layer1.visibility = View.INVISIBLE
                layer2.visibility = View.INVISIBLE
                layer3.visibility = View.VISIBLE
            }
        }
    }


    /**
     * Does nothing without a binder, a logged-in user or that user's phone. The two delayed sends
     * keep their order: the info request goes at 500 ms, then at 1000 ms a time message whose
     * content is "F1" followed by HexUtils' hex form of the phone. Inside phone?.apply, this is
     * the phone string.
     */
    override fun bleInit(mBinder: MainBleService.BleBinder?) {
        if (mBinder == null) {
            return
        }
        LocalDataManager.getCurrentLoginUserInfo()?.apply {
            phone?.apply {
                runOnUiThreadDelayed(500) {
                    mBinder.sendMessage(BleRequest.sendMGetInfoList())
                }
                runOnUiThreadDelayed(1000) {
                    val content = "F1" + HexUtils.userIdToHexString(this)
                    val message = BleRequest.sendMTime(content)
                    mBinder.sendMessage(message)
                }
            }
        }
    }

    /**
     * Held in a property so onDestroy can remove the same lambda instance that init added. Each
     * packet replaces both flag pairs and all six levels, then repaints the firmness layer and the
     * mode buttons.
     */
    private var mDataChangedListeners = { been: MPEBedBeen ->
        this.been = been
        Log.d(TAG, been.toString())

        // Low nibble is the left side, high nibble the right side
        when (been.smart_adapter.getI()) {
            0 -> {
                leftSmartAdaptState = false
                rightSmartAdaptState = false
            }

            1 -> {
                leftSmartAdaptState = true
                rightSmartAdaptState = false

            }
            0x10 -> {
                leftSmartAdaptState = false
                rightSmartAdaptState = true

            }
            // 0x011 is the same number as 0x11, so both nibbles are set. Codes other than the four
            // listed leave both flags at their previous values.
            0x011 -> {
                leftSmartAdaptState = true
                rightSmartAdaptState = true

            }
        }

        when (been.yoga_sleep.getI()) {
            // Same encoding as smart_adapter: 0 sets neither side, 1 the left, 0x10 the right,
            // 0x011 both.
            0 -> {
                isLeftBedYoGaModel = false
                isRightBedYoGaModel = false
            }
            1 -> {
                isLeftBedYoGaModel = true
                isRightBedYoGaModel = false

            }
            0x10 -> {
                isLeftBedYoGaModel = false
                isRightBedYoGaModel = true

            }
            0x011 -> {
                isLeftBedYoGaModel = true
                isRightBedYoGaModel = true

            }
        }

        leftBackLevel = been.leftBackLevel
        leftWaistLevel = been.leftWaistLevel
        leftHipLevel = been.leftHipLevel

        rightBackLevel = been.rightBackLevel
        rightWaistLevel = been.rightWaistLevel
        rightHipLevel = been.rightHipLevel
        changeSoftLevel()
        changeCurrenModel()


    }

    /**
     * Copies the shown side's two flags onto the image and text of each mode, setting both views
     * so they stay in step. An unmatched side changes nothing.
     */
    fun changeCurrenModel() {
        when (sleepLR) {
            RegulateParm.BEDSIDE.BEDSIDE_LEFT -> {
                if (leftSmartAdaptState) {
                    smartAdapterImg.setSelected(true)
                    smartAdapterTv.setSelected(true)

                } else {
                    smartAdapterImg.setSelected(false)
                    smartAdapterTv.setSelected(false)

                }
                if (isLeftBedYoGaModel) {
                    yogaImg.setSelected(true)
                    yogaTv.setSelected(true)

                } else {
                    yogaImg.setSelected(false)
                    yogaTv.setSelected(false)

                }
            }
            RegulateParm.BEDSIDE.BEDSIDE_RIGHT -> {
                if (rightSmartAdaptState) {
                    smartAdapterImg.setSelected(true)
                    smartAdapterTv.setSelected(true)

                } else {
                    smartAdapterImg.setSelected(false)
                    smartAdapterTv.setSelected(false)

                }
                if (isRightBedYoGaModel) {
                    yogaImg.setSelected(true)
                    yogaTv.setSelected(true)

                } else {
                    yogaImg.setSelected(false)
                    yogaTv.setSelected(false)

                }
            }
            else -> {}
        }
    }


    /**
     * 软硬度
     * @param softNessData
     */
    fun setMessage(softNessData: Int) {
        // The side code is 1 for left and 2 for anything else. The part code is 1 to 3, or 0 for
        // an unlisted part. For example, right, waist and hard give sendSmartLevelList(2, 2, 5).
        // With no binder nothing is sent, though the caller has already changed the button
        // selection.
        var smartData: Int
        smartData = if (sleepLR === RegulateParm.BEDSIDE.BEDSIDE_LEFT) {
            1
        } else {
            2
        }
        val partData = when (selectLocation) {
            RegulateParm.POSITION.POSITION_BACK -> 0x01
            RegulateParm.POSITION.POSITION_WAIST -> 0x02
            RegulateParm.POSITION.POSITION_HIP -> 0x03
            else -> 0x00
        }
        mBinder?.sendMessage(
            BleRequest.sendSmartLevelList(
                smartData,
                partData,
                softNessData
            )
        )
    }

    /**
     * Removes the status listener, passing the same property instance that was registered.
     */
    override fun onDestroy() {
        super.onDestroy()
        BleDataManager.getInstance()
            .removeMPEDataChangedListener(mDataChangedListeners)
    }


    /**
     * The Any type parameter goes with returning no presenter.
     */
    override fun createPresenter(): Any? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ai_adapter
    }

    companion object {
        /**
         * Builds a plain intent with no extras; this screen reads nothing from it.
         */
        fun createIntent(cxt: Context): Intent {

            return Intent(cxt, AiAdapterActivity::class.java)
        }
    }
}
