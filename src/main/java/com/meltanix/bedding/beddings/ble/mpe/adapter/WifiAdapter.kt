/*
 * Shows a list of strings, one per row, in a RecyclerView and passes the tapped row's string to a
 * single registered callback. setData replaces the whole list and redraws every row. Taps made
 * before setItemClickCallback is called do nothing.
 */
package com.meltanix.bedding.beddings.ble.mpe.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.meltanix.bedding.R
import com.meltanix.pbase.extend.inflate

class WifiAdapter(var `const`: Context) : RecyclerView.Adapter<WifiAdapter.InnerHolder>() {

    var list = emptyList<String>()
    private var mItemClickCallback: ((String) -> Unit)? = null

    class InnerHolder(v: View) : RecyclerView.ViewHolder(v) {
        var name: TextView = v.findViewById(R.id.tv_wifi_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder {
        return InnerHolder(parent inflate R.layout.item_wifi)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The click handler reads list at tap time, using the position bound here. Because setData
     * calls notifyDataSetChanged, rows are rebound after each swap, so positions match the new
     * list.
     */
    override fun onBindViewHolder(holder: InnerHolder, position: Int) {
        holder.name.text = list[position]
        holder.name.setOnClickListener {
            mItemClickCallback?.invoke(list[position])
        }
    }

    fun setItemClickCallback(l: ((String) -> Unit)) {
        mItemClickCallback = l
    }

    fun setData(list: List<String>) {
        this.list = list
        notifyDataSetChanged()
    }
}
