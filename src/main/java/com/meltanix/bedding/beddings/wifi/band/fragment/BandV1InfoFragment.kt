/*
 * Shows live bed-monitoring readings for a bed with a left and a right side, one side on screen at
 * a time. The presenter supplies a suggestion and the date text, and the host pushes real-time
 * readings through setLeftData and setRightData. Each reading is cached per side but drawn only
 * when its side is selected. Tapping a bed tab redraws from that cache, or shows a blurred bind
 * prompt if the side has had no reading yet. The setters use the layout's views, so they need the
 * view to exist.
 */
package com.meltanix.bedding.beddings.wifi.band.fragment

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.View

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.wifi.band.BandV1Activity
import com.meltanix.bedding.beddings.wifi.band.dialog.BandV1BindDialog
import com.meltanix.bedding.goBandRegister
import com.meltanix.bedding.goSuggest
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.been.BandSuggestBeen
import com.meltanix.pbase.been.TimeAndWeek
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.getS
import com.meltanix.pbase.local.LocalDataManager
import com.meltanix.pbase.socket.WsRealTimeInfo
import kotlinx.android.synthetic.main.fragment_band_monitor.*

@SuppressLint("SetTextI18n")
class BandV1InfoFragment : BaseFragment<BandV1InfoPresenter>(), BandV1InfoImpl {

    companion object {
        fun create() = BandV1InfoFragment()
    }

    // Filled by getSuggestSuccess; until then the suggestion tap does nothing.
    private var suggestInfo : BandSuggestBeen? = null

    // True while the left side is shown. It picks which side's cache is drawn and which index is
    // passed to registration.
    private var leftRight = true

    // -1 means no reading has come for the left side yet; the tab handler and initBack show the
    // bind prompt in that case.
    private var leftHeart = -1
    private var leftRate = -1
    // Starts at 1, which setInAndOutBed treats like any non-zero value: out of bed.
    private var leftState = 1

    // Same meaning as the left fields, for the right side.
    private var rightHeart = -1
    private var rightRate = -1
    private var rightState = 1


    override fun createPresenter() = BandV1InfoPresenter(this)

    override fun getLayoutId() = R.layout.fragment_band_monitor

    override fun init() {
        // Both calls answer later through getSuggestSuccess and getTimeAndWeek.
        mPresenter?.getSuggest()
        mPresenter?.getTimeAndWeek()

        // Left starts selected to match leftRight = true.
        tv_left_bed.isSelected = true
        iv_state.isSelected = true

        // Loops the ecg GIF forever once ready; returning false still lets Glide place the
        // drawable into the view.
        Glide.with(this@BandV1InfoFragment)
            .asGif()
            .load(R.drawable.ecg)
            .listener(object : RequestListener<GifDrawable> {
                override fun onResourceReady(
                    resource: GifDrawable?,
                    model: Any?,
                    target: Target<GifDrawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    resource?.setLoopCount(GifDrawable.LOOP_FOREVER)
                    resource?.start()
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<GifDrawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }
            })
            .into(iv_heart_rate)

        // Same looping setup for the heart_rate GIF, shown in iv_respiration_rate.
        Glide.with(this@BandV1InfoFragment)
            .asGif()
            .load(R.drawable.heart_rate)
            .listener(object : RequestListener<GifDrawable> {
                override fun onResourceReady(
                    resource: GifDrawable?,
                    model: Any?,
                    target: Target<GifDrawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    resource?.setLoopCount(GifDrawable.LOOP_FOREVER)
                    resource?.start()
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<GifDrawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }
            })
            .into(iv_respiration_rate)

        tv_left_bed.clickView {
            // Acts only on a real switch; tapping the tab already selected changes nothing.
            if (!leftRight){
                leftRight = true

                tv_left_bed.isSelected = true
                tv_right_bed.isSelected = false

                if (leftHeart != -1) {
                    rl_bind.visibility = View.GONE
                    ll_bind.visibility = View.GONE

                    // A heart value of 0 hides both numbers. For example, heart 0 and breath 15
                    // show "--" twice, while heart 72 and breath 15 show 72 and 15.
                    if (leftHeart == 0){
                        tv_heart_rate.text = "--"
                        tv_respiration_rate.text = "--"
                    }else{
                        tv_heart_rate.text = leftHeart.getS()
                        tv_respiration_rate.text = leftRate.getS()
                    }

                    setInAndOutBed(leftState)
                } else {
                    // No cached reading for this side: blur the data area behind the bind prompt
                    // and show it.
                    blur.refreshBG(rl_data)
                    ll_bind.visibility = View.VISIBLE
                    rl_bind.visibility = View.VISIBLE
                }
            }
        }
        tv_right_bed.clickView {
            // Mirror of the left tab, using the right side's cache.
            if (leftRight){
                leftRight = false

                tv_left_bed.isSelected = false
                tv_right_bed.isSelected = true

                if (rightHeart != -1) {
                    rl_bind.visibility = View.GONE
                    ll_bind.visibility = View.GONE

                    if (rightHeart == 0){
                        tv_heart_rate.text = "--"
                        tv_respiration_rate.text = "--"
                    }else{
                        tv_heart_rate.text = rightHeart.getS()
                        tv_respiration_rate.text = rightRate.getS()
                    }

                    setInAndOutBed(rightState)
                } else {
                    blur.refreshBG(rl_data)
                    ll_bind.visibility = View.VISIBLE
                    rl_bind.visibility = View.VISIBLE
                }
            }
        }
        tv_suggest.clickView {
            // Skipped while no suggestion has arrived.
            suggestInfo?.apply {
                goSuggest(title,content)
            }
        }

        // The right button registers a band for the selected side, 0 for left and 1 for right,
        // with the id of the hosting BandV1Activity. The cast fails under any other host.
        bindDialog = BandV1BindDialog(requireContext()).also {
            it.setRightClickCallback {
                if (leftRight){
                    goBandRegister((activity as BandV1Activity).id, 0)
                }else{
                    goBandRegister((activity as BandV1Activity).id, 1)
                }

                bindDialog.dismiss()
            }
        }

        tv_bind.clickView {
            bindDialog.show()
        }

        setTextTypeface()
    }

    // Created in init and used only by its click handlers.
    private lateinit var bindDialog : BandV1BindDialog


    // Stored before the view check, so the suggestion tap still works even when the title cannot
    // be shown.
    override fun getSuggestSuccess(info: BandSuggestBeen) {
        suggestInfo = info
        if (view == null) return // the answer came after the page was gone
        tv_suggest.text = info.title
    }

    override fun getTimeAndWeek(time: TimeAndWeek) {
        if (view == null) return // the answer came after the page was gone
        tv_day.text = time.week
        tv_detail_day.text = time.time
    }

    fun setLeftData(info: WsRealTimeInfo){
        // The prompt is hidden only when the left side is the one on screen.
        if (leftRight){
            //隐藏绑定提示
            rl_bind.visibility = View.GONE
            ll_bind.visibility = View.GONE
        }

        tv_left_bed.text = getString(R.string.band_report_info_left)

        // The label switches to the "mine" text when the reading's uid matches the logged-in user.
        // It is reset first on every call, so it follows the latest reading.
        if (info.uid == LocalDataManager.currentLoginUserInfo?.id){
            tv_left_bed.text = getString(R.string.band_report_info_left_mine)
        }

        // Cached even while the right side is shown, so a later tab switch can redraw it.
        leftHeart = info.heart
        leftRate = info.breath
        leftState = info.bedStatus

        if (leftRight){
            if (info.heart == 0){
                tv_heart_rate.text = "--"
                tv_respiration_rate.text = "--"
            }else{
                tv_heart_rate.text = info.heart.getS()
                tv_respiration_rate.text = info.breath.getS()
            }

            setInAndOutBed(info.bedStatus)
        }
        // Temperature and humidity are shared by both sides. Whichever side reported last sets
        // them, whatever side is selected.
        val temp = info.temp
        tv_wendu?.text= "${temp.getS()}°C"

        val hum = info.hum
        tv_shidu?.text= "${hum.getS()} %"
    }


    fun setRightData(info: WsRealTimeInfo){
        // Hides the prompt only when the right side is on screen.
        if (!leftRight){
            //隐藏绑定提示
            rl_bind.visibility = View.GONE
            ll_bind.visibility = View.GONE
        }

        tv_right_bed.text = getString(R.string.band_report_info_right)

        if (info.uid == LocalDataManager.currentLoginUserInfo?.id){
            tv_right_bed.text = getString(R.string.band_report_info_right_mine)
        }

        // Kept for the right tab's redraw, as on the left side.
        rightHeart = info.heart
        rightRate = info.breath
        rightState = info.bedStatus

        // Draws only when the right side is selected, with the same "--" rule for a heart value of
        // 0.
        if (!leftRight){
            if (info.heart == 0){
                tv_heart_rate.text = "--"
                tv_respiration_rate.text = "--"
            }else{
                tv_heart_rate.text = info.heart.getS()
                tv_respiration_rate.text = info.breath.getS()
            }
            setInAndOutBed(info.bedStatus)
        }

        val temp = info.temp
        tv_wendu?.text= "${temp.getS()}°C"

        val hum = info.hum
        tv_shidu?.text= "${hum.getS()} %"

    }

    // 0 means in bed: the sleep GIF plays and both readings animate. Any other value shows the
    // out-of-bed GIF. INVISIBLE hides the animations but keeps their layout space.
    private fun setInAndOutBed(bedStatus: Int){
        if (bedStatus == 0){
            tv_bed_state?.text = getString(R.string.band_report_info_inbed)
            Glide.with(this@BandV1InfoFragment)
                .asGif()
                .load(R.drawable.shuijiao)
                .into(iv_bed_state)

            iv_heart_rate.visibility = View.VISIBLE
            iv_respiration_rate.visibility = View.VISIBLE
        }else{
            tv_bed_state?.text = getString(R.string.band_report_info_outbed)
            Glide.with(this@BandV1InfoFragment)
                .asGif()
                .load(R.drawable.lixian)
                .into(iv_bed_state)
            iv_heart_rate.visibility = View.INVISIBLE
            iv_respiration_rate.visibility = View.INVISIBLE
        }
    }


    /**
     * false: offline   true: online
     */
    fun setOnlineTye(type: Boolean){
        // The selected state of iv_state marks online. context?.let skips the colour change when
        // the fragment has no context.
        if (type){
            iv_state.isSelected = true
            tv_state?.text = getString(R.string.band_report_info_online)
            context?.let {
                tv_state?.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.band_state_green_color
                    )
                )
            }
        }else{
            iv_state.isSelected = false
            tv_state?.text = getString(R.string.band_report_info_offline)
            context?.let {
                tv_state?.setTextColor(ContextCompat.getColor(requireContext(), R.color.band_state_red_color))
            }
        }
    }

    private fun setTextTypeface(){
        // Loads the asset font on each call and applies it to both numeric readings.
        val face = Typeface.createFromAsset(context?.assets, "number.ttf")
        tv_heart_rate.typeface = face
        tv_respiration_rate.typeface = face
    }

    fun initBack(){
        // Checks only the left cache, whatever side is selected, so the prompt appears while the
        // left side has never reported.
        if (leftHeart == -1){
            blur.refreshBG(rl_data)
            ll_bind.visibility = View.VISIBLE
            rl_bind.visibility = View.VISIBLE
        }
    }

}
