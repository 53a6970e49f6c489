/*
 * Shows the user's devices in a three-column grid, merging server lists that the presenter loads
 * with hub devices reported by the remote-control SDK, which appear as title rows. A
 * pull-to-refresh either reloads through presenter.getInfo() or, until the SDK reports a
 * successful Init, starts SDK initialization; that Init message then triggers getInfo. Item clicks
 * go to a device screen or a delete confirmation, depending on series and status. Long presses
 * open popups whose choices store ids in the temp fields that the two confirmation dialogs read
 * later. A socket status listener patches item statuses in place, and SDK online/offline messages
 * rebuild the title rows.
 */
package com.meltanix.bedding.main.fragment.home

import android.Manifest
import android.content.pm.PackageManager
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.classic.common.MultipleStatusView
import com.meltanix.bedding.R
import com.meltanix.bedding.goBand
import com.meltanix.bedding.goDeviceList
import com.meltanix.bedding.goHumanBodySensor
import com.meltanix.bedding.goWifiMpe
import com.meltanix.bedding.goYKMs
import com.meltanix.bedding.goYKRc
import com.meltanix.bedding.main.MainActivity
import com.meltanix.bedding.main.dialog.EditTextDialog
import com.meltanix.bedding.main.fragment.home.widget.adapter.APDeviceAdapter
import com.meltanix.bedding.main.fragment.home.widget.dialog.HomePopWindowView
import com.meltanix.bedding.main.fragment.home.widget.dialog.OnlineMsPopWindow
import com.meltanix.bedding.main.fragment.home.widget.dialog.OnlinePopWindow
import com.meltanix.bedding.main.fragment.home.widget.dialog.TipDialog
import com.meltanix.bedding.update.LoadingDialog
import com.meltanix.bedding.yaokanui.App
import com.meltanix.bedding.yaokanui.Config
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.been.DeviceSeriesBeen
import com.meltanix.pbase.bleservice.been.APOnlineType
import com.meltanix.pbase.extend.checkSinglePermission
import com.meltanix.pbase.extend.getScreenWidth
import com.meltanix.pbase.extend.runOnUiThread
import com.meltanix.pbase.extend.runOnUiThreadDelayed
import com.meltanix.pbase.socket.SwDataManager
import com.meltanix.pbase.socket.WsBanOnLine
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.dorlavex.yaokansdk.callback.YaokanSDKListener
import com.dorlavex.yaokansdk.manager.Yaokan
import com.dorlavex.yaokansdk.model.YkDevice
import com.dorlavex.yaokansdk.model.YkMessage
import com.dorlavex.yaokansdk.model.e.MsgType

/**
 * Serves as the presenter's view through HomeOnlineImpl: the presenter delivers results to getData
 * and to the success and failure callbacks. It also receives SDK messages through onReceiveMsg.
 */
class HomeOnlineFragment : BaseFragment<HomeOnlinePresenter>(), HomeOnlineImpl, YaokanSDKListener {
    companion object {
        fun create(): HomeOnlineFragment = HomeOnlineFragment()
    }

    private lateinit var adapter: APDeviceAdapter

    /**
     * Confirms deleting a server device, using tempId and tempSeries. Every path that shows it
     * assigns both fields first, because they are lateinit.
     */
    lateinit var tipDialog1: TipDialog

    /**
     * Confirms removing an SDK hub, using tempmac2 and tempId2, which the title-row long press
     * sets before showing it.
     */
    lateinit var tipDialog2: TipDialog

    lateinit var editTextDialog: EditTextDialog

    /**
     * Written by the click handlers and read only when a confirm button fires, so the last item
     * chosen is the one acted on.
     */
    lateinit var tempId: String

    lateinit var tempSeries: String
    lateinit var tempmac2: String
    lateinit var tempId2: String

    /**
     * Hub devices shown as title rows. getData replaces this list with the SDK device list, and
     * onReceiveMsg edits it one device at a time.
     */
    private var titleData = mutableListOf<YkDevice>()

    /**
     * Non-null only while a loading dialog is open. Hiding it and onDestroyView both close it and
     * reset it to null.
     */
    var dialog: LoadingDialog? = null

    override fun createPresenter(): HomeOnlinePresenter = HomeOnlinePresenter(this)

    override fun getLayoutId(): Int
        = R.layout.fragment_home_online

    override fun init() {

        initList()

        // Registers only if this instance has already seen a successful Init. Otherwise
        // initMasterV1 adds the listener when a refresh happens.
        if (masterInit) {
            Yaokan.instance().addSdkListener(this)
        }

        // Unregistered in onDestroy, not onDestroyView, so it outlives the view.
        SwDataManager.instance.addOnLineStatueListener(mOnlineStatueListeners)

        tipDialog1 = TipDialog(requireContext(), "是否删除").apply {
            setNickClickCallback {
                presenter?.deleate(tempId, tempSeries)
                tipDialog1.dismiss()
            }
        }

        tipDialog2 = TipDialog(requireContext(), "是否删除").apply {
            setNickClickCallback {
                // Removal runs in this order: the hub's remotes by mac, then an AP reset with its
                // id, then the device record. After that the list is reloaded from the server.
                Yaokan.instance().deleteRemoteByMac(tempmac2)
                Yaokan.instance().apReset(tempmac2, tempId2)
                Yaokan.instance().deleteDevice(tempmac2)
                presenter?.getInfo()
                tipDialog2.dismiss()
            }
        }
    }

    private fun initList() {
        var refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refreshlayout)
        refreshLayout.setEnableAutoLoadmore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshlayout).setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Before init succeeds, a refresh starts SDK init instead of loading. The load
                // then comes from the Init message.
                if (masterInit){
                    presenter?.getInfo()
                }else{
                    initMasterV1()
                    showProgressBar(true,"初始化中...")
                }
                // Ends the refresh animation after 2000 ms whatever the load result is.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.finishRefresh(2000)
            }
        })



        var lm = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.recycleView).apply {
            layoutManager = lm


            this@HomeOnlineFragment.adapter = APDeviceAdapter(requireContext(), getScreenWidth()).apply {
                // The arguments are series, mac, id and online status. Sleep, human-sensor and MPE
                // series all delete on DISABLE and open their screen on PASS; MPE_CHAIR and
                // GATEWAY do nothing. For example, a SLEEPV2 item with status PASS calls
                // goBand(mac, id).
                seamItemClick { ser, mac, s, i ->
                    if(ser== APOnlineType.SLEEP.status || ser== APOnlineType.SLEEPV2.status){
                        if (i== APDeviceAdapter.OnlineType.DISABLE.status){
                            tempId = s
                            tempSeries = ser
                            tipDialog1.show()
                        }else if (i== APDeviceAdapter.OnlineType.PASS.status){
                            this@HomeOnlineFragment.goBand(mac,s)
                        }

                    }else if (ser== APOnlineType.MPE_CHAIR.status){

                    }else if (ser== APOnlineType.HUMAN_BODY_SENSOR.status){
                        if (i== APDeviceAdapter.OnlineType.DISABLE.status){
                            tempId = s
                            tempSeries = ser
                            tipDialog1.show()
                        }else if (i== APDeviceAdapter.OnlineType.PASS.status){
                            this@HomeOnlineFragment.goHumanBodySensor(mac, s)
                        }
                    }
                    else if (ser== APOnlineType.MPE_CTOB.status || ser== APOnlineType.MpeV3B5.status || ser== APOnlineType.MpeV3B6.status || ser== APOnlineType.MpeV2B1.status){
                        if (i== APDeviceAdapter.OnlineType.DISABLE.status){
                            tempId = s
                            tempSeries = ser
                            tipDialog1.show()
                        }else if (i== APDeviceAdapter.OnlineType.PASS.status){
                            this@HomeOnlineFragment.goWifiMpe(mac,ser)
                        }
                    }
                    else if (ser== APOnlineType.GATEWAY.status){

                    }

                }
                // EDIT renames through the presenter, and the result arrives in edtSuccess or
                // edtFailure. DELEATE prepares the same server delete as a disabled item.
                seamItemLongClick { id, frameLayout, mac, name, equipmentSeries ->
                    OnlinePopWindow(requireContext(), frameLayout).setIconClickListener {
                        when (it) {
                            OnlinePopWindow.EDIT -> {
                                editTextDialog = EditTextDialog(requireContext(),getString(R.string.dialog_edit_info_nickname_title),"").also { dialog ->
                                    dialog.setNickClickCallback {
                                        // An empty name only shows a toast; the dialog stays open
                                        // so the user can retry.
                                        if (it.length == 0) {
                                            toastshort("设备名称不能为空！")
                                            return@setNickClickCallback
                                        }
                                        presenter?.updateUserDefinedName(mac,it,equipmentSeries)
                                        editTextDialog.dismiss()
                                    }
                                    dialog.show()
                                }

                            }
                            OnlinePopWindow.DELEATE -> {
                                tempId = id
                                tempSeries = equipmentSeries
                                tipDialog1.show()
                            }
                        }
                    }
                }

                // Writes the hub's mac, did and rf into both the App fields and Config before
                // goYKRc, so they hold this hub's values when that screen opens.
                seamTitleItemClick { mac, curDid, rf ->
                    App.curMac = mac
                    App.curDid = curDid
                    App.curRf = rf
                    Config.setDid(App.curDid);
                    Config.setMac(App.curMac);
                    this@HomeOnlineFragment.goYKRc()


                }

                setmTitleItemLongClick { linearLayout, mac, id, rf ->
                    OnlineMsPopWindow(requireContext(), linearLayout).setIconClickListener {
                        when (it) {
                            OnlineMsPopWindow.DELEATE -> {
                                tempId2 = id
                                tempmac2 = mac
                                tipDialog2.show()
                            }
                            // Unlike a title click, this updates only the App fields and not
                            // Config.
                            OnlineMsPopWindow.SETTING -> {
                                //MS
                                App.curMac = mac
                                App.curDid = id
                                App.curRf = rf
                                this@HomeOnlineFragment.goYKMs()
                            }
                        }
                    }
                }

            }
        }
        // The adapter is attached only after it is fully built. autoRefresh then fires onRefresh
        // above, which performs the first load.
        requireView().findViewById<RecyclerView>(R.id.recycleView).adapter = this.adapter
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshlayout).autoRefresh()
    }

    /**
     * 在线状态监听
     */
    private val mOnlineStatueListeners = fun(msg : WsBanOnLine){

        // Compares every adapter item with every status entry. Each match becomes PASS or DISABLE,
        // and only that row is redrawn. For example, a match at j = 2 with title rows present
        // refreshes position 3.
        for (j in 0 until adapter.list.size) {
            for (item in msg.data){
                if (adapter.list[j].deviceId.equals(item.deviceId)) {
                    if (item.status) {
                        adapter.list[j].status = APDeviceAdapter.OnlineType.PASS.status
                    } else {
                        adapter.list[j].status = APDeviceAdapter.OnlineType.DISABLE.status
                    }

                    // 有标题行时位置后移一位
                    if (adapter.listTitle.size>0){
                        adapter.notifyItemChanged(j + 1)
                    }else{
                        adapter.notifyItemChanged(j)
                    }
                }
            }
        }
    }

    /**
     * The last server result, null until the first getData. onReceiveMsg reuses it to rebuild the
     * grid when hub rows change.
     */
    var data: DeviceSeriesBeen? = null
    override fun getData(data: DeviceSeriesBeen) {
        // The empty page is shown only when all three server lists and the local SDK device list
        // are empty. In that case the adapter is left unchanged; the data is kept for the hubs'
        // title rows, which onReceiveMsg adds as the SDK reports them.
        this.data = data
        if (data.mattressList.size == 0 &&
            data.bedList.size == 0 &&
            data.sleepList.size == 0&&
            Yaokan.instance().deviceList.isEmpty()) {
            //显示空白页面
            requireView().findViewById<MultipleStatusView>(R.id.statueview)?.showEmpty()
            return
        }
        this.titleData = if (Yaokan.instance().deviceList.isEmpty()){ mutableListOf() }else{ Yaokan.instance().deviceList }
        adapter.setMainData(data,this.titleData)
        requireView().findViewById<MultipleStatusView>(R.id.statueview)?.showContent()
    }

    override fun deleateSuccess() {
        // Every presenter result reloads the list. On failure this puts the server's current names
        // back in place.
        presenter?.getInfo()
        toastshort("删除成功！")
    }

    override fun edtSuccess() {
        presenter?.getInfo()
        toastshort("修改成功！")
    }

    override fun edtFailure() {
        presenter?.getInfo()
        toastshort("修改失败")
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the fragment resumes, so changes made on device screens show up when
        // the user returns.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshlayout).autoRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The SDK listener is removed earlier, in onDestroyView. Only the socket listener lives
        // until here.
        SwDataManager.instance.removeOnLineStatueListener(mOnlineStatueListeners)
    }


    /**
     * yaokan new
     */

    private fun initMasterV1(){
        // Init needs an attached activity for its application context, but the listener is added
        // either way. The outcome arrives as MsgType.Init.
        val activity: FragmentActivity? = activity
        if (activity != null) {
            Yaokan.instance().init(
                activity.application,
                getString(R.string.yaokan_appId),
                getString(R.string.yaokan_appSecret)
            )
        }
        Yaokan.instance().addSdkListener(this)
    }
    /**
     * Set only by the Init message: true when its code is 0, false otherwise. A false value makes
     * the next refresh retry init.
     */
    private var masterInit: Boolean = false





    override fun onReceiveMsg(msgType: MsgType?, ykMessage: YkMessage?) {
        when (msgType) {
            MsgType.Init -> {
                // On code 0, the progress dialog is hidden and the list loaded after 1000 ms. On a
                // null message or any other code, the dialog is hidden right away and a network
                // toast is shown.
                masterInit = if (ykMessage != null && ykMessage.code == 0) {
                    runOnUiThreadDelayed(1000) {
                        showProgressBar(false)
                        presenter?.getInfo()
                    }
                    true
                } else {
                    runOnUiThread {
                        showProgressBar(false)
                    }
                    toastshort("初始化失败，请监测网络")
                    false
                }
            }
            MsgType.DeviceOnline, MsgType.DeviceOffline -> {
                var msg = ykMessage?.data
                if (msg is YkDevice) {
                    // The device is stored in the SDK database before the UI update runs.
                    Yaokan.instance().inputYkDeviceToDB(msg)

                    runOnUiThread {
                    // Any equal entry is removed first, so each device appears once. It is added
                    // back only if its did is non-empty; a device without a did drops out of the
                    // title rows.
                    if (titleData.contains(msg)){
                        titleData.remove(msg)
                    }
                    if (TextUtils.isEmpty(msg.did)) {
                        return@runOnUiThread
                    }
                    titleData.add(msg)
                    // Without server data the grid is not rebuilt. titleData then waits for the
                    // next getData, which replaces it with the SDK list.
                    if (this.data!=null){
                        adapter.setMainData(this.data!!,titleData)
                        view?.findViewById<MultipleStatusView>(R.id.statueview)?.showContent()
                    }
                    }
                }
            }
            else -> {
            }
        }
    }


    //    -------------------------加载框-------------------------//
    private fun showProgressBar(show: Boolean, message: String? = null) {
        // Showing requires a non-null message; hiding ignores message.
        if (show) {
            context?.let { dialog = LoadingDialog(it, message!!) }
            dialog?.show(3000)
        } else {
            dialog?.close()
            dialog = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dialog?.close()
        dialog = null
        // Removed with the view, so SDK messages no longer reach this fragment once its views are
        // gone.
        Yaokan.instance().removeSdkListener(this)
    }


    fun clickAdd(img: View){

        HomePopWindowView(requireActivity(), img).setIconClickListener {
            (activity as MainActivity).let {
                // With location permission already granted, the device list opens at once.
                // Otherwise it opens only from onRequestPermissionsResult.
                if (checkSinglePermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION, HomeFragment.REQUEST_CODE_PERMISSION_LOCAITON)){
                    this@HomeOnlineFragment.goDeviceList()


                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked. A denial, or any other request code, goes to the
        // else branch.
        if (requestCode == HomeFragment.REQUEST_CODE_PERMISSION_LOCAITON && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this@HomeOnlineFragment.goDeviceList()

        }else{
            // After the toast, refresh is enabled again and any running refresh animation is
            // ended.
            toastshort("该功能进入后，该功能进入后，蓝牙搜索需要定位权限，请到设置-应用设置-应用管理-搜索'智能寝具',手动开启定位权限！")
            if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshlayout)!=null){
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshlayout).setEnableRefresh(true)
            }
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshlayout)?.finishRefresh()
        }


    }

}
