/*
 * Settings row with a title, tip, Switch and optional dividers, filled from XML attributes. A
 * click on the row container flips the Switch, then passes the new state to the callback set
 * through setmClickCall. setSwitchs changes the state without calling that callback. Both
 * constructors inflate and attach the row listener before initView runs, since every lookup needs
 * the inflated children.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment.widget.setting

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.meltanix.bedding.R
import com.meltanix.pbase.extend.clickView

class SettingSwitchLayout : LinearLayout {

    var title: String =""; private var tip: String =""
    var line=0

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        LayoutInflater.from(getContext()).inflate(R.layout.bed_settring_switchlayout, this);
        // The listener reads mClickCall only when a click happens, so a callback set after
        // construction is still used; with none set, the switch toggles silently.
        findViewById<LinearLayout>(R.id.layout).clickView {
            findViewById<Switch>(R.id.switchs).isChecked= !findViewById<Switch>(R.id.switchs).isChecked
            mClickCall?.invoke(findViewById<Switch>(R.id.switchs).isChecked)
        }
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        LayoutInflater.from(getContext()).inflate(R.layout.bed_settring_switchlayout, this);
        findViewById<LinearLayout>(R.id.layout).clickView {
            findViewById<Switch>(R.id.switchs).isChecked= !findViewById<Switch>(R.id.switchs).isChecked
            mClickCall?.invoke(findViewById<Switch>(R.id.switchs).isChecked)
        }
        initView(context, attrs)
    }

    /**
     * This null initializer runs before either constructor body, so it cannot overwrite a
     * callback.
     */
    private var mClickCall:((Boolean)->Unit)?=null

    fun initView(context: Context, attrs: AttributeSet) {
        // Indices are positions in the SettingSwitchLayout styleable array, which is laid out
        // differently from SettingLineLayout's: here the title comes from 2 and the tip from 1.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.SettingSwitchLayout)
        //获取自定义属性和默认值
        title = ta.getString(2) ?: ""
        tip = ta.getString(1) ?: ""
        line = ta.getInt(0,0)//设置默认值
        ta.recycle()
        findViewById<TextView>(R.id.titles).text=title
        findViewById<TextView>(R.id.tips).text=tip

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
    fun setTitleText(title: String){
        findViewById<TextView>(R.id.titles).text=title
    }
    fun setSwitchs(isChecked: Boolean){
        findViewById<Switch>(R.id.switchs).isChecked=isChecked
    }
    fun isCheck(): Boolean{
        return findViewById<Switch>(R.id.switchs)!!.isChecked
    }
    fun setmClickCall(l: ((Boolean) -> Unit)){
        mClickCall=l
    }

    /**
     * Affects only the Switch's own clickability; the row container's listener still toggles it
     * and fires the callback.
     */
    fun setSwitchClickable(check:Boolean){
        findViewById<Switch>(R.id.switchs)!!.isClickable=check
    }

}
