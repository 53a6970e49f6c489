/*
 * Screen that lists the button guide for one device type, with each entry drawn by GuideAdapter.
 * The caller must add an int extra "type" to the intent from createIntent. init styles the title
 * bar, sets up the RecyclerView and its adapter, and then matches type against the BleType status
 * values to choose which getGuide list to show. If no status matches, the list stays empty.
 */
package com.meltanix.bedding.beddings.base.guide

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseActivity
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.extend.SquareItemDecoration
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.getGuide
import com.meltanix.pbase.extend.transparentStatusBar

class BedGuideActivity:BaseActivity<Any>() {

    companion object{
        /**
         * Adds no extras, so callers must put "type" on the intent themselves, or it is read as 0.
         */
        fun createIntent(cxt: Context) = Intent(cxt, BedGuideActivity::class.java)
    }

    override fun getRootView(): LinearLayout = findViewById(R.id.root)

    /**
     * This screen needs no presenter, which is why the type argument is Any.
     */
    override fun createPresenter(): Any? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_limosguide
    }

    override fun init() {
        // The title bar is looked up again through toolbarLayout on each line. Its status-bar
        // height comes from transparentStatusBar, so the bar fills the space under the transparent
        // status bar.
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setTitleColor(ContextCompat.getColor(this, R.color.white))
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setBackgroundColor(ContextCompat.getColor(this, R.color.btn_pp_normal))
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setTitle("按键引导")
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setStatusBarHeight(transparentStatusBar(this))
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.icon_w_back)
        // The back icon on the left only closes this screen.
        findViewById<View>(R.id.toolbarLayout).findViewById<TitleBar>(R.id.titleBar).setLeftClickListener {
            finish()
        }

        findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(this,
            RecyclerView.VERTICAL, false)
        // Puts 30 dp of spacing, converted to pixels for this screen's density, between the guide
        // cards.
        findViewById<RecyclerView>(R.id.recycleView).addItemDecoration(SquareItemDecoration(30f.dp2px(this)))
        // adapter is lateinit, so it must be assigned here before the setData calls below; reading
        // it earlier would throw.
        adapter = GuideAdapter(this)
        findViewById<RecyclerView>(R.id.recycleView).adapter = adapter
        // A missing extra gives 0. When no branch matches the value, setData is never called and
        // the adapter keeps its empty list.
        val type = intent.getIntExtra("type", 0)
        when (type) {
            BleType.HJ001.status -> {
                adapter.setData(getGuide(this).hj001list)
            }
            BleType.MpeV2C3.status -> {
                adapter.setData(getGuide(this).MpeV2C3)
            }
            BleType.MpeV2C4.status -> {
                adapter.setData(getGuide(this).MpeV2C4)
            }
            BleType.HJ006.status->{
                adapter.setData(getGuide(this).hj006list)
            }
            BleType.LIMOS.status -> {
                adapter.setData(getGuide(this).limosList)
            }
            // Both types share one chair guide list.
            BleType.SmartChair.status,BleType.HJ008.status -> {
                adapter.setData(getGuide(this).chairList)
            }
            BleType.SmartBed.status->{
                adapter.setData(getGuide(this).smartBedList)
            }
            BleType.MPECHAIR.status->{
                adapter.setData(getGuide(this).mpeChairList)
            }
            BleType.MPEBED.status->{
                adapter.setData(getGuide(this).mpeBedList)
            }
            BleType.MPECTB.status->{
                adapter.setData(getGuide(this).mpeCtbList)
            }
            BleType.MpeV3B1.status->{
                adapter.setData(getGuide(this).mpeCtbBedV1)
            }
            BleType.MpeV3B6.status->{
                adapter.setData(getGuide(this).mpeCtbBedV6)
            }
            BleType.MpeV2B1.status->{
                adapter.setData(getGuide(this).MpeV2B1)
            }
            BleType.MpeV2B2.status->{
                adapter.setData(getGuide(this).MpeV2B2)
            }
            BleType.MpeWifi.status->{
                adapter.setData(getGuide(this).MpeWifi)
            }
            BleType.MpeWifiV2.status->{
                adapter.setData(getGuide(this).MpeWifiV2)
            }
            // MpeV2C5 reuses the MpeV3C1 guide list.
            BleType.MpeV3C1.status,BleType.MpeV2C5.status->{
                adapter.setData(getGuide(this).MpeV3C1)
            }
            BleType.HJ012.status->{
                adapter.setData(getGuide(this).hj012list)
            }
            BleType.MpeV2C11.status->{
                adapter.setData(getGuide(this).MpeV2C11)
            }
            BleType.MpeV2C21.status->{
                adapter.setData(getGuide(this).MpeV2C21)
            }
        }
    }
    lateinit var adapter: GuideAdapter
}
