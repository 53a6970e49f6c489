/*
 * Shows nearby Bluetooth devices as a grid of cards. Each card has an icon, a name and a distance
 * text made from the signal strength. Devices come in one at a time through addData, or as a whole
 * list through setData. addData skips entries without a name and entries whose address is already
 * listed. onBindViewHolder chooses the icon and fallback label from the device's numeric type.
 * Clicks and long presses are passed to callbacks that must be registered through the two setters
 * before the user taps a card.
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
import com.meltanix.pbase.been.BleDevice
import com.meltanix.pbase.bleservice.been.BleType
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.inflate
import com.meltanix.pbase.extend.rissToDistance

/**
 * screenWidth is the only input to each card's width, so a caller whose width changes must build a
 * new adapter, because nothing shown here updates it.
 */
class EquipmentAdapter(
    private val const: Context,
    private var screenWidth: Int,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until seamItemClick is called. While it is null, tapping a card does nothing.
     */
    private var mItemClick: ((name: String, address: String, type: Int?, mpeV3Type: Int) -> Unit)? = null
    private var mItemLongClick: ((index: Int, address: String?, name: String?, mpeV3Type: Int) -> Unit)? =
        null // 长按处理的回调函数
    /**
     * The value -1 matches no adapter position, so while it keeps this value no card container is
     * drawn as selected.
     */
    private var mCurrentSelectedPosition = -1
    /**
     * This is the backing list that every bind, count and callback reads by position. setData
     * replaces the reference rather than copying it.
     */
    var list: MutableList<BleDevice> = ArrayList()
    /**
     * Every row uses the same layout, so the view type argument is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, index: Int): RechargeHolder {

        return RechargeHolder(parent.inflate(R.layout.item_equipment))
    }

    /**
     * The adapter keeps the caller's list object itself. Later changes the caller makes to it
     * appear only after some notify call triggers a rebind.
     */
    fun setData(list: MutableList<BleDevice>) {
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * Appends a newly found device. Duplicates are detected by address only, so a device seen
     * again with a new signal value is not refreshed.
     */
    fun addData(data: BleDevice) {
        // An entry without a name is dropped here. This matters because the click path later reads
        // the name with a non-null assertion.
        if (data.name == null) return
        // This is a linear scan, so each add costs O(n). A null address equals another null
        // address, so only the first device without an address is kept.
        for (mData in list) {
            if (mData.address.equals(data.address)) {
                return
            }
        }
        list.add(data)
        // Only the new last row is announced, so existing rows are not rebound.
        notifyItemInserted(list.size - 1)
    }

    /**
     * Empties the shared list in place, which also empties the caller's list if it came from
     * setData.
     */
    fun cleanList() {
        list.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Every holder comes from onCreateViewHolder as a RechargeHolder, so the type check only
     * narrows the type for the call.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RechargeHolder) {
            handleRechargeHolder(holder, position)
        }

    }

    /**
     * Holders are recycled, so every view property set here, including the listeners, must be set
     * on every bind. Otherwise an earlier device's values would show through.
     */
    private fun handleRechargeHolder(holder: RechargeHolder, position: Int) {
        // Subtracts 30dp of horizontal space from the screen width and splits the rest across
        // three columns. For example, a 1080 px screen where dp2px gives 90 leaves 990, so each
        // card is 330 px wide.
        val width = (screenWidth - dp2px(30f, const)) / 3
        // The same params object is changed and then assigned back, so the view picks up the new
        // width on its next layout.
        val params = holder.mContainer.layoutParams
        params.width = width
        holder.mContainer.layoutParams = params
        holder.mContainer.isSelected = position == mCurrentSelectedPosition
        // When rssi is null the text becomes null, which a TextView shows as empty.
        holder.rssi.text = list[position].rssi?.rissToDistance()
        // Each branch follows one pattern. It picks an icon, then shows blename when present and
        // otherwise a fixed label for that type. The first branch whose status equals the device
        // type wins, and any type not listed falls to the else branch.
        when (list[position].type) {
            BleType.SmartBed.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_limos)
                if (list[position].blename != null) {
                    holder.name.text = list[position].blename
                } else {
                    holder.name.text = "智能床2.0PLUS"
                }

            }
            BleType.SmartChair.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_chair)
                if (list[position].blename != null) {
                    holder.name.text = list[position].blename
                } else {
                    holder.name.text = "太空椅2.0"
                }
            }
            BleType.HJ008.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_chair)
                if (list[position].blename != null) {
                    holder.name.text = list[position].blename
                } else {
                    holder.name.text = "太空椅2.0"
                }
            }
            BleType.LIMOS.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_limos)
                if (list[position].blename != null) {
                    holder.name.text = list[position].blename
                } else {
                    holder.name.text = "智能床2.0"
                }
            }
            BleType.HJ001.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_limos)
                if (list[position].blename != null) {
                    holder.name.text = list[position].blename
                } else {
                    holder.name.text = "智能床2.0S"
                }
            }
            BleType.HJ012.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_chair)
                if (list[position].blename != null) {
                    holder.name.text = list[position].blename
                } else {
                    holder.name.text = "太空椅1.0"
                }

            }
            BleType.HJ006.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_limos)
                if (list[position].blename != null) {
                    holder.name.text = list[position].blename
                } else {
                    holder.name.text = "智能床2.0+"
                }
            }
            BleType.HJ006P.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_limos)
                if (list[position].blename != null) {
                    holder.name.text = list[position].blename
                } else {
                    holder.name.text = "智能床2.0+"
                }
            }
            BleType.HC00.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_band)
                if (list[position].blename != null) {
                    holder.name.text = list[position].blename
                } else {
                    holder.name.text = "网关"
                }
            }
            BleType.MPECHAIR.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_chair)
                if (list[position].blename != null) {
                    holder.name.text = list[position].blename
                } else {
                    holder.name.text = "太空椅3.0"
                }
            }
            BleType.MpeV3C1.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_chair)
                if (list[position].blename != null) {
                    holder.name.text = list[position].blename
                } else {
                    holder.name.text = "太空椅3.0.1"
                }
            }
            BleType.MpeV2C5.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_chair)
                if (list[position].blename != null) {
                    holder.name.text = list[position].blename
                } else {
                    holder.name.text = "太空椅2.0.5"
                }
            }
            BleType.MpeV3C5.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_chair)
                if (list[position].blename != null) {
                    holder.name.text = list[position].blename
                } else {
                    holder.name.text = "太空椅3.0.5"
                }
            }

            BleType.MPEBED.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_limos)
                if (list[position].blename != null) {
                    holder.name.text = list[position].blename
                } else {
                    holder.name.text = "智能床3.0PLUS"
                }
            }
            // Four type values share one branch. Because of that, the fallback label cannot come
            // from the type and must come from the name instead.
            BleType.MPECTB.status, BleType.MpeV3B5.status, BleType.MpeV3B6.status, BleType.MpeV3B1.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_limos)
                if (list[position].blename != null) {
                    holder.name.text = list[position].blename
                } else {
                    // the model is taken from the advertised device name
                    if (list[position].name?.contains("MpeV3B-1")!!) {
                        // The substrings are tested in this order and the first match decides the
                        // label. "MpeV3B-5" and "MpeV3L-5" give the same text.
                        holder.name.text = "智能床3.0.1"
                    } else if (list[position].name?.contains("MpeV2B-5")!!) {
                        holder.name.text = "智能床2.0.5"
                    } else if (list[position].name?.contains("MpeV3B-5")!!) {
                        holder.name.text = "智能床3.0.5"
                    } else if (list[position].name?.contains("MpeV3L-5")!!) {
                        holder.name.text = "智能床3.0.5"
                    } else if (list[position].name?.contains("MpeV3B-6")!!) {
                        holder.name.text = "智能床3.0.6"
                    } else {
                        // Reached when the name contains none of the five substrings.
                        holder.name.text = "智能床3.0"
                    }

                }
            }
            BleType.MpeV2B5.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_limos)
                if (list[position].blename != null) {
                    holder.name.text = list[position].blename
                } else {
                    holder.name.text = "智能床三电机"
                }
            }
            BleType.SLEEPBAND.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_band)
                if (list[position].blename != null) {
                    holder.name.text = list[position].blename
                } else {
                    holder.name.text = "睡眠带1.0"
                }
            }
            BleType.MpeV2C2.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_chair)
                if (list[position].blename != null) {
                    holder.name.text = list[position].blename
                } else {
                    holder.name.text = "太空椅2.0.2"
                }
            }
            BleType.MpeV2C3.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_chair)
                if (list[position].blename != null) {
                    holder.name.text = list[position].blename
                } else {
                    holder.name.text = "太空椅2.0.3"
                }
            }
            BleType.MpeV2C4.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_chair)
                if (list[position].blename != null) {
                    holder.name.text = list[position].blename
                } else {
                    holder.name.text = "太空椅2.0.4"
                }
            }
            BleType.MpeV2C11.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_chair)
                if (list[position].blename != null) {
                    holder.name.text = list[position].blename
                } else {
                    holder.name.text = "太空椅2.0.1"
                }
            }
            BleType.MpeV2B1.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_limos)
                if (list[position].blename != null) {
                    holder.name.text = list[position].blename
                } else {
                    holder.name.text = "智能床2.0.1"
                }
            }
            BleType.MpeV2B2.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_limos)
                if (list[position].blename != null) {
                    holder.name.text = list[position].blename
                } else {
                    holder.name.text = "智能床2.0.2"
                }
            }

            BleType.MpeV2C21.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_chair)
                if (list[position].blename != null) {
                    holder.name.text = list[position].blename
                } else {
                    holder.name.text = "太空椅2.0.2"
                }
            }
            BleType.MpeV4B1.status -> {
                holder.img.setBackgroundResource(R.drawable.ic_home_limos)
                if (list[position].blename != null) {
                    holder.name.text = list[position].blename
                } else {
                    holder.name.text = "智能床4.0.1"
                }
            }
            else -> {
                // Unrecognised types get a generic icon but still show blename when it exists.
                holder.img.setBackgroundResource(R.drawable.ic_home_ohter)
                if (list[position].blename != null) {
                    holder.name.text = list[position].blename
                } else {
                    holder.name.text = "未知设备"
                }
            }

        }


        // The listener captures the position value from this bind, and that value is what it uses
        // to index the list when tapped.
        holder.mContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With a safe call, the arguments are evaluated only when a callback is set. The
                // non-null assertions on name, address, type and mpeV3Type therefore run only when
                // a click is actually delivered.
                mItemClick?.invoke(
                    list[position].name!!,
                    list[position].address!!,
                    list[position].type!!,
                    list[position].mpeV3Type!!
                )
            }

        })

        // Unlike the click path, the long press passes address and blename as they are, including
        // null values. Only mpeV3Type is asserted non-null.
        holder.mContainer.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                mItemLongClick?.invoke(
                    position,
                    list[position].address,
                    list[position].blename,
                    list[position].mpeV3Type!!
                )

                // Returning true marks the long press as consumed, so the click listener does not
                // also fire when the finger lifts.
                return true
            }

        })


    }

    /**
     * The callback's mpeV3Type is a non-null Int, as the field stores it; the click path always
     * passes a non-null value.
     */
    fun seamItemClick(l: (name: String, address: String, type: Int?, mpeV3Type: Int) -> Unit) {
        mItemClick = l
    }

    /**
     * The lambda's last parameter accepts Int?, which is wider than the stored type's Int. It can
     * therefore be assigned to the field, which always passes a non-null value.
     */
    fun setmItemLongClick(l: (index: Int, address: String?, name: String?, mpeV3Type: Int?) -> Unit) {
        mItemLongClick = l
    }

    /**
     * Looks up the four child views once when the holder is created, so each bind only sets their
     * values.
     */
    class RechargeHolder(v: View) : RecyclerView.ViewHolder(v) {
        val mContainer: LinearLayout = v.findViewById(R.id.container)
        val name: TextView = v.findViewById(R.id.name)
        val rssi: TextView = v.findViewById(R.id.rssi)
        val img: ImageView = v.findViewById(R.id.img)
    }

}
