/*
 * Hosts the main screen: init binds the BLE, music and socket services and loads mMainFragment
 * into contentPanel. Each ServiceConnection stores its binder once its service connects. On BLE
 * connection the home fragment refreshes itself. On music connection the activity asks
 * MainPresenter for the music list, which comes back through getInfoSuccess and is handed to the
 * music binder. onDestroy unbinds and stops all three services, and the back key closes the
 * activity only on a second press within two seconds.
 */
package com.meltanix.bedding.main

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.KeyEvent
import android.widget.LinearLayout
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.base.music.MusicService
import com.meltanix.bedding.login.dialog.BluetoothTipDialog
import com.meltanix.bedding.main.fragment.MainFragment
import com.meltanix.bedding.main.fragment.ProductFragment
import com.meltanix.bedding.main.fragment.home.HomeFragment
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.been.MusicBeen
import com.meltanix.pbase.bleservice.base.MainBleService
import com.meltanix.pbase.extend.lightStatusBar
import com.meltanix.pbase.socket.IWsBinder
import com.meltanix.pbase.socket.base.MainSocketService
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity<MainPresenter>(), MainImpl {

    companion object {
        fun createIntent(cxt: Context) = Intent(cxt, MainActivity::class.java)
    }

    var mBinder: MainBleService.BleBinder? = null

    var mMusicBinder: MusicService.MyBinder? = null

    var mSBinder: IWsBinder? = null

    // Its mFragments list is read by position: index 0 is cast to HomeFragment and index 1 to
    // ProductFragment.
    var mMainFragment: MainFragment = MainFragment()

    // Called by MainPresenter.getMusicList, which is only requested after mMusicBinder has been
    // set.
    override fun getInfoSuccess(info: MutableList<MusicBeen>) {
        mMusicBinder?.setMusicList(info)
    }

    private var isFirstRequestBluetoothApp: Boolean? = false

    override fun createPresenter(): MainPresenter {
        return MainPresenter(this)
    }

    override fun init() {
        lightStatusBar()

        // BIND_AUTO_CREATE creates each service if needed; the binders arrive later,
        // asynchronously, through the connection objects.
        bindService(MainBleService.createIntent(this), mConnection, Context.BIND_AUTO_CREATE)
        bindService(MusicService.createIntent(this), mMusicCon, Context.BIND_AUTO_CREATE)
        bindService(MainSocketService.createIntent(this), mSConnection, Context.BIND_AUTO_CREATE)
        loadRootFragment(R.id.contentPanel, mMainFragment)
    }

    private var mSConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            mSBinder = service as IWsBinder?
        }

    }

    var mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            mBinder = service as MainBleService.BleBinder
            // Both as-casts throw ClassCastException if the binder or the fragment at index 0 is
            // of another type.
            val fragment = mMainFragment.mFragments[0] as HomeFragment
            fragment.autoRefresh()
        }


        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each service is unbound and then stopped, since unbinding alone does not end a service
        // that was also started.
        unbindService(mConnection)
        stopService(MainBleService.createIntent(this))
        unbindService(mMusicCon)
        stopService(MusicService.createIntent(this))
        unbindService(mSConnection)
        stopService(MainSocketService.createIntent(this))
    }

    var mMusicCon: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            mMusicBinder = service as MusicService.MyBinder
            presenter?.getMusicList()
        }

    }

    // Time of the last back press that showed the toast; starting at 0 makes the first press
    // always show it.
    private var mExitTime: Long = 0

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // After the product page has been visited, ProductFragment sees the key first; if it
        // handles it, the method returns false and the exit logic is skipped.
        if (ProductFragment.isVisited) {
            val fragment = mMainFragment.mFragments[1] as ProductFragment
            if (fragment.onKeyDown(keyCode, event)) return false

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Example: mExitTime is 10000 and the next press comes at 11500, a 1500 ms gap, so
                // finish runs; a press at 13000 gives 3000 ms, showing the toast again.
                if (System.currentTimeMillis() - mExitTime > 2000) {
                    toastShort("再按一次退出程序")
                    mExitTime = System.currentTimeMillis()
                } else {
                    finish()
                }
                return true
            }
        } else//默认关闭程序
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (System.currentTimeMillis() - mExitTime > 2000) {
                    toastShort("再按一次退出程序")
                    mExitTime = System.currentTimeMillis()
                } else {
                    finish()
                }
                return true
            }
        return super.onKeyDown(keyCode, event)
    }

    override fun getRootView(): LinearLayout = root

    override fun getLayoutId(): Int = R.layout.activity_main

    //请求蓝牙权限
    private var mRequestBluetoothTipDialog: BluetoothTipDialog? = null
}
