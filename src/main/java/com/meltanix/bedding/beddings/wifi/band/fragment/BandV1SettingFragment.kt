/*
 * Runs the band settings page: the firmware version row, the bind-friend and QR share links, and
 * the share setting. On init it asks the presenter for the stored share setting by the host
 * activity's id, and the returned string sets shareSetting and its label. A choice made in the
 * dialog is held in temporary and sent by its enum name, and it replaces shareSetting only once
 * the server confirms. setVersion is called from outside; the isUpdate and newVersion values it
 * sets decide what a tap on the version row sends. Every handler casts the host to BandV1Activity.
 */
package com.meltanix.bedding.beddings.wifi.band.fragment

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.wifi.band.BandV1Activity
import com.meltanix.bedding.goBindWxFriend
import com.meltanix.bedding.goShare
import com.meltanix.bedding.main.dialog.ShareSettingDialog
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.been.BandConnectPersion
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.getS
import com.meltanix.pbase.socket.WsPool
import com.meltanix.pbase.socket.WsVersionInfo
import com.meltanix.pbase.socket.base.MainSocketService

class BandV1SettingFragment : BaseFragment<BandV1SettingPresenter>(), BandV1SettingImpl {
    /**
     * Share setting currently shown, and the preselected choice handed to the dialog. It stays
     * LEFT until the server reports a stored value.
     */
    var shareSetting= ShareSettingDialog.ShareImportPushSetting.LEFT
    /**
     * Set only by setVersion. The version row sends an update request only while this is true.
     */
    private var isUpdate = false
    /**
     * Target version for the update message. It is 0.0 until setVersion finds a newer version.
     */
    private var newVersion = 0.0
    companion object {
        fun create(): BandV1SettingFragment {
            return BandV1SettingFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_band_setting_v2
    }

    override fun createPresenter(): BandV1SettingPresenter? = BandV1SettingPresenter(this)

    override fun init() {
        // The answer comes back through getLimitedObserverDataSuccess, so the label can show
        // LEFT's value until then.
        mPresenter?.getLimitedObserverData((activity as BandV1Activity).id)
        requireView().findViewById<LinearLayout>(R.id.ll_version).clickView {
            // Only start a firmware update when a newer version was reported
            if (isUpdate) {
                (activity as BandV1Activity).mSBinder?.sendWsMessage(
                    WsPool.deviceUpdatae(
                        MainSocketService.mac,
                        newVersion
                    )
                )
                (activity as BandV1Activity).showProgressBar(true, "硬件更新中")
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_bind_friend).clickView {
            goBindWxFriend((activity as BandV1Activity).id)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_qr_code).clickView {
            goShare((activity as BandV1Activity).id)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_share_setting).clickView {
            // A new dialog is built on each tap and seeded with the current shareSetting.
            shareSettingDialog= ShareSettingDialog(requireActivity(),shareSetting)
            shareSettingDialog.setClickChangedCallback {
                // Keeps the choice until the server confirms it, because
                // setLimitedObserverDataSuccess reads it. Its name is sent, which matches the
                // strings that getLimitedObserverDataSuccess parses.
                temporary=it
                mPresenter?.setLimitedObserverData((activity as BandV1Activity).id,temporary.name)
            }
            shareSettingDialog.show()
        }
    }
    fun setVersion(info: WsVersionInfo) {
        val deviceOldVersion = info.deviceOldVersion
        requireView().findViewById<TextView>(R.id.versionTv)?.text = "v${getS(deviceOldVersion)}"
        // An update is offered only when the new version is higher and non-zero. With old 1.2 and
        // new 1.3, the version text hides, the tip shows and newVersion becomes 1.3. With a new
        // version of 0.0, nothing is offered.
        if (info.deviceNewVersion > info.deviceOldVersion && info.deviceNewVersion != 0.0) {
            requireView().findViewById<TextView>(R.id.versionTv)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tip)?.visibility = View.VISIBLE
            isUpdate = true
            newVersion = info.deviceNewVersion
        } else {
            requireView().findViewById<TextView>(R.id.versionTv)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tip)?.visibility = View.GONE
            // newVersion keeps its earlier value, but it is never sent while isUpdate is false.
            isUpdate = false
        }
    }
    lateinit var shareSettingDialog: ShareSettingDialog
    /**
     * Assigned only in the dialog callback. setLimitedObserverDataSuccess reads it, so a save must
     * have been started from the dialog before that callback runs.
     */
    lateinit var temporary:ShareSettingDialog.ShareImportPushSetting
    override fun getLimitedObserverDataSuccess(state: String?) {
        if (view == null) return // the answer came after the page was gone
        state?.let {
            // A null state, or any string other than these three, leaves shareSetting and the
            // label unchanged.
            when(it){
                "LEFT_RIGHT"->{
                    shareSetting=ShareSettingDialog.ShareImportPushSetting.LEFT_RIGHT
                    requireView().findViewById<TextView>(R.id.tv_share_setting).text=getString(R.string.band_report_setting_share_both)
                }
                "LEFT"->{
                    shareSetting=ShareSettingDialog.ShareImportPushSetting.LEFT
                    requireView().findViewById<TextView>(R.id.tv_share_setting).text=getString(R.string.band_report_setting_share_onlyleft)

                }
                "RIGHT"->{
                    shareSetting=ShareSettingDialog.ShareImportPushSetting.RIGHT
                    requireView().findViewById<TextView>(R.id.tv_share_setting).text=getString(R.string.band_report_setting_share_onlyright)

                }
            }}
    }
    override fun setLimitedObserverDataSuccess() {
        if (view == null) return // the answer came after the page was gone
        var tip=getString(R.string.band_report_setting_share_success)
        toastshort(tip)
        // The label changes here only after the presenter's save reaches onSuccess. If the save
        // fails, the page keeps showing the earlier setting.
        when(temporary){
            ShareSettingDialog.ShareImportPushSetting.LEFT-> {
                shareSetting=ShareSettingDialog.ShareImportPushSetting.LEFT
                requireView().findViewById<TextView>(R.id.tv_share_setting).text=getString(R.string.band_report_setting_share_onlyleft)
            }
            ShareSettingDialog.ShareImportPushSetting.RIGHT-> {
                shareSetting=ShareSettingDialog.ShareImportPushSetting.RIGHT
                requireView().findViewById<TextView>(R.id.tv_share_setting).text=getString(R.string.band_report_setting_share_onlyright)
            }
            ShareSettingDialog.ShareImportPushSetting.LEFT_RIGHT-> {
                shareSetting=ShareSettingDialog.ShareImportPushSetting.LEFT_RIGHT
                requireView().findViewById<TextView>(R.id.tv_share_setting).text=getString(R.string.band_report_setting_share_both)
            }
        }
    }

    override fun getCodeSuccess(info: String) {

    }


    override fun getinfoSuccess(info: List<BandConnectPersion>) {

    }
}
