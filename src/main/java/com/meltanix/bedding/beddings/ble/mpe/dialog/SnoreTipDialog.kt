/*
 * Full-width, centred dialog explaining the anti-snore mode. init builds one styled message from
 * seven segments that alternate plain and bold, starting plain, and puts it in the content view.
 * The confirm button dismisses it.
 */
package com.meltanix.bedding.beddings.ble.mpe.dialog

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TypefaceSpan
import android.view.Gravity
import android.widget.TextView
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseDialog

/**
 *防鼾模式提示的弹窗
 */
class SnoreTipDialog(cxt: Context): BaseDialog(true, cxt, false) {

    override fun init() {
        contentBuilder.append(generateText("当鼾声",false))
        contentBuilder.append(generateText("“次数&分贝值＞设置数值时”",true))
        contentBuilder.append(generateText("，床体会自动",false))
        contentBuilder.append(generateText("上升至3档",true))
        contentBuilder.append(generateText("，干预时间在！",false))
        contentBuilder.append(generateText("1分钟",true))
        contentBuilder.append(generateText("内，随即会恢复至原来状态。",false))
        findViewById<TextView>(R.id.content).text = contentBuilder

        findViewById<TextView>(R.id.confirm).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Covers the whole segment, for example 0 to 5 for the five-character "上升至3档".
     * EXCLUSIVE_EXCLUSIVE stops the typeface from spreading onto neighbouring appended text, so
     * each segment keeps its own weight.
     */
    private fun generateText(text: String, isBold: Boolean) : SpannableString{
        return SpannableString(text).apply {
            if(isBold)
                setSpan(TypefaceSpan("default-bold"),0,text.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            else
                setSpan(TypefaceSpan("default"),0,text.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Only init appends to this builder, and each call adds all seven segments again.
     */
    private val contentBuilder: SpannableStringBuilder = SpannableStringBuilder()

    override fun getLayoutId() = R.layout.dialog_snore_tip

    override fun setGravity() = Gravity.CENTER

    override fun isWindowWidthFullScreen(): Boolean = true
}
