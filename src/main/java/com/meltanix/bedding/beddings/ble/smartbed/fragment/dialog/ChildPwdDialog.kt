/*
 * A four-digit PIN entry dialog: keypad buttons fill four display fields in order, delete removes
 * the last filled digit, and clear empties them all. Confirm joins the four fields and passes the
 * result, along with the mode stored by show(type), to the registered callback, then dismisses.
 * show(type) wipes earlier input, records the mode, and sets the title and the forget link's
 * visibility for that mode. If setClickCallback has not been called, the callback is null and taps
 * on confirm or forget only dismiss.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment.dialog

import android.content.Context
import android.net.wifi.WifiManager
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseDialog
import com.meltanix.pbase.extend.clickView
import kotlin.properties.Delegates

class ChildPwdDialog(var cxt: Context) :BaseDialog(false,cxt,false){

    override fun getLayoutId(): Int {
      return R.layout.child_pwd_dialog
    }
    override fun isWindowWidthFullScreen(): Boolean {
        return true
    }
    override fun setGravity(): Int {
        return Gravity.CENTER
    }

    private var mClickCallback: ((data: String,type:Int) -> Unit)? = null
    /**
     * Delegates.notNull throws IllegalStateException if this is read before init assigns it.
     */
    private var mWifiManager: WifiManager by Delegates.notNull()

    /**
     * Set by show(type) and echoed back by the confirm callback. The default 0 matches setPwd.
     */
    private var mType: Int=0

     override fun init() {

         mWifiManager =
            cxt.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
         findViewById<TextView>(R.id.sure).clickView{
             // Empty fields add nothing, so a partial entry yields a shorter string. For example,
             // digits 1 and 2 give "12".
             val s1 = findViewById<TextView>(R.id.edt1).text.toString()+ findViewById<TextView>(R.id.edt2).text.toString()+
                     findViewById<TextView>(R.id.edt3).text.toString()+findViewById<TextView>(R.id.edt4).text.toString()
             mClickCallback?.invoke(
                 s1,
                 mType
             )
             dismiss()

         }

              findViewById<TextView>(R.id.one).clickView{
           clickNum("1")
         }
          findViewById<TextView>(R.id.two).clickView{
               clickNum("2")
         }
          findViewById<TextView>(R.id.three).clickView{
               clickNum("3")
         }
          findViewById<TextView>(R.id.four).clickView{
               clickNum("4")
         }
          findViewById<TextView>(R.id.five).clickView{
               clickNum("5")
         }
          findViewById<TextView>(R.id.six).clickView{
               clickNum("6")
         }
          findViewById<TextView>(R.id.seven).clickView{
               clickNum("7")
         }
          findViewById<TextView>(R.id.eight).clickView{
               clickNum("8")
         }
          findViewById<TextView>(R.id.nine).clickView{
               clickNum("9")
         }
          findViewById<TextView>(R.id.zero).clickView{
               clickNum("0")
         }
        findViewById<TextView>(R.id.clean).clickView {
            clean()
        }
        findViewById<TextView>(R.id.deleate).clickView {
            deleteNub()
        }
        findViewById<TextView>(R.id.forgetTv).clickView {
            // Always reports an empty string with type 3, the value of forgetPwd, whatever mode
            // the dialog was shown in.
            mClickCallback?.invoke("",3)
            dismiss()
        }

    }




    /**
     * Places the digit in the first empty field, scanning edt1 to edt4. With edt1="5" and the rest
     * empty, tapping 7 fills edt2. Once all four are full, further digits are dropped.
     */
    private  fun clickNum( i: String) {

        if (findViewById<TextView>(R.id.edt1).text.isEmpty()){
            findViewById<TextView>(R.id.edt1).text=i
        }else if (findViewById<TextView>(R.id.edt2).text.isEmpty()){
            findViewById<TextView>(R.id.edt2).text=i
        }else if (findViewById<TextView>(R.id.edt3).text.isEmpty()){
            findViewById<TextView>(R.id.edt3).text=i
        }else if (findViewById<TextView>(R.id.edt4).text.isEmpty()){
            findViewById<TextView>(R.id.edt4).text=i
        }

    }


    /**
     * Checks the longest filled prefix first and clears its last field. With "1","2","","" this
     * clears edt2. Nothing changes when edt1 is empty.
     */
    private fun deleteNub() {
        if (findViewById<TextView>(R.id.edt1).text.isNotEmpty()&&
            findViewById<TextView>(R.id.edt2).text.isNotEmpty()&&
            findViewById<TextView>(R.id.edt3).text.isNotEmpty()&&
            findViewById<TextView>(R.id.edt4).text.isNotEmpty()){
            findViewById<TextView>(R.id.edt4).text=""
        }else  if (findViewById<TextView>(R.id.edt1).text.isNotEmpty()&&
            findViewById<TextView>(R.id.edt2).text.isNotEmpty()&&
            findViewById<TextView>(R.id.edt3).text.isNotEmpty()){
            findViewById<TextView>(R.id.edt3).text=""
        }else if (findViewById<TextView>(R.id.edt1).text.isNotEmpty()&&
            findViewById<TextView>(R.id.edt2).text.isNotEmpty()){
            findViewById<TextView>(R.id.edt2).text=""
        }else if (findViewById<TextView>(R.id.edt1).text.isNotEmpty()){
            findViewById<TextView>(R.id.edt1).text=""
        }
    }

    private fun clean() {
        findViewById<TextView>(R.id.edt1).text=""
        findViewById<TextView>(R.id.edt2).text=""
        findViewById<TextView>(R.id.edt3).text=""
        findViewById<TextView>(R.id.edt4).text=""
    }

    fun show(type:Int) {
         // The base show runs first. clean then removes digits left from an earlier use, so every
         // mode starts with empty fields.
         show()
        clean()
        mType=type
        // incomePwd is the only mode that shows the forget link. Any other type value keeps the
        // previous title and link visibility.
        when(type){
            setPwd->{
                findViewById<TextView>(R.id.titles).text="设置密码"
                findViewById<TextView>(R.id.forgetTv).visibility=View.GONE
            }
            reSetPwd->{
                findViewById<TextView>(R.id.titles).text="再次输入密码"
                findViewById<TextView>(R.id.forgetTv).visibility=View.GONE
            }
            incomePwd->{
                findViewById<TextView>(R.id.titles).text="输入密码"
                findViewById<TextView>(R.id.forgetTv).visibility=View.VISIBLE
            }
            forgetPwd->{
                findViewById<TextView>(R.id.titles).text="输入密码"
                findViewById<TextView>(R.id.forgetTv).visibility=View.GONE
            }

            else->{

            }
        }



    }
    fun setClickCallback(l: (progress: String,type: Int) -> Unit) {
        mClickCallback = l
    }
    /**
     * Mode values passed to show(type) and returned as the callback's type on confirm.
     */
    companion object {
   const val  setPwd = 0
   const val  reSetPwd = 1
   const val  incomePwd = 2
   const val  forgetPwd = 3
    }
}
