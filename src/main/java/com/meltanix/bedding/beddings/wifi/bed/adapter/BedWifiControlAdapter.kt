/*
 * Shows the bed's control buttons as a list of cells, each with an icon and a label, and passes
 * taps back to the owner as command strings. The item list comes from one of two mode sets, chosen
 * once by `type`. Binding gives every cell a third of the screen width minus 68dp. A tap sends the
 * item's `clickcom` to the click callback, and a long press sends its `presscom` to the long-click
 * callback. Until the owner sets a callback, taps do nothing.
 */
package com.meltanix.bedding.beddings.wifi.bed.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.R
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.getMpeBedMode
import com.meltanix.pbase.extend.getMpeV2BedMode
import com.meltanix.pbase.extend.getResource
import com.meltanix.pbase.extend.inflate
import com.meltanix.pbase.extend.sp2px

class BedWifiControlAdapter(var `const`: Context,var screenWidth:Int ,
                            var type:Int) :
    RecyclerView.Adapter<BedWifiControlAdapter.InnerHolder>() {
    /**
     * The list is picked once, at construction: type 0 uses the MPE mode set and any other value
     * uses the V2 set, so changing `type` later does not reload it.
     */
    var list=if(type==0) `const`.getMpeBedMode().list else `const`.getMpeV2BedMode().list

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder {
        return InnerHolder(parent.inflate(R.layout.item_bedwificontroll))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: InnerHolder, position: Int) {
        val layoutParams=holder.container.layoutParams
        // Three cells fit across after a 68dp margin; for example, on a 1080px screen where 68dp
        // is 204px, each cell is (1080 - 204) / 3 = 292px wide.
        layoutParams.width=(screenWidth-dp2px(68f,`const`))/3
        holder.container.layoutParams=layoutParams

        holder.img.setImageResource(getResource(list[position].img,`const`))
        // The smaller text size is applied only when the screen is at most 580px wide.
        if(screenWidth<=580){
            holder.name.textSize= sp2px(5,`const`)
        }
        holder.name.text=list[position].name
        // Each listener captures the position from bind time and reads the item's command from
        // there.
        holder.container.setOnClickListener {
            list[position].clickcom
            mItemClickCallback?.invoke(list[position].clickcom)
        }
        list[position].presscom
        holder.container.setOnLongClickListener {
            // An empty `presscom` skips the callback, but returning true still consumes the long
            // press, so no click follows it.
            if(list[position].presscom.isNotEmpty())  mItemLongClickCallback?.invoke(list[position].presscom)
            true
        }

    }

    private var mItemClickCallback: ((String) -> Unit)? = null
    fun setItemClickCallback(l: (String) -> Unit) {
        mItemClickCallback = l
    }


    private var mItemLongClickCallback: ((String) -> Unit)? = null
    fun setItemLongClickCallback(l: (String) -> Unit) {
        mItemLongClickCallback = l
    }

    /**
     * Looks up each cell's views once per inflated row so that binding can reuse them.
     */
    class InnerHolder(v: View) : RecyclerView.ViewHolder(v) {
        var name: TextView = v.findViewById(R.id.name)
        var img: ImageView = v.findViewById(R.id.img)
        var container: LinearLayout =v.findViewById(R.id.container)
    }
}
