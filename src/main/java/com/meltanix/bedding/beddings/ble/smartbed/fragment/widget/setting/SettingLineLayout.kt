/*
 * Custom settings row that inflates a fixed layout into itself, then fills the title, tip and
 * right-hand text from XML attributes. It also shows a top divider, a bottom divider or both. Both
 * constructors inflate before calling initView, because initView looks up child views that exist
 * only after inflation.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.setting

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.meltanix.bedding.R

class SettingLineLayout : LinearLayout {

    /**
     * title and righttext keep only the values read from XML; the set...Text methods change the
     * shown TextViews without updating these fields.
     */
    var title: String =""; private var tip: String =""
    var line=0;var righttext=""

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        LayoutInflater.from(getContext()).inflate(R.layout.bed_settring_linelayout, this);
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        LayoutInflater.from(getContext()).inflate(R.layout.bed_settring_linelayout, this);
        initView(context, attrs)
    }

    fun initView(context: Context, attrs: AttributeSet) {
        // The numbers passed to getString and getInt are positions in the SettingLineLayout
        // styleable array, so reordering that array changes which value each call reads.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.SettingLineLayout)
        //获取自定义属性和默认值
        title = ta.getString(3) ?: ""
        righttext = ta.getString(1) ?: ""
        tip = ta.getString(2) ?: ""
        line = ta.getInt(0,0)//设置默认值
        ta.recycle()
        findViewById<TextView>(R.id.titles).text=title
        findViewById<TextView>(R.id.tips).text=tip
        // An empty or missing right text leaves whatever text the inflated layout already gives
        // rightTv.
        if (righttext.isNotEmpty()) findViewById<TextView>(R.id.rightTv).text=righttext

        // line: 0 = top divider only, 1 = bottom divider only, 2 = both
        when(line){
            0->{
                findViewById<View>(R.id.topLine).visibility= View.VISIBLE
                findViewById<View>(R.id.bottomLine).visibility= View.GONE
            }
            1->{
                findViewById<View>(R.id.topLine).visibility= View.GONE
                findViewById<View>(R.id.bottomLine).visibility= View.VISIBLE
            }
            2->{
                findViewById<View>(R.id.topLine).visibility= View.VISIBLE
                findViewById<View>(R.id.bottomLine).visibility= View.VISIBLE
            }
        }
    }

    fun setTipText(tip: String){
        findViewById<TextView>(R.id.tips).text=tip
    }
    fun setRithtText(righttext: String){
        findViewById<TextView>(R.id.rightTv).text=righttext
    }
    /**
     * The SpannableString overload keeps the text's spans on the TextView.
     */
    fun setRithtText(righttext: SpannableString){
        findViewById<TextView>(R.id.rightTv).text=righttext
    }
    fun setTitleText(title: String){
        findViewById<TextView>(R.id.titles).text=title
    }
}
