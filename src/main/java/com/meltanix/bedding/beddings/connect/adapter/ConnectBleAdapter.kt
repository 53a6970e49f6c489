/*
 * Backs a RecyclerView that lists nearby Bluetooth LE devices found by a scan, one row per
 * BleDevice. Scan results reach the list through addData, which drops devices that have no name or
 * whose address is already listed, and appends the rest with an insert notification. setData and
 * cleanList replace or empty the whole list. onBindViewHolder picks an icon and a fallback label
 * from the device type code, fills in a distance text from the RSSI, and wires the row to the
 * callback registered through seamItemClick.
 */
package com.meltanix.bedding.beddings.connect.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.R
import com.meltanix.pbase.been.BleDevice
import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.extend.inflate
import com.meltanix.pbase.extend.rissToDistance

class ConnectBleAdapter(var `const`: Context) :
    RecyclerView.Adapter<ConnectBleAdapter.InnerHolder>() {

    /**
     * The list is held by reference. getList hands out this same list, and setList and setData
     * adopt the caller's list, so outside changes appear in the adapter and must be followed by a
     * notify call.
     */
    private var list = mutableListOf<BleDevice>()
    fun getList() = list
    /**
     * Replaces the list without notifying RecyclerView, so the caller must call a notify method
     * itself; setData does both steps.
     */
    fun setList(list: MutableList<BleDevice>) {
        this.list = list
    }

    fun setData(list: MutableList<BleDevice>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun addData(data: BleDevice) {
        // Nameless results are dropped here, so rows added through this method keep the non-null
        // name that the click handler needs.
        if (data.name == null) {
            return
        }
        // skip devices whose address is already listed
        val iterator: MutableIterator<BleDevice>
        iterator = list.iterator()
        while (true) {
            if (!iterator.hasNext())
                break
            val service = iterator.next()
            // The comparison is case-sensitive because ignoreCase is false, so the same address in
            // different letter case counts as a new device.
            if (service.address.equals(data.address, false)) {
                return
            }
        }
        list.add(data)
        // The new device is always appended, so its position is the last index; for example, a
        // list of size 5 after adding gives position 4.
        notifyItemInserted(list.size - 1)
    }

    fun cleanList() {
        list.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: InnerHolder, position: Int) {
        val type = list[position].type
        // Type codes are matched against BleType status values in order. Each branch sets an icon
        // and shows blename when present, otherwise a fixed label. A null or unmatched type falls
        // through to the generic icon in the last branch.
        if (type != null && type == BleType.HC00.status) {
            holder.img.setBackgroundResource(R.drawable.ic_home_band)
            if (list[position].blename != null) {
                holder.name.text = list[position].blename
            } else {
                holder.name.text = "网关"
            }
        } else if (type != null && type == BleType.MPECHAIR.status) {
            holder.img.setBackgroundResource(R.drawable.ic_home_chair)
            if (list[position].blename != null) {
                holder.name.text = list[position].blename
            } else {
                holder.name.text = "太空椅3.0"
            }
        } else if (type != null && type == BleType.MpeV2C5.status) {
            holder.img.setBackgroundResource(R.drawable.ic_home_chair)
            if (list[position].blename != null) {
                holder.name.text = list[position].blename
            } else {
                holder.name.text = "太空椅2.0.5"
            }
        } else if (type != null && type == BleType.MPECTB.status) {
            holder.img.setBackgroundResource(R.drawable.ic_home_limos)
            if (list[position].blename != null) {
                holder.name.text = list[position].blename
            } else {
                holder.name.text = "智能床3.0"
            }
        } else if (type != null && type == BleType.MpeV3B5.status) {
            holder.img.setBackgroundResource(R.drawable.ic_home_limos)
            if (list[position].blename != null) {
                holder.name.text = list[position].blename
            } else {
                holder.name.text = "智能床3.0.5"
            }
        } else if (type != null && type == BleType.MpeV3B6.status) {
            holder.img.setBackgroundResource(R.drawable.ic_home_limos)
            if (list[position].blename != null) {
                holder.name.text = list[position].blename
            } else {
                holder.name.text = "智能床3.0.6"
            }
        } else if (type != null && type == BleType.MpeV2B1.status) {
            holder.img.setBackgroundResource(R.drawable.ic_home_limos)
            if (list[position].blename != null) {
                holder.name.text = list[position].blename
            } else {
                holder.name.text = "智能床2.0.1"
            }
        } else if (type != null && type == BleType.SLEEPBAND.status) {
            holder.img.setBackgroundResource(R.drawable.ic_home_band)
            if (list[position].blename != null) {
                holder.name.text = list[position].blename
            } else {
                holder.name.text = "睡眠带1.0"
            }
        } else {
            holder.img.setBackgroundResource(R.drawable.ic_home_ohter)
            if (list[position].blename != null) {
                holder.name.text = list[position].blename
            } else {
                holder.name.text = "未知设备"
            }
        }
        // rissToDistance converts the RSSI for display. A null RSSI makes the safe call yield
        // null, which the string template prints as the text null.
        holder.rssi.text = "距离:${list[position].rssi?.rissToDistance()}"
        holder.name.setText(list[position].name)
        // The listener captures the bound position and reads the list at tap time. Name, address
        // and type are force-unwrapped, so a null in any of them throws when the row is tapped.
        holder.container.setOnClickListener {
            mItemClick?.invoke(
                list[position].name!!,
                list[position].address!!,
                list[position].type!!
            )
        }
    }

    class InnerHolder(v: View) : RecyclerView.ViewHolder(v) {
        var name: TextView = v.findViewById(R.id.name)
        var rssi: TextView = v.findViewById(R.id.rssi)
        var img: ImageView = v.findViewById(R.id.img)
        var container: RelativeLayout = v.findViewById(R.id.container)
    }

    /**
     * Stays null until seamItemClick is called; until then the safe call makes taps do nothing.
     */
    private var mItemClick: ((name: String, address: String, type: Int) -> Unit)? = null

    fun seamItemClick(l: (name: String, address: String, type: Int) -> Unit) {
        this.mItemClick = l
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder {
        return InnerHolder(parent.inflate(R.layout.item_connect_ble))
    }
}
