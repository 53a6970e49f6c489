/*
 * Shows a list of BandConnectPersion entries as rows with a round 30dp avatar, a nickname and a
 * delete icon. A tap on a delete icon is reported through one callback carrying that entry's id.
 * setData replaces the list whole, and seamItemClick registers the callback.
 */
package com.meltanix.bedding.beddings.wifi.band.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.R
import com.meltanix.pbase.been.BandConnectPersion
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.f
import com.meltanix.pbase.extend.inflate
import com.meltanix.pbase.extend.loadImage

class BandPersonAdapter(var const: Context) :
    RecyclerView.Adapter<BandPersonAdapter.InnerHolder>() {
    var list: MutableList<BandConnectPersion> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder =
        InnerHolder(parent.inflate(R.layout.item_connect_band_persion))

    /**
     * Keeps the caller's list object itself rather than a copy, and redraws every row.
     */
    fun setData(list: MutableList<BandConnectPersion>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: InnerHolder, position: Int) {
        // The listener reads list[position] at tap time; with no callback set, a tap does nothing.
        holder.peDelete.setOnClickListener {
            mItemClick?.invoke(list[position].id)
        }
        holder.name.text = list[position].nickname
        loadImage(
            list[position].headimgurl,
            holder.img,
            dp2px(30.f, const),
            dp2px(30.f, const),
            skipMemoryCache = false,
            isCircle = true
        )
    }

    private var mItemClick: ((String) -> Unit)? = null

    /**
     * Only one callback is kept, so a later call replaces the earlier one.
     */
    fun seamItemClick(l: ((String) -> Unit)) {
        mItemClick = l
    }

    class InnerHolder(v: View) : RecyclerView.ViewHolder(v) {
        var img: ImageView = v.findViewById(R.id.img)
        var name: TextView = v.findViewById(R.id.name)
        var peDelete: ImageView = v.findViewById(R.id.pe_delete)
    }
}
