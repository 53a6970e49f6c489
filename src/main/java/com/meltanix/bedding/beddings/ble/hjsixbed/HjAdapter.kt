/*
 * Shows the entries of getHjBedMode(const).list as fixed-width tiles in a RecyclerView. It also
 * turns taps and long presses into the entry's clickcom or presscom string. Each tile's width is
 * recomputed from screenWidth on every bind. The strings go to the lambdas registered through
 * setItemClickCallback and setItemLongClickCallback. Those lambdas are read only when an event
 * fires, so they can be registered after the adapter is attached.
 */
package com.meltanix.bedding.beddings.ble.hjsixbed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.R
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.getHjBedMode
import com.meltanix.pbase.extend.getResource
import com.meltanix.pbase.extend.inflate

class HjAdapter(var const: Context, var screenWidth: Int, isChair: Boolean? = true): RecyclerView.Adapter<HjAdapter.InnerHolder>() {
    init {
        // Throws NullPointerException if null is passed explicitly for isChair.
        isChair!!
    }
    var list = getHjBedMode(const).list
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder {
        return InnerHolder(parent.inflate(R.layout.item_hjcontroll))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: InnerHolder, position: Int) {
        // Widths above 580 px give three columns, and other widths give two. For example, with
        // screenWidth 1080 and dp2px(68f) returning 204, the width is (1080-204)/3 = 292. With
        // screenWidth 540 and dp2px(52f) returning 104, it is (540-104)/2 = 218.
        var weight = if (screenWidth>580) (screenWidth- dp2px(68f,const))/3 else (screenWidth- dp2px(52f,const))/2
        var param = holder.container.layoutParams
        param.width = weight
        holder.container.layoutParams = param
        holder.img.setImageResource(list[position].img.getResource(const))
        holder.name.text  = list[position].name
        // The listener captures the position given at bind time.
        holder.container.setOnClickListener {
            list[position].clickcom
            mItemClickCallback?.invoke(list[position].clickcom)
        }
        // A long-press listener is attached only when the entry has a non-null presscom.
        if (list[position].presscom != null) {
            holder.container.setOnLongClickListener {
                mItemLongClickCallback?.invoke(list[position].presscom)
                true
            }
        }
    }
    /**
     * Stays null until registered, and events that fire before then are dropped.
     */
    private var mItemClickCallback: ((String) -> Unit)? = null
    private var mItemLongClickCallback: ((String) -> Unit)? = null

    fun setItemClickCallback(l : (String) -> Unit) {
        mItemClickCallback = l
    }
    fun setItemLongClickCallback(l : (String) -> Unit) {
        mItemLongClickCallback = l
    }

    /**
     * Looks up the three child views once per holder so later binds can reuse them.
     */
    class InnerHolder(v:View): RecyclerView.ViewHolder(v) {
        var name: TextView = v.findViewById(R.id.name)
        var img: ImageView = v.findViewById(R.id.img)
        var container: RelativeLayout = v.findViewById(R.id.container)
    }
}
