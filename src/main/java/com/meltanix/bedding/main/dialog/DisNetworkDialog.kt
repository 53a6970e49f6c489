/*
 * Shows a centred dialog whose title, content and next-button label are chosen by type. The text
 * is built once in init from coloured spans, and generateText colours each piece. Tapping next
 * runs the callback set through setNickClickCallback but leaves the dialog open. Only cancle
 * dismisses it from inside this class.
 */
package com.meltanix.bedding.main.dialog

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseDialog
import kotlinx.android.synthetic.main.dialog_peiwang.*

class DisNetworkDialog(cxt: Context ,
                       var type: Int,
                       private var wifiName : String? = null,
                       var titleText : String? = null,
                       var contenttext : String? = null): BaseDialog(true,cxt) {

    private var mNicknameClickCallback : (()-> Unit) ?= null

    // These builders are only appended to in init and are never cleared. Their contents are
    // assigned to title and content at the end of each branch.
    private val titleBulider = SpannableStringBuilder()
    private val contentBulider = SpannableStringBuilder()

    fun setNickClickCallback(l: ()-> Unit){
        mNicknameClickCallback = l

    }
    override fun init() {

        // -1: custom title and content; 1, 2: network setup steps; 3: connect to the given Wi-Fi
        when(type){
            -1 ->{
                titleBulider.append(titleText)
                // Requires titleText to be non-null for type -1, or the !! throws; the span covers
                // the whole title, and an empty titleText gets no span.
                if (titleText!!.isNotEmpty())
                    titleBulider.setSpan(ForegroundColorSpan(Color.parseColor("#000000")),0,titleText!!.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // If contenttext is null, the content stays empty.
                contenttext?.let { contentBulider.append(generateText(it,false)) }

                title.text = titleBulider
                next.text = "确定"
                // iv_go is hidden only for type -1. The other types leave its visibility as the
                // layout sets it.
                iv_go.visibility = View.GONE
            }
            1 ->{
                titleBulider.append("配网（1/2）")
                // In "配网（1/2）" index 5 is the second "2", so only the total step count is drawn in
                // grey.
                titleBulider.setSpan(ForegroundColorSpan(Color.parseColor("#999999")),5,6,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                contentBulider.append(generateText("请连接到名字为",false))
                contentBulider.append(generateText("“MiriVia”",true))
                contentBulider.append(generateText("的热点或者",false))
                contentBulider.append(generateText("已配网",true))
                contentBulider.append(generateText("的Wi-Fi中！",false))

                title.text = titleBulider
                next.text = "去连接"
            }
            2 ->{
                titleBulider.append("配网（2/2）")
                // This is the same span as in step 1, and again index 5 is the trailing "2".
                titleBulider.setSpan(ForegroundColorSpan(Color.parseColor("#999999")),5,6,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                contentBulider.append(generateText("请将设备（智能床垫）配网到",false))
                contentBulider.append(generateText("常用",true))
                contentBulider.append(generateText("的Wi-Fi中！",false))

                title.text = titleBulider
                next.text ="去配网"
            }
            3 ->{
                contentBulider.append(generateText("请连接至",false))
                // If wifiName is null, the content reads only the two surrounding phrases with no
                // blue name between them.
                wifiName?.let { contentBulider.append(generateText(it,true)) }
                contentBulider.append(generateText(" WIFI网络控制智能适应",false))

                // INVISIBLE keeps the title's space in the layout, where GONE would remove it. No
                // text is set on title for this type.
                title.visibility = View.INVISIBLE
                next.text = "去连接"
            }
        }
        // A type outside -1..3 matches no branch. The content is then empty, and title keeps its
        // layout text.
        content.text = contentBulider
        next.setOnClickListener {
            // This does not dismiss the dialog, so the caller has to close it if needed.
            mNicknameClickCallback?.invoke()
        }

        cancle.setOnClickListener {
            dismiss()
        }

    }


    // Wraps text in one span over its whole length: blue #007AFF when isBlue is true, dark grey
    // #333333 otherwise.
    private fun generateText(text : String, isBlue: Boolean): SpannableString {
        val ss = SpannableString(text)
        if(isBlue)
            ss.setSpan(ForegroundColorSpan(Color.parseColor("#007AFF")),0,text.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        else
            ss.setSpan(ForegroundColorSpan(Color.parseColor("#333333")),0,text.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ss
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_peiwang
    }

    override fun isWindowWidthFullScreen(): Boolean {
        return true
    }

    override fun setGravity(): Int {
        return Gravity.CENTER
    }
}
