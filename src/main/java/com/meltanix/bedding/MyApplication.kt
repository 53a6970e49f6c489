/*
 * Application class that, on each process start, stores itself as the shared instance and sets up
 * only the shared-preferences helper. The speech, crash-report, Mob, Hawk and Yaokan SDKs, the
 * default pull-to-refresh header and footer, and the screen size are set up later, when
 * initOtherSdk is called. Until then, screamWidth and screamHeight stay 0.
 */
package com.meltanix.bedding

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.multidex.MultiDexApplication
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechUtility
import com.mob.MobSDK
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper
import com.orhanobut.hawk.Hawk
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.tencent.bugly.crashreport.CrashReport
import com.dorlavex.yaokansdk.manager.Yaokan

class MyApplication: MultiDexApplication() {

    companion object {
        /**
         * Volatile so that the unlocked first read in getInstance sees an instance written by
         * another thread.
         */
        @Volatile
        private var instance: MyApplication? = null
        /**
         * Full display size in pixels, written by getScream; it stays 0 until initOtherSdk has
         * run.
         */
        var screamWidth: Int =0
        var screamHeight: Int =0
        /**
         * Returns the instance stored here, or else builds a bare MyApplication with the
         * constructor and keeps it; onCreate stores the running application, so the bare
         * object is only built if this is called before onCreate.
         */
        fun getInstance() =
            instance ?: synchronized(this) {
                instance ?: MyApplication().also { instance = it }
            }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // SharepreferenceHelper is initialised on every process start; the other SDKs wait until
        // initOtherSdk is called.
        SharepreferenceHelper.init(this)
    }


    override fun onTerminate() {
        super.onTerminate()
        // Android calls onTerminate only in emulated process environments, never on a production
        // device, so this Yaokan release can't be counted on.
        Yaokan.instance().onTerminate(this)
    }

    private fun initFooter(){
        // These creators are global defaults, so they only reach SmartRefreshLayouts created after
        // initFooter runs. Each of those layouts without its own header gets a MaterialHeader with
        // a bezier wave, and its content does not move while the header is pulled.
        SmartRefreshLayout.setDefaultRefreshHeaderCreater { context, layout ->
            layout.setPrimaryColorsId(R.color.transparent, android.R.color.white);//全局设置主题颜色
            layout.setEnableHeaderTranslationContent(false)
            MaterialHeader(context).setShowBezierWave(true)
        }


        SmartRefreshLayout.setDefaultRefreshFooterCreater { context, layout -> //指定为经典Footer
           ClassicsFooter(context).setDrawableSize(14f).setTextSizeTitle(14f)
        }
    }

    private fun getScream(){
        val displayMetrics = DisplayMetrics()
        val windowManager: WindowManager = getSystemService(
            Context.WINDOW_SERVICE
        ) as WindowManager
        // getRealMetrics reports the whole display, including system bar areas, rather than only
        // the app window.
        windowManager.defaultDisplay.getRealMetrics(displayMetrics)

        screamHeight = displayMetrics.heightPixels
        screamWidth = displayMetrics.widthPixels
    }

    /**
     * Should run once, before any SmartRefreshLayout is inflated and before code reads Hawk or the
     * screen size. MobSDK is told the privacy policy was granted right after its init.
     */
    fun initOtherSdk() {
        SpeechUtility.createUtility(
            this, SpeechConstant.APPID + "=" + "YOUR_IFLYTEK_APP_ID")
        CrashReport.initCrashReport(
            applicationContext, "YOUR_BUGLY_APP_ID", false)
        MobSDK.init(this)
        MobSDK.submitPolicyGrantResult(true)
        Hawk.init(this).build()
        Yaokan.initialize(this)
        initFooter()
        getScream()
    }
}
