/*
 * Fills a sleep score card dialog with the logged-in user's avatar and name and a SleepBed's
 * score, sleep stage durations, heart and breathing rates and event counts. Three seconds after
 * show(info), it renders the dialog window into a PNG in the external cache. It then opens a
 * WeChat share screen for that file and dismisses itself. Control runs from show(info) to
 * screenShotView, then showShare, then dismiss.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView

import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.wechat.friends.Wechat

import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseDialog
import com.meltanix.pbase.been.SleepBed
import com.meltanix.pbase.extend.getI
import com.meltanix.pbase.extend.getIntToHMString
import com.meltanix.pbase.extend.getS
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.loadImage
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.local.LocalDataManager

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.FileOutputStream

class HealthShareDialog(var cxt: Context) : BaseDialog(false, cxt) {
    private var mClickCallback: ((tv: String, ev: String)->Unit)? = null
    /**
     * The folder sits under the app's external cache, and every capture writes to the same file
     * name, so each share replaces the previous image.
     */
    private val dir = cxt.externalCacheDir?.absolutePath + "/screenDir/"
    var path = dir + "view_screen" + ".png"//文件存储路径

    override fun getLayoutId(): Int {
        return R.layout.healthshare_dialog
    }

    override fun init() {
        loadImage(
            LocalDataManager.getCurrentLoginUserInfo()?.head, findViewById<CircleImageView>(R.id.headImg),
            dp2px(65f, cxt), dp2px(65f, cxt), isCenterCrop = false, isCircle = true
        )

        findViewById<TextView>(R.id.name).text = LocalDataManager.getCurrentLoginUserInfo()?.name + "的睡眠得分卡"
    }

    override fun isWindowWidthFullScreen(): Boolean {
        return true
    }

    override fun setGravity(): Int {
        return Gravity.CENTER
    }

    fun setClickCallback(l: (tv: String, ev: String)->Unit){
        mClickCallback = l
    }

    fun show(info: SleepBed?){
        super.show()

        // Each field is set only when its value is non-null, so missing data leaves the layout's
        // own text in place.
        info?.grade?.let { findViewById<TextView>(R.id.score).text = it.getI().getS() }

        info?.state?.sober?.let { findViewById<TextView>(R.id.awakeTv).text = it.getIntToHMString() }

        info?.state?.lightSleep?.let { findViewById<TextView>(R.id.lightSleepTv).text = it.getIntToHMString() }

        info?.state?.deepSleep?.let { findViewById<TextView>(R.id.deepSleepTv).text = it.getIntToHMString() }

        info?.heartRate?.let { findViewById<TextView>(R.id.heartRateTv).text = it.getI().getS() + "次/分钟" }

        info?.breathe?.let { findViewById<TextView>(R.id.breatheTv).text = it.getI().getS() + "次/分钟" }

        info?.state?.outBed?.let { findViewById<TextView>(R.id.outBedTv).text = it.getS() + "次" }

        info?.state?.inBed?.let { findViewById<TextView>(R.id.inBedTv).text = it.getS() + "次" }

        info?.snore?.let { findViewById<TextView>(R.id.snoreTv).text = it.getS() + "次" }

        // The capture takes whatever the window shows when the 3000 ms delay ends, so content that
        // is still loading at that moment is missing from the image.
        runOnUiThreadDelayed(3000){
            window?.let { screenShotView(it.decorView) }
        }
    }

    /**
     * The bitmap has the view's current width and height, and the view draws itself into it at
     * full ARGB_8888 colour.
     */
    private fun screenShotView(view: View) {
        // 创建对应大小的bitmap
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // 将视图中的内容画到bitmap上
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        val fileFolder = File(dir)
        if (!fileFolder.exists())
            fileFolder.mkdirs()

        // If opening or writing the file throws, the error is only logged, the share screen never
        // opens and the dialog stays shown.
        try {
            val fos = FileOutputStream(path)
            //压缩bitmap到输出流中
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
            showShare()
        } catch (e: Exception) {
            Log.i("Show", e.toString())
        }

    }

    //显示分享界面
    private fun showShare() {
        // The share screen gets the saved image path with WeChat as its target and opens on this
        // dialog's context before the dialog closes.
        val oks = OnekeyShare().apply {
            setImagePath(path)
            setPlatform(Wechat.NAME)
            show(context)
        }
        dismiss()
    }

}
