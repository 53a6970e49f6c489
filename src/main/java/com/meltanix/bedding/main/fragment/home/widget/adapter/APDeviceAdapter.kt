/*
 * Shows a home-screen list of devices in which an optional full-width header row holds a
 * horizontal strip of YkDevice entries and every other cell shows one Equipment item. setMainData
 * replaces both lists and refreshes the view. getItemCount and getItemViewType reserve adapter
 * position 0 for the header only while listTitle is non-empty, and onBindViewHolder shifts
 * positions back by one in that case. Binding the header builds a fresh YKMasterAdapter that reads
 * the title callbacks from this adapter's public fields. The span sizes apply only when the
 * adapter is attached to a RecyclerView whose layout manager is already a GridLayoutManager.
 */
package com.meltanix.bedding.main.fragment.home.widget.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.R
import com.meltanix.pbase.been.DeviceSeriesBeen
import com.meltanix.pbase.been.Equipment
import com.meltanix.pbase.bleservice.been.APOnlineType
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.inflate
import com.dorlavex.yaokansdk.model.YkDevice

/** AP设备列表 */
class APDeviceAdapter(private val const_: Context, private var screenWidth: Int): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids returned by getItemViewType; onCreateViewHolder and mLookUp both branch on
     * them.
     */
    companion object {
        private const val TYPE_MAIN_TITLE = 1
        private const val TYPE_MAIN_LIST = 2
    }

    // 主界面标题列表
    var listTitle: MutableList<YkDevice> = ArrayList()

    // 主界面列表
    var list: MutableList<Equipment> = ArrayList()
    /**
     * Assigned anew by handleTitleHolder on every header bind; reading it before any header bind
     * throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: YKMasterAdapter
    /**
     * Receives equipmentSeries, deviceId, id and status of the tapped Equipment; while null, taps
     * do nothing.
     */
    private var mItemClick: ((String, String, String, Int) -> Unit)? = null
    /**
     * Receives id, the item's container view, deviceId, name and equipmentSeries on a long press.
     */
    private var mItemLongClick: ((String, LinearLayout, String, String, String) -> Unit)? =
        null


    /**
     * Public so that YKMasterAdapter can invoke them from header entries, passing mac, did and a
     * "1" or "0" flag.
     */
    var mTitleItemClick: ((String, String, String) -> Unit)? = null
    var mTitleItemLongClick: ((LinearLayout, String, String, String) -> Unit)? = null

    /** 标题项占满一行，设备项占一格 */
    private val mLookUp: GridLayoutManager.SpanSizeLookup =
        object : GridLayoutManager.SpanSizeLookup() {
            // The header asks for three spans and each device for one, matching the three-way
            // width split in handleRechargeHolder.
            override fun getSpanSize(position: Int): Int {
                return when (getItemViewType(position)) {
                    TYPE_MAIN_TITLE -> 3
                    TYPE_MAIN_LIST -> 1
                    else -> 1
                }
            }
        }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Any unknown view type falls back to the device layout.
        return when (viewType) {
            TYPE_MAIN_TITLE -> TitelHolder(parent.inflate(R.layout.item_title_ykmaster))
            TYPE_MAIN_LIST -> RechargeHolder(parent.inflate(R.layout.item_equipment_ap))
            else -> RechargeHolder(parent.inflate(R.layout.item_equipment_ap))
        }
    }

    /** 更新数据 */
    fun setMainData(list: DeviceSeriesBeen, titleList: MutableList<YkDevice>) {

        // Mattress entries come first and bed entries after them, so list indexes follow that
        // order.
        this.list = (list.mattressList + list.bedList) as MutableList<Equipment>
        this.listTitle = titleList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // For example, 2 titles and 5 devices give 6 rows: the header at 0 and the devices at 1 to
        // 5.
        return if (listTitle.size > 0) list.size + 1 else list.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 can be the header, and only while listTitle has entries.
        return if (position == 0 && listTitle.size != 0) TYPE_MAIN_TITLE else TYPE_MAIN_LIST
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val manager = recyclerView.layoutManager
        // The lookup is set only here, so a grid manager assigned after attaching gets none.
        if (manager != null && manager is GridLayoutManager) {
            manager.spanSizeLookup = mLookUp
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        when (holder) {
            is TitelHolder -> { // 主界面标题
                handleTitleHolder(holder)
            }
            is RechargeHolder -> { //设备列表
                // Converts the adapter position into a list index when the header occupies
                // position 0; for example, position 3 reads list[2].
                if (listTitle.size != 0) {
                    handleRechargeHolder(holder, position - 1)
                } else {
                    handleRechargeHolder(holder, position)
                }
            }
        }
    }

    /** 处理主界面标题布局*/
    private fun handleTitleHolder(holder: TitelHolder) {
        // A new layout manager and adapter are built on each bind, so the strip always reflects
        // the current listTitle.
        val manager = LinearLayoutManager(const_)
        manager.orientation = RecyclerView.HORIZONTAL
        holder.recycleview.layoutManager = manager
        // Passing this lets the nested adapter read mTitleItemClick and mTitleItemLongClick when
        // its entries are pressed.
        adapter = YKMasterAdapter(const_, this, screenWidth, listTitle)
        holder.recycleview.adapter = adapter
    }

    /** 处理主界面列表布局 */
    private fun handleRechargeHolder(holder: RechargeHolder, position: Int) {
        // If dp2px gives 90 for 30 dp, a 1080-pixel screen yields (1080 - 90) / 3 = 330 pixels per
        // cell.
        val itemWidth = (screenWidth - dp2px(30F, const_)) / 3
        val layoutParams = holder.mContainer.layoutParams
        layoutParams.width = itemWidth
        holder.mContainer.layoutParams = layoutParams

        holder.name.text = list[position].name

        // Status 0 shows the offline text and status 1 the online text.
        if (list[position].status == OnlineType.DISABLE.status) {
            holder.rssi.text = "离线"
        } else if (list[position].status == OnlineType.PASS.status) {
            holder.rssi.text = "在线"
        }

        // Picks the icon by equipmentSeries: sleep, human body sensor and gateway share the band
        // icon, and the four MPE series share the limos icon; any other series leaves the
        // background unchanged.
        when (list[position].equipmentSeries) {
            APOnlineType.SLEEP.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_band)
            }
            APOnlineType.MPE_CHAIR.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_chair)
            }
            APOnlineType.HUMAN_BODY_SENSOR.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_band)
            }
            APOnlineType.MPE_CTOB.status,
            APOnlineType.MpeV3B5.status,
            APOnlineType.MpeV3B6.status,
            APOnlineType.MpeV2B1.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_limos)
            }
            APOnlineType.GATEWAY.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_band)
            }
            else -> {
            }
        }

        // 设置item点击事件
        holder.mContainer.setOnClickListener {
            // position is the list index captured at bind time, so the callback reads that entry
            // when the tap happens.
            mItemClick?.let {
                it.invoke(
                    list[position].equipmentSeries,
                    list[position].deviceId,
                    list[position].id,
                    list[position].status
                )
            }
        }

        // 设置item长按事件
        holder.mContainer.setOnLongClickListener {
            val s = if (list[position].name.isEmpty()) "" else list[position].name
            mItemLongClick?.let {
                it.invoke(
                    list[position].id,
                    holder.mContainer,
                    list[position].deviceId,
                    s,
                    list[position].equipmentSeries
                )
            }
            // Returning true consumes the long press, so no click is delivered after it.
            return@setOnLongClickListener true
        }
    }

    /**
     * The listeners read these fields only when an event fires, so registering after binding still
     * takes effect.
     */
    fun seamItemClick(l: (String, String, String, Int) -> Unit) {
        mItemClick = l
    }

    fun seamItemLongClick(l: (String, LinearLayout, String, String, String) -> Unit) {
        mItemLongClick = l
    }

    fun seamTitleItemClick(l: (String, String, String) -> Unit) {
        mTitleItemClick = l
    }

    fun setmTitleItemLongClick(l: (LinearLayout, String, String, String) -> Unit) {
        mTitleItemLongClick = l
    }

    /** 主界面标题*/
    class TitelHolder(v: View) : RecyclerView.ViewHolder(v) {
        var recycleview: RecyclerView = v.findViewById(R.id.recycleview)
    }

    /** 设备列表项 */
    class RechargeHolder(v: View) : RecyclerView.ViewHolder(v) {
        val mContainer: LinearLayout = v.findViewById(R.id.container)
        val name: TextView = v.findViewById(R.id.name)
        val rssi: TextView = v.findViewById(R.id.rssi)
        val img: ImageView = v.findViewById(R.id.img)
    }

    /**
     * Codes compared with Equipment.status in handleRechargeHolder.
     */
    enum class OnlineType(val status: Int) {
        DISABLE(0), // 离线状态
        PASS(1) // 在线状态
    }
}
