/*
 * Fills a RecyclerView with bed or chair control tiles, each showing an icon and a name from the
 * mode list picked at construction. onBindViewHolder sizes each tile from screenWidth so that two
 * or three fit in a row. A tap passes the item's clickcom string to a callback, and a long press
 * passes its presscom. The host supplies both callbacks later through the setters.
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
import com.meltanix.pbase.extend.getMpeBedMode
import com.meltanix.pbase.extend.getMpeChairMode
import com.meltanix.pbase.extend.getResource
import com.meltanix.pbase.extend.inflate

class BedControlAdapter(var const: Context, var screenWidth: Int, isChair: Boolean? = true) :
    RecyclerView.Adapter<BedControlAdapter.InnerHolder>() {
    /**
     * Picked once at construction. isChair must not be null, or the !! throws; the default true
     * selects the chair mode list.
     */
    var list = if (isChair!!) getMpeChairMode(const).list else getMpeBedMode(const).list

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
        // Uses two columns when screenWidth is at most 580 and three otherwise, after subtracting
        // a dp margin. For example, if 52f.dp2px gives 156, a screenWidth of 540 yields (540 -
        // 156) / 2 = 192.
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
        // Passes only the mode string. Until setItemClickCallback is called, a tap does nothing.
        holder.container.setOnClickListener {
            list[position].clickcom.apply {
                mItemClickCallback?.invoke(this)
            }
        }
        // A null presscom skips the callback. Returning true still consumes the long press, so no
        // click fires after it.
        holder.container.setOnLongClickListener {
            list[position].presscom?.apply {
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
     * Looks up the three views once per holder, so each bind reuses them.
     */
    class InnerHolder(v: View) : RecyclerView.ViewHolder(v) {
        var name: TextView = v.findViewById(R.id.name)
        var img: ImageView = v.findViewById(R.id.img)
        var container: RelativeLayout = v.findViewById(R.id.container)
    }
}
