/*
 * Shows the V2 bed or chairs control tiles in a RecyclerView, using the same item layout and
 * sizing rule as the first adapter. The list is fixed at construction by ischair. Each bound tile
 * reports its clickcom on a tap and its presscom on a long press, through callbacks the host sets
 * after creating the adapter.
 */
package com.meltanix.bedding.beddings.ble.mpe.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.R
import com.meltanix.pbase.extend.dp2px
import com.meltanix.pbase.extend.getMpeChairsMode
import com.meltanix.pbase.extend.getMpeV2BedMode
import com.meltanix.pbase.extend.getResource
import com.meltanix.pbase.extend.inflate

class BedV2ControlAdapter(var const: Context, var screenWidth: Int, ischair: Boolean? = true) :
    RecyclerView.Adapter<BedV2ControlAdapter.InnerHolder>() {
    /**
     * ischair must not be null, or the !! throws. The default true selects getMpeChairsMode.
     */
    var list = if (ischair!!) getMpeChairsMode(const).list else getMpeV2BedMode(const).list

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder {
        return InnerHolder(
            parent.inflate(
                R.layout.item_bedcontroll
            )
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: InnerHolder, position: Int) {
        // A screenWidth above 580 gives three tiles per row. For example, if 68f.dp2px gives 204,
        // a screenWidth of 1080 yields (1080 - 204) / 3 = 292.
        val width = if (screenWidth <= 580) {
                (screenWidth - 52f.dp2px(const)) / 2
        } else {
            (screenWidth - 68f.dp2px(const)) / 3
        }

        val params = holder.container.layoutParams
        params.width = width
        holder.container.layoutParams = params

        holder.img.setImageResource(list[position].img.getResource(const))
        holder.name.text = list[position].name
        // Until setItemClickCallback is called, a tap does nothing.
        holder.container.setOnClickListener {
            list[position].clickcom.apply {
                mItemClickCallback?.invoke(this)
            }
        }

        // presscom is passed without a null check. Returning true consumes the long press, so no
        // click fires after it.
        holder.container.setOnLongClickListener {
            list[position].presscom.apply {
                mItemLongClickCallback?.invoke(this)
            }
            return@setOnLongClickListener true
        }

    }

    private var mItemClickCallback: ((mode: String) -> Unit)? = null
    fun setItemClickCallback(l: ((mode: String) -> Unit)) {
        mItemClickCallback = l
    }

    private var mItemLongClickCallback: ((mode: String) -> Unit)? = null
    fun setItemLongClickCallback(l: ((mode: String) -> Unit)) {
        mItemLongClickCallback = l
    }

    /**
     * Looks up the views once per holder, so recycled items skip the lookups.
     */
    class InnerHolder(v: View) : RecyclerView.ViewHolder(v) {
        var name: TextView = v.findViewById(R.id.name)
        var img: ImageView = v.findViewById(R.id.img)
        var container: RelativeLayout = v.findViewById(R.id.container)
    }
}
