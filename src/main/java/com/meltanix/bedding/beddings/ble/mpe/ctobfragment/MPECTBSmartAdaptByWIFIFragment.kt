/*
 * Drives one side or the other of a two-sided smart mattress over WiFi: it works out the bed's IP
 * address, opens a SmartMattressConnector foreground service to it, and sends mode and gear
 * commands through a SmartMattressOrder. findIp runs from onResume and from WiFi-connected events.
 * It uses a fixed address when the SSID names the bed's own network, and otherwise searches the
 * cloud by the router BSSID, matching the result against a MAC remembered for the current BLE
 * address. Clicks and the seek bar read and write state held in BaseBedFragment, keyed by
 * sleepLocation and selectLocation. getCurrentState copies the bed's reported state into those
 * flags and repaints the mode buttons.
 */
package com.meltanix.bedding.beddings.ble.mpe.ctobfragment

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.util.Log
import android.view.View
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.mpe.MPECTBActivity
import com.meltanix.bedding.beddings.ble.smartbed.fragment.adapter.SquarePagerAdapter
import com.meltanix.bedding.goBandSmartAdaptConnect
import com.meltanix.bedding.goCTBSmartAdaptSetting
import com.meltanix.bedding.main.dialog.DisNetworkDialog
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.been.SmartAdaptStateBeen
import com.meltanix.pbase.bleservice.BleDataManager
import com.meltanix.pbase.broadcast.NetStateChangeObserver
import com.meltanix.pbase.broadcast.NetStateChangeReceiver
import com.meltanix.pbase.broadcast.NetworkType
import com.meltanix.pbase.extend.clickView
import com.meltanix.pbase.local.sharepreference.SharepreferenceHelper
import java.util.Timer
import kotlinx.android.synthetic.main.fragment_mpe_ctb_smart_adapt.*
import mirivia.cn.smartbedsdk.InitParamErr
import mirivia.cn.smartbedsdk.RegulateParm.AISETTING
import mirivia.cn.smartbedsdk.RegulateParm.AISWITCH
import mirivia.cn.smartbedsdk.RegulateParm.BEDSIDE
import mirivia.cn.smartbedsdk.RegulateParm.GEAR
import mirivia.cn.smartbedsdk.RegulateParm.MODE
import mirivia.cn.smartbedsdk.RegulateParm.POSITION
import mirivia.cn.smartbedsdk.SmartMattressConnector
import mirivia.cn.smartbedsdk.SmartMattressOrder
import mirivia.cn.smartbedsdk.beans.NetInfoCloudBean
import mirivia.cn.smartbedsdk.netsearch.CloudSearch
import mirivia.cn.smartbedsdk.netsearch.CloudSearchListener

/**
 * Registers itself as a NetStateChangeObserver between onResume and onPause, so WiFi changes
 * re-run the address search.
 */
class MPECTBSmartAdaptByWIFIFragment :BaseBedFragment(), NetStateChangeObserver {

  val TAG = javaClass.simpleName
  private var smartMattressConnector: SmartMattressConnector? = null
  private var smartMattressOrder: SmartMattressOrder? = null
  private var cloudSearch: CloudSearch? = null
  //轮询时间
  private val reConnectTime: Long = 10000
  /**
   * Raw JSON list read from shared preferences for bleAddress; null or empty means no bed is
   * remembered, which changes how cloud results are matched.
   */
  private var information: String? = null
  var leftStateBeen: SmartAdaptStateBeen? = null
  var rightStateBeen: SmartAdaptStateBeen? = null
  var addressIp: String? = null
  /**
   * Holds the reconnect Timer; it is cancelled before being replaced and on destroy, so at most
   * one schedule runs from this fragment.
   */
  var reConnectDisposable: Timer? = null
  /**
   * Set in onDestroy and checked by findIp, the cloud callback and startReconnect, so work that
   * arrives late does nothing.
   */
  private var mIsDestroy: Boolean = false
  /**
   * Set by startReconnect to block a second timer; it is never cleared in the code shown.
   */
  var isReConnecting = false
  /**
   * True only while the phone is on the bed's own network, which is the condition for opening the
   * pairing screen.
   */
  var isSleepWifi = false
  private var routerBSSID: String? = null
  private var routerSSID: String? = null
  var rightStateJson :String? = null
  var leftStateJson :String? = null
  /**
   * Read once, when the fragment is constructed; later changes to the BLE address are not seen by
   * findIp.
   */
  private var bleAddress: String? = BleDataManager.getInstance().address
  /**
   * Index 0 is compared with each cloud result's wirelessMac, and index 1 is shown by the type-3
   * dialog, so findIp only reads index 1 when the size is above 1.
   */
  private var bindInformation = ArrayList<String>()
  val gson = Gson()
  /**
   * With defaultUnit this sets the seek bar stops at 0, 25, 50, 75 and 100, which map to GEAR_1
   * through GEAR_5.
   */
  private val maxAmount = 100
  private val defaultUnit = 25
  //挡位位置
  var quota = 50
  var mac :String?=null

   /**
    * Stamped each time a mode command is sent from the adapt or yoga buttons.
    */
   var lastParseTime = System.currentTimeMillis()


  /**
   * Creates the order object once; every command is sent with ?., so it would silently do nothing
   * if this had not run.
   */
  private fun initSmartMattressOrder(){
    if(smartMattressOrder == null)
      smartMattressOrder = SmartMattressOrder()

  }

  override
  /**
   * Sets up listeners, the two bed pages and the dialogs; the dialogs are built last but are only
   * used from click and network callbacks that run later.
   */
  fun init() {

    initSmartMattressOrder()
    //注册wifi状态监听
    NetStateChangeReceiver.registerReceiver(context)

    // Starts on the left side's back value, matching the back icon that is preselected further
    // down.
    soft_seekbar.progress=isLeftBackNumber()
    iv_left_indicate.isSelected = true
    iv_right_indicate.isSelected = false

    // Pairing is only allowed while on the bed's network; otherwise the type-1 dialog offers the
    // WiFi picker.
    ll_peiwang.clickView{
      if (isSleepWifi) {
        activity?.let { it.goBandSmartAdaptConnect(mac) }
      } else {
        //未连接到智能床wifi
        disNetworkDialog.show()
      }
    }

    // Opening settings needs leftBedAiSwitch, which getCurrentState fills in from the bed's
    // reported state; until then only a toast is shown.
    ll_smart_setting.clickView{
      if (!isConnect()){
        disNetworkDialog.show()
      }else {
        if (isConnect()) {
          if (leftBedAiSwitch == null) {
            toastshort("智能床未返回数据,请稍等")
          } else {
            goCTBSmartAdaptSetting(leftBedAiSwitch, leftBedAiSetting, rightBedAiSwitch, rightBedAiSetting)
          }
        } else {
          disNetworkDialog.show()
        }
      }
    }
    // Page 0 is the standing view facing the headboard and page 1 is the lying view; the position
    // clicks update both pages' images.
    mBedFragment = MPECTBBedFragment.create()
    mLieBedFragment = MPECTBLieBedFragment.create()
    viewPager.adapter =
        SquarePagerAdapter(childFragmentManager, arrayOf<Fragment>(mBedFragment!!, mLieBedFragment!!), arrayOf("左侧", "右侧"))
    // Keeps both pages created, so setLocation calls reach the page that is not on screen.
    viewPager.offscreenPageLimit=2

    viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
      }

      override fun onPageSelected(index: Int) {

        if (index == 0) {
          tv_location.text = "面向床头站立"
          iv_left_indicate.isSelected = true
          iv_right_indicate.isSelected = false
        } else {
          tv_location.text = "仰面躺在床上"
          iv_left_indicate.isSelected = false
          iv_right_indicate.isSelected = true

        }
      }

      override fun onPageScrollStateChanged(p0: Int) {
      }

    })
    // Toggles smart adapt for the current side: if on, it sends STOP, and if off, it sends AI.
    // Either way both sides' yoga flags are cleared, then the shared buttons are repainted.
    ll_smart_adapt.clickView{

      if (!isConnect()){
        disNetworkDialog.show()
      }else {
        lastParseTime =System.currentTimeMillis()
        ll_smart_adapt.isSelected=true
        when(sleepLocation){
          BEDSIDE.BEDSIDE_LEFT -> {
            if (leftSmartAdaptState){
              smartMattressOrder?.modeRegulate(sleepLocation, MODE.MODE_REGULATE_STOP)
              leftSmartAdaptState = false
              isLeftBedYoGaModel = false
              isRightBedYoGaModel = false
            }else{
              smartMattressOrder?.modeRegulate(sleepLocation, MODE.MODE_REGULATE_AI)
              leftSmartAdaptState= true
              isLeftBedYoGaModel= false
              isRightBedYoGaModel= false
            }
          }
          BEDSIDE.BEDSIDE_RIGHT -> {
            if (rightSmartAdaptState){
              smartMattressOrder?.modeRegulate(sleepLocation, MODE.MODE_REGULATE_STOP)
              rightSmartAdaptState = false
              isLeftBedYoGaModel = false
              isRightBedYoGaModel = false
            }else{
              smartMattressOrder?.modeRegulate(sleepLocation, MODE.MODE_REGULATE_AI)
              rightSmartAdaptState=true
              isLeftBedYoGaModel=false
              isRightBedYoGaModel=false
            }
          }
            else -> {}
        }
        setSmartAdaptModelAndYoGoModel()
      }
    }

    // Yoga on sends YOGA, turns off adapt for this side and clears the other side's yoga flag;
    // yoga off sends STOP and clears only this side's flag.
    ll_yoga_sleep.clickView{

      if (!isConnect()){
        disNetworkDialog.show()
      }else {
        lastParseTime =System.currentTimeMillis()
        when(sleepLocation){
          BEDSIDE.BEDSIDE_LEFT -> {
            if (isLeftBedYoGaModel){
              smartMattressOrder?.modeRegulate(sleepLocation, MODE.MODE_REGULATE_STOP)
              isLeftBedYoGaModel = false
            }else{
              smartMattressOrder?.modeRegulate(sleepLocation, MODE.MODE_REGULATE_YOGA)
              leftSmartAdaptState= false
              isLeftBedYoGaModel= true
              isRightBedYoGaModel= false
            }
          }
          BEDSIDE.BEDSIDE_RIGHT -> {
            if (isRightBedYoGaModel){
              smartMattressOrder?.modeRegulate(sleepLocation, MODE.MODE_REGULATE_STOP)
              isRightBedYoGaModel = false
            }else{
              smartMattressOrder?.modeRegulate(sleepLocation, MODE.MODE_REGULATE_YOGA)
              rightSmartAdaptState=false
              isLeftBedYoGaModel=false
              isRightBedYoGaModel=true
            }
          }

            else -> {}
        }
        setSmartAdaptModelAndYoGoModel()
      }
    }


    // Back is the region selected at start, matching the seek bar value loaded above.
    iv_smart_adpat_back.isSelected=true

    // Selecting a region records selectLocation, highlights only its icon, and loads that side's
    // stored value for the region into the seek bar. When the network is down, only the dialog is
    // shown.
    iv_smart_adpat_back.clickView{

      if (!isConnect()){
        disNetworkDialog.show()
      }else {
        selectLocation = POSITION.POSITION_BACK
        unSelectAll()
        iv_smart_adpat_back.isSelected=true
        when(sleepLocation){
          BEDSIDE.BEDSIDE_LEFT -> {
            soft_seekbar.progress=isLeftBackNumber()
            // For the left side the highlighted drawable is the second argument and the plain one
            // the first; for the right side the order is reversed, in both views.
            mBedFragment?.setLocation(R.drawable.bth_bed_left_nor,R.drawable.bth_bed_right_beibu_sel)
            mLieBedFragment?.setLocation(R.drawable.bth_bed2_left_nor,R.drawable.bth_bed2_right_beibu_sel)
          }
          BEDSIDE.BEDSIDE_RIGHT -> {
            soft_seekbar.progress=isRightBackNumber()
            mBedFragment?.setLocation(R.drawable.bth_bed_left_beibu_sel,R.drawable.bth_bed_right_nor)
            mLieBedFragment?.setLocation(R.drawable.bth_bed2_left_beibu_sel,R.drawable.bth_bed2_right_nor)
          }
            else -> {}
        }

      }

    }


    iv_smart_adpat_waist.clickView{

      if (!isConnect()){

        disNetworkDialog.show()
      }else {
        selectLocation = POSITION.POSITION_WAIST
        unSelectAll()
        iv_smart_adpat_waist.isSelected=true
        when(sleepLocation){
          BEDSIDE.BEDSIDE_LEFT -> {
            soft_seekbar.progress=isLeftWaistNumber()
            mBedFragment?.setLocation(R.drawable.bth_bed_left_nor,R.drawable.bth_bed_right_yaobu_sel)
            mLieBedFragment?.setLocation(R.drawable.bth_bed2_left_nor,R.drawable.bth_bed2_right_yaobu_sel)
          }

          BEDSIDE.BEDSIDE_RIGHT -> {
            soft_seekbar.progress=isRightWaistNumber()
            mBedFragment?.setLocation(R.drawable.bth_bed_left_yaobu_sel,R.drawable.bth_bed_right_nor)
            mLieBedFragment?.setLocation(R.drawable.bth_bed2_left_yaobu_sel,R.drawable.bth_bed2_right_nor)
          }
            else -> {}
        }

      }

    }

    iv_smart_adapt_buttock.clickView{

      if (!isConnect()){

        disNetworkDialog.show()
      }else {
        selectLocation = POSITION.POSITION_HIP
        unSelectAll()
        iv_smart_adapt_buttock.isSelected=true
        when(sleepLocation){
          BEDSIDE.BEDSIDE_LEFT -> {
            soft_seekbar.progress=isLeftHipNumber()
            mBedFragment?.setLocation(R.drawable.bth_bed_left_nor,R.drawable.bth_bed_right_tunbu_sel)
            mLieBedFragment?.setLocation(R.drawable.bth_bed2_left_nor,R.drawable.bth_bed2_right_tunbu_sel)
          }
          BEDSIDE.BEDSIDE_RIGHT -> {
            soft_seekbar.progress=isRightHipNumber()
            mBedFragment?.setLocation(R.drawable.bth_bed_left_tunbu_sel,R.drawable.bth_bed_right_nor)
            mLieBedFragment?.setLocation(R.drawable.bth_bed2_left_tunbu_sel,R.drawable.bth_bed2_right_nor)

          }
            else -> {}
        }

      }
    }

    // Only the release of the thumb acts. It snaps the value, then, if connected, sends one gear
    // command for the selected region and side and stores the value for that side.
    soft_seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
      override fun onProgressChanged(seekBar: SeekBar, progress: Int, p2: Boolean) {
      }

      override fun onStartTrackingTouch(seekBar: SeekBar) {

      }

      override fun onStopTrackingTouch(seekBar: SeekBar) {
        // refreshView snaps quota and the seek bar to a multiple of 25 first, so by the time of
        // the when below the progress is one of the five values it covers.
        quota = seekBar.progress
        refreshView()

        if (!isConnect()){
          disNetworkDialog.show()
          return
        }
        lateinit var progressOrder: GEAR
        when (seekBar.progress) {
          0 -> {
            progressOrder = GEAR.GEAR_1
          }
          25 -> {
            progressOrder = GEAR.GEAR_2
          }
          50 -> {
            progressOrder = GEAR.GEAR_3
          }
          75 -> {
            progressOrder = GEAR.GEAR_4
          }
          100 -> {
            progressOrder = GEAR.GEAR_5
          }
        }


        // The region decides which stored value is written; a sleepLocation other than left or
        // right still sends the command but stores nothing.
        when(selectLocation){
          POSITION.POSITION_BACK -> {
            smartMattressOrder?.gearRegulate(sleepLocation, POSITION.POSITION_BACK, progressOrder)
            when(sleepLocation){
              BEDSIDE.BEDSIDE_LEFT -> {
                setLeftBackNumber(seekBar.progress)
              }

              BEDSIDE.BEDSIDE_RIGHT -> {
                setRightBackNumber(seekBar.progress)
              }
                else -> {}
            }
          }

          POSITION.POSITION_WAIST -> {
            smartMattressOrder?.gearRegulate(sleepLocation, POSITION.POSITION_WAIST, progressOrder)
            when(sleepLocation){
              BEDSIDE.BEDSIDE_LEFT -> {
                setLeftWaistNumber(seekBar.progress)
              }

              BEDSIDE.BEDSIDE_RIGHT -> {
                setRightWaistNumber(seekBar.progress)
              }
                else -> {}
            }
          }

          POSITION.POSITION_HIP -> {
            smartMattressOrder?.gearRegulate(sleepLocation, POSITION.POSITION_HIP, progressOrder)
            when(sleepLocation){
              BEDSIDE.BEDSIDE_LEFT -> {
                setLeftHipNumber(seekBar.progress)
              }

              BEDSIDE.BEDSIDE_RIGHT -> {
                setRightHipNumber(seekBar.progress)
              }
                else -> {}
            }
          }
            else -> {}
        }
      }
    })



    // Type-1 dialog: opens the system WiFi picker through the PICK_WIFI_NETWORK action and closes
    // itself.
    disNetworkDialog = DisNetworkDialog(requireContext(), 1).also {
      it.setNickClickCallback {
        //跳转到wifi设置页面
        val intent = Intent()
        intent.action = "android.net.wifi.PICK_WIFI_NETWORK"

        startActivity(intent)
        disNetworkDialog.dismiss()
      }
    }
    // Type-2 dialog: goes to the pairing screen with mac, like the pairing button.
    disNetworkDialog2 = DisNetworkDialog(requireContext(), 2).also {
      it.setNickClickCallback {
        activity?.let { activity -> activity.goBandSmartAdaptConnect(mac) }
        disNetworkDialog2.dismiss()
      }
    }
  }

  /**
   * Rounds quota to the nearest multiple of 25, rounding down on an exact half because 25 / 2 is
   * 12. For example, 63 has remainder 13, which is above 12, so it goes to 75; 62 has remainder
   * 12, so it goes to 50; 90 goes to 100, which the maxAmount check allows.
   */
  private fun refreshView() {
    // Exact multiples and 100 itself need no change, so the seek bar is not written again for
    // them.
    if (quota % defaultUnit > 0 && quota != maxAmount) {
      var realUnit = quota / defaultUnit

      if (quota % defaultUnit > defaultUnit / 2) {
        if ((realUnit + 1) * defaultUnit <= maxAmount) {
          realUnit++
        }
      }

      quota = realUnit * defaultUnit
      soft_seekbar.progress = quota
    }
  }

  /**
   * Resolves addressIp and calls connect, or shows disNetworkDialog when there is no router BSSID;
   * the cloud path connects later, from its callback.
   */
  fun findIp(){
    // A reconnect posted just before onDestroy cancelled the timer finds nothing to do.
    if (mIsDestroy) return
    // The parsed list is only replaced when preferences hold a value, so an earlier parse stays in
    // bindInformation if the value later disappears.
    information = bleAddress?.let { SharepreferenceHelper.getRememberBandInformation(it) }
    if (!information.isNullOrEmpty()){
      bindInformation = gson.fromJson(
        information,
        object : TypeToken<ArrayList<String>>() {}.type
      )
    }

    // With a second remembered entry, the type-1 dialog is swapped for a type-3 one built with
    // that entry, keeping the same WiFi-picker action.
    if (bindInformation.size > 1){
      disNetworkDialog.dismiss()
      disNetworkDialog = DisNetworkDialog(requireContext(), 3, bindInformation[1]).also {
        it.setNickClickCallback {
          //跳转到wifi设置页面
          val intent = Intent()
          intent.action = "android.net.wifi.PICK_WIFI_NETWORK"
          startActivity(intent)
          disNetworkDialog.dismiss()
        }
      }
    }
    routerBSSID = getRouterBssid()
    routerSSID = getRouterSsid()
    L.d(TAG, "routerBSSID : $routerBSSID")
    // The SSID is checked first, so a network whose name contains "mirivia" connects directly to
    // the fixed address and skips the cloud search.
    if (!routerSSID.isNullOrEmpty() && routerSSID!!.contains("mirivia")) {
      L.d("connectState","mirivia_connect")
      // Marks the bed network, so the pairing button is shown and works.
      isSleepWifi = true
      addressIp = "192.168.20.1"
      ll_peiwang.visibility= View.VISIBLE
      connect()
    } else if (routerBSSID.isNullOrEmpty()) {
      // No BSSID means WiFi is not connected, so there is nothing to search with.
      disNetworkDialog.show()
    } else {
      isSleepWifi = false
      // The search is keyed by the router BSSID; results come back on the listener, which
      // re-checks mIsDestroy because it can fire after the fragment is gone.
      cloudSearch = CloudSearch(routerBSSID!!, object : CloudSearchListener {
        override fun onCloudSearch(netInfoCloudBeanList: List<NetInfoCloudBean>) {
          if (mIsDestroy) return
          if (netInfoCloudBeanList.isNotEmpty()) {
            // The last entry is the one used when nothing is remembered; its mac is only logged
            // and does not touch the mac field.
            val ip = netInfoCloudBeanList[netInfoCloudBeanList.size - 1].ip
            val mac = netInfoCloudBeanList[netInfoCloudBeanList.size - 1].wirelessMac
            L.d(TAG, "onCloudSearch: ip : $ip , mac :$mac")
            if (information.isNullOrEmpty()){
              addressIp = ip
              connect()
            }else{
              // Every entry whose wirelessMac equals the remembered MAC triggers connect, and each
              // call replaces the connector made by the one before it.
              for (i in netInfoCloudBeanList) {

                if (i.wirelessMac == bindInformation[0]) {
                  disNetworkDialog.dismiss()
                  addressIp = i.ip
                  connect()
                }
              }
            }
          }
        }

        override fun onSearchFailed(failure: String) {
        }
      })
      // An InitParamErr from startSearch is only logged, so no connection is attempted.
      try {
        cloudSearch!!.startSearch()
      } catch (err: InitParamErr) {
        Log.e(TAG, "Err-- onClick: " + err.message)
      }
    }
  }

  /**
   * Returns null when the fragment has no context or WiFi info is unavailable; findIp treats null
   * or empty as not on WiFi.
   */
  private fun getRouterBssid(): String? {
    val wifiManager: WifiManager? = context?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
    val connectionInfo: WifiInfo? = wifiManager?.connectionInfo
    return connectionInfo?.bssid
  }
  private fun getRouterSsid(): String? {
    val wifiManager: WifiManager? = context?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
    val connectionInfo: WifiInfo? = wifiManager?.connectionInfo
    return connectionInfo?.ssid
  }


  /**
   * Stops and drops any previous connector before building a new one for addressIp, so only one
   * foreground service is started from here. Incoming messages go to ConnectListener, which gets
   * this fragment.
   */
  fun connect() {
        smartMattressConnector?.stopForegroundServiceIntent()
        smartMattressConnector = null
        smartMattressConnector = SmartMattressConnector.Builder()
            .setContext(activity)
            .setMiriviaIp(addressIp)
            .setNotificationId(1067)
            .setNotificationName("智能寝具正在运行中")
            .setSmallIcon(R.mipmap.img_launcher)
            .setBgColorAndroidN(R.color.colorAccent)
            .setOnSmartMattressMsgArrivedListener(ConnectListener(this))
            .build()
        // An InitParamErr on start is logged and the new connector is kept but not running.
        try {
          smartMattressConnector?.startForegroundServiceIntent()
        } catch (err: InitParamErr) {
          Log.e(TAG, "Err-- onClick: " + err.message)
        }
      }



  private fun unSelectAll(){
    iv_smart_adpat_back.isSelected=false
    iv_smart_adpat_waist.isSelected=false
    iv_smart_adapt_buttock.isSelected=false
  }

  /**
   * Copies the first BP entry of each side's state into the base-class flags, then repaints the
   * mode buttons for the current side.
   */
  fun getCurrentState(){
    when(leftStateBeen?.BP?.get(0)?.ai_switch){
      // An ai_switch of 0 sets only the switch and keeps the previous setting; values outside 0 to
      // 4, or missing state, change nothing.
      0 -> {leftBedAiSwitch = AISWITCH.AI_SWITCH_0 }
      1 -> {leftBedAiSwitch = AISWITCH.AI_SWITCH_1
        leftBedAiSetting = AISETTING.AI_SWITCH_1}
      2 -> {leftBedAiSwitch = AISWITCH.AI_SWITCH_2
        leftBedAiSetting = AISETTING.AI_SWITCH_2}
      3 -> {leftBedAiSwitch = AISWITCH.AI_SWITCH_3
        leftBedAiSetting = AISETTING.AI_SWITCH_3}
      4 -> {leftBedAiSwitch = AISWITCH.AI_SWITCH_4
        leftBedAiSetting = AISETTING.AI_SWITCH_4}
    }

    when(rightStateBeen?.BP?.get(0)?.ai_switch){
      0 -> {rightBedAiSwitch = AISWITCH.AI_SWITCH_0 }
      1 -> {rightBedAiSwitch = AISWITCH.AI_SWITCH_1
        rightBedAiSetting = AISETTING.AI_SWITCH_1}
      2 -> {rightBedAiSwitch = AISWITCH.AI_SWITCH_2
        rightBedAiSetting = AISETTING.AI_SWITCH_2}
      3 -> {rightBedAiSwitch = AISWITCH.AI_SWITCH_3
        rightBedAiSetting = AISETTING.AI_SWITCH_3}
      4 -> {rightBedAiSwitch = AISWITCH.AI_SWITCH_4
        rightBedAiSetting = AISETTING.AI_SWITCH_4}
    }

    // AI codes 1 and 3 mean adapt on, 2 and 4 adapt off, 5 and 6 yoga on and off; any other code
    // leaves both flags as they were.
    when (leftStateBeen?.BP?.get(0)?.AI) {
      1 -> leftSmartAdaptState = true
      3 -> leftSmartAdaptState = true
      2 -> leftSmartAdaptState = false
      4 -> leftSmartAdaptState = false
      5 -> isLeftBedYoGaModel = true
      6 -> isLeftBedYoGaModel = false
    }

    when (rightStateBeen?.BP?.get(0)?.AI) {
      1 -> rightSmartAdaptState = true
      3 -> rightSmartAdaptState = true
      2 -> rightSmartAdaptState = false
      4 -> rightSmartAdaptState = false
      5 -> isRightBedYoGaModel = true
      6 -> isRightBedYoGaModel = false
    }
    L.d("testStatus","$leftSmartAdaptState    $rightSmartAdaptState    $isLeftBedYoGaModel     $isRightBedYoGaModel")
    setSmartAdaptModelAndYoGoModel()
    }


    /**
     * The adapt and yoga buttons are shared by both sides, so they show only the flags of
     * sleepLocation and must be repainted whenever that side or its flags change.
     */
    override fun setSmartAdaptModelAndYoGoModel(){
      when(sleepLocation){

        BEDSIDE.BEDSIDE_LEFT -> {
          if (leftSmartAdaptState) {
            iv_smart_adapt.isSelected = true
            tv_smart_adapt.isSelected = true
          }else{
            iv_smart_adapt.isSelected = false
            tv_smart_adapt.isSelected = false
          }
          if (isLeftBedYoGaModel) {
            iv_yoga_sleep.isSelected = true
            tv_yoga_sleep.isSelected = true
          }else{
            iv_yoga_sleep.isSelected = false
            tv_yoga_sleep.isSelected = false
          }
        }
        BEDSIDE.BEDSIDE_RIGHT -> {
          if (rightSmartAdaptState) {
            iv_smart_adapt.isSelected = true
            tv_smart_adapt.isSelected = true
          }else{
            iv_smart_adapt.isSelected = false
            tv_smart_adapt.isSelected = false
          }
          if (isRightBedYoGaModel) {
            iv_yoga_sleep.isSelected = true
            tv_yoga_sleep.isSelected = true
          }else{
            iv_yoga_sleep.isSelected = false
            tv_yoga_sleep.isSelected = false
          }
        }
          else -> {}
      }
    }





  override fun onDestroy() {
    super.onDestroy()
    // The flag is set before the timer is cancelled and the service stopped, so a task already
    // running sees it and returns.
    mIsDestroy = true
    reConnectDisposable?.cancel()
    reConnectDisposable = null
    smartMattressConnector?.stopForegroundServiceIntent()
    smartMattressConnector = null
    //取消wifi状态监听
    NetStateChangeReceiver.unRegisterReceiver(context)
  }


  override fun onResume() {
    super.onResume()
    L.d("connectState","onresume")
  // The cast assumes the host is MPECTBActivity; the search runs only when its isShowConnectlog
  // flag is set and no connection exists.
  if ((activity as MPECTBActivity).isShowConnectlog){
    if (!isConnect()) {
      findIp()
    }
  }
    // Network events are observed only while resumed, so findIp is not triggered from the
    // background.
    NetStateChangeReceiver.registerObserver(this)

  }

  override fun onPause() {
    super.onPause()
    NetStateChangeReceiver.unRegisterObserver(this)

  }

  /**
   * WiFi reconnects re-run findIp, and mobile or no network shows the type-1 dialog; both depend
   * on the host's isShowConnectlog flag.
   */
  override fun onNetConnected(networkType: NetworkType?) {
    networkType?.let {
     when(it){
       NetworkType.NETWORK_WIFI -> {
         L.d("connectState","wifiConnect")
         if ((activity as MPECTBActivity).isShowConnectlog){

           findIp()
         }
       }
       NetworkType.NETWORK_4G,NetworkType.NETWORK_3G,NetworkType.NETWORK_2G,NetworkType.NETWORK_NO -> {
         L.d("connectState","disconnectWifi")
         if ((activity as MPECTBActivity).isShowConnectlog){
           disNetworkDialog.show()}}
       else -> {
       }
     }
    }
  }

  override fun onNetDisconnected() {
  }


  /**
   * Starts at most one repeating ReconnectTask; later calls return early while isReConnecting is
   * true or after destroy.
   */
  internal fun startReconnect() {
    if (mIsDestroy) {
      return
    }
    L.d(TAG, "try reconnect ! isReconnecting : $isReConnecting  ;")
    if (isReConnecting) {
      return
    }
    toastshort(R.string.current_is_reconnection)
    isReConnecting = true
    reConnectDisposable?.cancel()
    val timer= Timer()
    // The first run is immediate, then one runs every reConnectTime, which is 10,000 ms.
    timer.schedule(ReconnectTask(this),0,reConnectTime)

    reConnectDisposable = timer

  }



  companion object {
    /**
     * Builds a new instance with no arguments.
     */
    fun create() : MPECTBSmartAdaptByWIFIFragment{
      return MPECTBSmartAdaptByWIFIFragment()
    }
  }
}
