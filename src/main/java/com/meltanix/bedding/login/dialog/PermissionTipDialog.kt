/*
 * Shows a centered, full-width dialog asking the user to read and accept the user agreement and
 * privacy policy. Confirm and cancel invoke the callback with 2 and 3 and then dismiss. init
 * builds one spannable sentence from four pieces: a gray lead-in, a clickable agreement title
 * (code 0), a gray connector and a clickable privacy title (code 1). The sentence goes into a new
 * TextView added to ll_content. The link taps do not dismiss the dialog, so it stays open while
 * the caller opens a document and is still there when the user returns.
 */
package com.meltanix.bedding.login.dialog

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseDialog
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.extend.i
import com.meltanix.pbase.extend.sp2px

class PermissionTipDialog(cxt: Context) : BaseDialog(true, cxt, false) {

    private val TAG = PermissionTipDialog::class.java.simpleName

    override fun init() {
        findViewById<TextView>(R.id.sure).clickView {
            mClickCallback?.invoke(2)
            dismiss()
        }

        findViewById<TextView>(R.id.cancle).clickView {
            mClickCallback?.invoke(3)
            dismiss()
        }

        var stringBuilder = SpannableStringBuilder()
        stringBuilder.append("请您在使用智能寝具前仔细阅读并同意")


        // The size span covers only the 17 lead-in characters. With an exclusive end, text
        // appended later is not included, so the two titles keep the TextView's default size.
        stringBuilder.setSpan(AbsoluteSizeSpan(15.sp2px(context).i), 0, stringBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // This span's onClick is empty; it exists only to draw the lead-in gray and without an
        // underline.
        stringBuilder.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = context.resources.getColor(R.color.gray_text_color, null)
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
            }
        }, 0, stringBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        // builder is reassigned for each piece. SpannableStringBuilder.append copies each piece's
        // spans, shifted to their new offsets, so each SpannableString can be discarded after it
        // is appended.
        var builder = SpannableString("《用户许可协议》").apply {
            setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.BLUE
                    ds.isUnderlineText = false
                }

                // This only reports the code; the caller opens the agreement, and the dialog stays
                // open.
                override fun onClick(widget: View) {
                    mClickCallback?.invoke(0)
                }
            }, 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            // A ForegroundColorSpan also colors the same range that the ClickableSpan sets to
            // blue.
            setSpan(ForegroundColorSpan(Color.parseColor("#4b8fe5")), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        stringBuilder.append(builder)

        builder = SpannableString("和").apply {

            // The connector gets its own 15sp size because the lead-in's size span does not extend
            // over appended text.
            setSpan(AbsoluteSizeSpan(15.sp2px(context).i), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = context.resources.getColor(R.color.gray_text_color, null)
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                }
            }, 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        stringBuilder.append(builder)

        builder = SpannableString("《隐私政策说明》").apply {
            setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.BLUE
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                    mClickCallback?.invoke(1)
                }
            }, 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            setSpan(ForegroundColorSpan(Color.parseColor("#4b8fe5")), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }


        stringBuilder.append(builder)

        var htmlSpan = TextView(context).apply {
            text = stringBuilder
            // LinkMovementMethod is needed for the ClickableSpans to receive taps; without it the
            // links are drawn but do nothing.
            movementMethod = LinkMovementMethod.getInstance()
            setPadding(0, 15, 0, 0)
            // Sets the background drawn behind a link while it is pressed.
            setHighlightColor(context.resources.getColor(R.color.white_text_color, null))
        }

        findViewById<LinearLayout>(R.id.ll_content).addView(htmlSpan)

    }


    protected override fun getLayoutId(): Int {
        return R.layout.dialog_permission_tip
    }

    protected override fun setGravity(): Int {
        return Gravity.CENTER
    }

    protected override fun isWindowWidthFullScreen(): Boolean {
        return true
    }

    /**
     * Receives the codes 0 to 3 from the links and buttons; it stays null until setClickCallback,
     * and every invoke uses ?. so taps before then do nothing.
     */
    private var mClickCallback: ((Int) -> Unit)? = null

    fun setClickCallback(l: (Int) -> Unit) {
        mClickCallback = l
    }

}
