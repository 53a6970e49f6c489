/*
 * Shows two rows of band sleep-time settings, each with begin and close times and a period label
 * styled by its state. Rows read from list, which holds placeholders until setData replaces it,
 * and a tap sends that row's values to the registered callback.
 */
package com.meltanix.bedding.beddings.wifi.band.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.R
import com.meltanix.pbase.been.BandTimeBeen
import com.meltanix.pbase.extend.inflate

class BandTimeAdapter(var `const`: Context) : RecyclerView.Adapter<BandTimeAdapter.InnerHolder>() {

    /**
     * These placeholder rows show until setData runs. Their period and DISABLE state choose the
     * label text and background in onBindViewHolder.
     */
    var list: List<BandTimeBeen> = mutableListOf(
            BandTimeBeen("NIGHT", "DISABLE", "--:--", "--:--", ""),
            BandTimeBeen("NOON", "DISABLE", "--:--", "--:--", "")
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder {
        return InnerHolder(parent.inflate(R.layout.item_band_time))
    }

    /**
     * This replaces the whole list and redraws every row, so callers pass the full set each time.
     */
    fun setData(list: List<BandTimeBeen>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: InnerHolder, position: Int) {
        holder.inSleep.text = list[position].beginTime
        holder.outSleep.text = list[position].closeTime
        // Any value other than NIGHT, including an empty one, gets the noon label.
        if (list[position].autoSleepState == "NIGHT") {
            holder.timeStatue.setText("晚间时段")
        } else {
            holder.timeStatue.setText("午间时段")
        }
        if (list[position].sleepTimeState == "DISABLE") {
            holder.timeStatue.setBackgroundResource(R.drawable.round_ps_bg)
            holder.timeStatue.setTextColor(ContextCompat.getColor(`const`, R.color.white_text_color))
        } else {
            holder.timeStatue.setBackgroundResource(R.drawable.round_pw_bg)
            holder.timeStatue.setTextColor(ContextCompat.getColor(`const`, R.color.white_text_color))
        }
        // If no callback is set, a tap does nothing. The callback gets the begin time, close time
        // and period, in that order.
        holder.container.setOnClickListener {
            mItemClickCallback?.invoke(list[position].beginTime, list[position].closeTime, list[position].autoSleepState)
        }
    }

    private var mItemClickCallback: ((String, String, String) -> Unit)? = null

    fun setItemClickCallback(l: (String, String, String) -> Unit) {
        mItemClickCallback = l
    }

    /**
     * The count is fixed at two whatever list holds, so list needs at least two entries to bind
     * both rows.
     */
    override fun getItemCount(): Int {
        return 2
    }


    class InnerHolder(v: View) : RecyclerView.ViewHolder(v) {
        var timeStatue: TextView = v.findViewById(R.id.timeStatue)
        var inSleep: TextView = v.findViewById(R.id.inSleep)
        var outSleep: TextView = v.findViewById(R.id.outSleep)
        var container: RelativeLayout = v.findViewById(R.id.container)
    }
}
