/*
 * Backs a RecyclerView of selectable device kinds, where each item is an Int type code shown with
 * an icon and a label. The list starts with seven fixed codes and can be swapped through setList
 * or setData. Each bound cell is sized to a third of the available width, and tapping a cell
 * passes its code to the callback set through seamItemClick.
 */
package com.meltanix.bedding.beddings.connect.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.R
import com.meltanix.pbase.bleservice.been.DeviceType
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.inflate

class DeviceAdapter(private  val `const`: Context,private var screenWidth:Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These are the default contents, shown in this order until the list is replaced; when
     * binding, each number is compared against DeviceType status values.
     */
    private var list = mutableListOf(1,4,6,2,3,5,7)
    fun getList() = list

    fun setList(list: MutableList<Int>) {
        this.list = list
    }
    fun setData(list: MutableList<Int>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private var mItemClick:((id:Int)->Unit)?=null

    fun seamItemClick(l:((id:Int)->Unit)){
        this.mItemClick  =l
    }

    /**
     * Starts at -1, which matches no position, so no cell is drawn as selected.
     */
    private var mCurrentSelectedPosition :Int= -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RechargeHolder {
        return RechargeHolder(parent.inflate(R.layout.item_device))
    }

    /**
     * Only RechargeHolder instances are created, so this is the branch that runs for every item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is RechargeHolder -> handleRechargeHolder(holder, position)
        }
    }

    private fun handleRechargeHolder(holder: RechargeHolder, position: Int) {
        // three items per row
        val w = (screenWidth - 30f.dp2px(`const`))/3
        // The width w is recomputed on every bind as the screen width minus 30dp, split three ways
        // with integer division. For example, 1000 px minus 90 px for 30dp gives 910 / 3 = 303 px,
        // and the remainder is dropped.
        val layoutParams = holder.mContainer.layoutParams
        layoutParams.width = w
        holder.mContainer.layoutParams = layoutParams
        // Sets the container's selected state, so its background can show a selected look for the
        // one matching position.
        holder.mContainer.isSelected = position == mCurrentSelectedPosition
        when (list[position]) {
            DeviceType.DE_SLEEPBAND.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_device_band)
                holder.name.text = "睡眠带1.0"
            }
            DeviceType.DE_MPECTB.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_device_bed)
                holder.name.text = "智能床"
            }
            DeviceType.DE_MPECHAIR.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_device_chair)
                holder.name.text = "太空椅3.0"
            }
            DeviceType.DE_MASTER.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_device_master)
                holder.name.text = "网关1.0"
            }
            DeviceType.DE_SLEEPBAND_SUREN.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_device_band)
                holder.name.text = "睡眠带2.0"
            }
            DeviceType.DE_MpeV2C5.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_device_chair)
                holder.name.text = "太空椅2.0.5"
            }
            DeviceType.DE_HUMAN_BODY_SENSOR.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_device_human)
                holder.name.text = "人体压力测试垫"
            }
        }
        holder.mContainer.setOnClickListener {
            // Passes the type code rather than the position; the code is read from the list when
            // the tap happens.
            mItemClick?.invoke(list[position])
        }
    }

    class RechargeHolder(v: View) : RecyclerView.ViewHolder(v) {
        val name: TextView = v.findViewById(R.id.name)
        val img: ImageView = v.findViewById(R.id.img)
        val mContainer: LinearLayout = v.findViewById(R.id.container)
    }
}
