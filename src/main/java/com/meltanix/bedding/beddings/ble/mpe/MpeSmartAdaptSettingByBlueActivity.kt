/*
 * Provides a save action for the mattress adapt settings over BLE. init binds to MainBleService
 * and wires the save button. The button launches a coroutine that sends the left-side list, waits
 * one second, then sends the right-side list, and at once shows a MessageDialog. onDestroy closes
 * any open dialog.
 */
package com.meltanix.bedding.beddings.ble.mpe

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.widget.TextView
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.mpe.dialog.MessageDialog
import com.meltanix.pbase.bleservice.base.BleRequest
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.extend.clickView
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MpeSmartAdaptSettingByBlueActivity : BaseAdaptSettingActivity() {
    /**
     * This stays null until the service connects; a save tapped before that sends nothing.
     */
    var mBinder: MainBleService.BleBinder? = null
    var mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            mBinder = service as MainBleService.BleBinder?
        }

        override fun onServiceDisconnected(name: ComponentName?) {}
    }
    override fun init() {
        super.init()
        bindService(MainBleService.createIntent(this), mConnection, Context.BIND_AUTO_CREATE)
        clickView(findViewById<TextView>(R.id.tv_save)) {
            // The 1000 ms delay separates the two side writes. The dialog below is shown
            // immediately, without waiting for the sends.
            GlobalScope.launch {
                mBinder?.sendMessage(BleRequest.sendSmartSettingList(LEFT,left))
                delay(1000)
                mBinder?.sendMessage(BleRequest.sendSmartSettingList(RIGHT,right))
            }
            showProgressBar(true,"正在设置床垫状态，请稍后...")
        }
    }
    /**
     * When show is true, message must be non-null or the !! throws. The dialog's show is passed 10
     * * 200 = 2000.
     */
    fun showProgressBar(show:Boolean, message:String?=null){
        if (show) {
            messageDialog= MessageDialog(this, message!!)
            setBedSettingUi()
            messageDialog?.show(10 * 200L)
        } else {
            messageDialog?.close()
            messageDialog=null
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        if(messageDialog!=null){
            messageDialog!!.close()
            messageDialog=null
        }
    }

    companion object{
        fun createIntent(cxt: Context): Intent {
            return Intent(cxt, MpeSmartAdaptSettingByBlueActivity::class.java)
        }
        /**
         * Side codes passed to sendSmartSettingList together with the matching left or right
         * settings.
         */
        const val LEFT=1
        const val RIGHT=2
    }
}
