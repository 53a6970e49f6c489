/*
 * Fills the horizontal strip inside APDeviceAdapter's header with one entry per YkDevice and shows
 * whether each entry is online. Taps and long presses are forwarded to callbacks stored on the
 * owning APDeviceAdapter. Both callbacks receive mac, did and a flag that is "1" when the device
 * name contains "RF".
 */
package com.meltanix.bedding.main.fragment.home.widget.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.R
import com.meltanix.pbase.extend.inflate
import com.dorlavex.yaokansdk.model.YkDevice

class YKMasterAdapter(
    private val const_: Context,
    private val apDeviceAdapter: APDeviceAdapter,
    private var screenWidth: Int,
    private var titleList: List<YkDevice>
) : RecyclerView.Adapter<YKMasterAdapter.TitleHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TitleHolder {
        // Every entry uses the same layout, so viewType is ignored.
        return TitleHolder(parent.inflate(R.layout.item_title_apdevice))
    }

    override fun getItemCount(): Int {
        return titleList.size
    }

    override fun onBindViewHolder(holder: TitleHolder, position: Int) {
        handleTitleHolder(holder, position)
    }

    /** 处理主界面标题布局*/
    private fun handleTitleHolder(holder: TitleHolder, position: Int) {
        // isOnline true gives the online text and false the offline text; name and img are not set
        // here.
        holder.rssi.text = if (titleList[position].isOnline) {
            "在线"
        } else {
            "离线"
        }
        // 设置item点击事件
        holder.mContainer.setOnClickListener {

            // The flag comes from the name: "RF Remote" gives "1", and a name without "RF" gives
            // "0".
            apDeviceAdapter.mTitleItemClick?.invoke(
                titleList[position].mac!!,
                titleList[position].did!!,
                if(titleList[position].name.contains("RF")) "1" else "0"
            )
        }

        // 设置item长按事件
        holder.mContainer.setOnLongClickListener {

            // Passes the container view so the receiver can anchor its response to the pressed
            // entry.
            apDeviceAdapter.mTitleItemLongClick?.invoke(
                holder.mContainer,
                titleList[position].mac,
                titleList[position].did,
                if(titleList[position].name.contains("RF")) "1" else "0"
            )
            // Consumes the long press so no click follows.
            return@setOnLongClickListener true
        }
    }

    class TitleHolder(v: View) : RecyclerView.ViewHolder(v) {

        /**
         * Child views are looked up once per holder and reused on each rebind.
         */
        val mContainer: LinearLayout = v.findViewById(R.id.container)
        val name: TextView = v.findViewById(R.id.name)
        val rssi: TextView = v.findViewById(R.id.rssi)
        val img: ImageView = v.findViewById(R.id.img)

    }


}
