/*
 * Shows a code image for the device given by the "deviceId" extra and lets the user share a link
 * to it on Wechat. init sets up the title bar, wires the share button and asks SharePresenter for
 * the code. getCodeSuccess stores the returned string in url and loads it as the image. showShare
 * later builds the share link from the logged-in user's name and that stored url.
 */
package com.meltanix.bedding.beddings.wifi.band

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.wechat.friends.Wechat
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.loadImage
import com.meltanix.pbase.extend.transparentStatusBar
import com.meltanix.pbase.local.LocalDataManager
import kotlinx.android.synthetic.main.activity_qr_link_share.*
import kotlinx.android.synthetic.main.layout_title_bar.view.*
import java.net.URLEncoder
import com.meltanix.pbase.Config

class ShareActivity : BaseActivity<SharePresenter>(), ShareImpl {

    override fun createPresenter(): SharePresenter {
        return SharePresenter(this)
    }

    private lateinit var deviceId: String
    /**
     * Filled by getCodeSuccess and read by showShare, so the shared link depends on the code
     * request having finished.
     */
    private var url = ""

    override fun getRootView(): LinearLayout {
        return root
    }

    override fun init() {
        deviceId = intent.getStringExtra("deviceId").toString()
        toolbarLayout.titleBar.setTitleColor(ContextCompat.getColor(this, R.color.white))
        toolbarLayout.titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.btn_pp_normal))
        toolbarLayout.titleBar.title = getString(R.string.band_report_setting_code_title)
        toolbarLayout.titleBar.setStatusBarHeight(transparentStatusBar(this))
        toolbarLayout.titleBar.setLeftImageResource(R.drawable.icon_w_back)
        toolbarLayout.titleBar.setLeftClickListener(View.OnClickListener { finish() })//返回
        clickView(share) {
            showShare()
        }
        // Requested after the share button is wired, so the button works before the code arrives.
        getPresenter()?.getCode(deviceId)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_qr_link_share
    }

    /**
     * 获取微信二维码
     * */
    override fun getCodeSuccess(info: String) {
        L.d("settingmess", info)
        url = info
        // The returned string is used as the image source, drawn 150 dp square without circle
        // cropping and with skipMemoryCache set to true.
        info.loadImage(
            codeImg,
            this.dp2px(150).toInt(),
            this.dp2px(150).toInt(),
            isCircle = false,
            skipMemoryCache = true
        )
    }

    private fun showShare() {
        val bmp = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher)
        val id = LocalDataManager.currentLoginUserInfo?.name
        // The stored code string is URL-encoded so it fits as a single path segment after the user
        // name in the link.
        val url1 = Config.url("https://hybrid.example/#/qrcode/$id/${URLEncoder.encode(url)}")
        val oks = OnekeyShare().apply {
            setImageData(bmp)
            setTitleUrl(url1)
            setUrl(url1)
            setText(getString(R.string.band_report_setting_code_share_tip))
            setTitle(getString(R.string.band_report_setting_code_share_title))
            // Fixes the share target to the Wechat platform.
            platform = Wechat.NAME
        }
        // All three outcomes are only logged; nothing is shown to the user.
        oks.setCallback(object : PlatformActionListener {
            override fun onComplete(p0: Platform?, p1: Int, p2: HashMap<String, Any>?) {
                L.d("share", "onComplete")

            }

            override fun onError(p0: Platform?, p1: Int, p2: Throwable?) {
                L.d("share", "onError")

            }

            override fun onCancel(p0: Platform?, p1: Int) {
                L.d("share", "onCancel")

            }

        })
        oks.show(this)
    }

    companion object {
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, ShareActivity::class.java)
        }
    }

}
