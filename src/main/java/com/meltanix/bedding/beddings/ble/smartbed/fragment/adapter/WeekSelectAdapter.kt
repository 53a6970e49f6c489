/*
 * Shows week entries as checkable rows backed by the given list. A row tap flips that entry's
 * select flag in place, passes the whole list to the registered callback, then redraws all rows so
 * each checkbox matches its flag.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.R
import com.meltanix.pbase.been.WeekBeen
import com.meltanix.pbase.extend.inflate

class WeekSelectAdapter(var `const`: Context, var list: List<WeekBeen>) : RecyclerView.Adapter<WeekSelectAdapter.InnerHolder>() {

    private var mItemClickCallback: ((List<WeekBeen>) -> Unit)? = null

    class InnerHolder(v: View) : RecyclerView.ViewHolder(v) {
        var weekTV: TextView = v.findViewById(R.id.weekTV)
        var checkbox: CheckBox = v.findViewById(R.id.checkbox)
        var item: RelativeLayout = v.findViewById(R.id.item)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder {
        return InnerHolder(parent.inflate(R.layout.item_weekselect))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: InnerHolder, position: Int) {
        // The checkbox only mirrors select; the state lives in the list.
        holder.checkbox.isChecked = list[position].select
        holder.weekTV.text = list[position].weekstr
        holder.item.setOnClickListener {
            list[position].select = !list[position].select
            // The callback gets the same list object, already toggled; with none set, the tap
            // still toggles.
            mItemClickCallback?.invoke(list)
            // A full redraw rebinds every row with its current flag.
            this.notifyDataSetChanged()
        }
    }

    fun setItemClickCallback(l: ((List<WeekBeen>) -> Unit)) {
        mItemClickCallback = l
    }
}
