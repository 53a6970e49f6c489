/*
 * Binds RemoteCtrl records to grid tiles that show rid, place and name. Each tile's width is set
 * from the screen width given to the constructor. A tap on a tile passes that remote's uuid to the
 * single callback registered through seamItemClick. setData swaps in the caller's list and redraws
 * every row.
 */
package com.meltanix.bedding.beddings.wifi.ykmaster.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.R
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.inflate
import com.dorlavex.yaokansdk.model.RemoteCtrl

class YKReAdapter(var const:Context,private var screenWidth:Int): RecyclerView.Adapter<YKReAdapter.InnerHolder>() {
    /**
     * setData stores the caller's list reference here. This list is not copied.
     */
    var list: List<RemoteCtrl> = mutableListOf()
    private var mItemClick: ((String) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder =
        InnerHolder(parent.inflate(R.layout.item_ykre_list))

    fun setData(list: List<RemoteCtrl>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: InnerHolder, position: Int) {

        // For example, with screenWidth 1080 px and 30dp equal to 90 px, each tile is (1080 - 90)
        // / 3 = 330 px wide. Integer division drops any remainder.
        val w = (screenWidth-dp2px(30f,const)) / 3
        val params = holder.mContainer.layoutParams
        params.width = w
        holder.name.text = list[position].rid
        holder.room.text = list[position].place
        holder.deviceName.text = list[position].name
        holder.mContainer.layoutParams = params

        holder.mContainer.setOnClickListener {
            // position is captured at bind time and the list is read at tap time. If no callback
            // was set, the tap does nothing.
            mItemClick?.invoke(list[position].uuid)
        }
    }

    /**
     * Only one callback is kept, so a later call replaces the earlier one.
     */
    fun seamItemClick(l: (String) -> Unit) {
        mItemClick = l
    }

    class InnerHolder(v: View) : RecyclerView.ViewHolder(v) {
        var room: TextView = v.findViewById(R.id.room)
        var name: TextView = v.findViewById(R.id.name)
        var deviceName: TextView = v.findViewById(R.id.deviceName)
        var mContainer: LinearLayout = v.findViewById(R.id.container)
    }
}
