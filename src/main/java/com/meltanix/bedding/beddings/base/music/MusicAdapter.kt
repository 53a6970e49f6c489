/*
 * Shows the locally stored music list from getMusicsMode in a RecyclerView and highlights one
 * selected row. The list is loaded at construction and again whenever updateList runs, and each
 * bind re-reads it for the row's text. setSelect moves the highlight and redraws every row. A row
 * click reports its adapter position as a string to the single registered callback.
 */
package com.meltanix.bedding.beddings.base.music

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.R
import com.meltanix.pbase.been.MusicInfoBeen
import com.meltanix.pbase.extend.getMusicsMode
import com.meltanix.pbase.extend.inflate

class MusicAdapter(context: Context) : RecyclerView.Adapter<MusicAdapter.InnerHolder>() {
    private var mItemClickCallback: ((String) -> Unit)? = null
    var context: Context = context
    var list: List<MusicInfoBeen> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var selectIndex: Int = 1
    private var itemContext: Context = this.context

    init {
        // Loads the list, then sets selectIndex to -1 so no row starts highlighted, overriding the
        // initial 1.
        updateList()
        selectIndex = -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicAdapter.InnerHolder {
        return InnerHolder(parent.inflate(R.layout.item_location_music))
    }

    fun updateList() {
        list = getMusicsMode(context).list
        print(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: InnerHolder, position: Int) {
        val list = getMusicsMode(itemContext).list
        if (!list.isEmpty()) {
            holder.name.text = list[position].name
            // The selected row gets blue text and a visible play icon; every other row gets white
            // text with the icon gone.
            if (selectIndex == position) {
                holder.name.setTextColor(itemContext.resources.getColor(R.color.blue_text_color))
                holder.musicPlay.visibility = View.VISIBLE
            } else {
                holder.name.setTextColor(itemContext.resources.getColor(R.color.white))
                holder.musicPlay.visibility = View.GONE
            }
            holder.container.setOnClickListener {
                // adapterPosition is read at click time, so it gives the row's current place, for
                // example "2" for the third row.
                mItemClickCallback?.invoke(holder.adapterPosition.toString())
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setSelect(i: Int) {
        // Only the indices are stored; notifyDataSetChanged rebinds all rows, clearing the old
        // highlight and drawing the new one.
        selectIndex = i
        notifyDataSetChanged()
    }

    class InnerHolder(v: View) : RecyclerView.ViewHolder(v) {
        var container: LinearLayout
        var musicPlay: ImageView
        var name: TextView

        init {
            container = v.findViewById(R.id.container)
            musicPlay = v.findViewById(R.id.musicPlay)
            name = v.findViewById(R.id.musicName)
        }
    }

    fun setItemClickCallback(l: (String) -> Unit) {
        // Replaces any earlier callback, since only one is kept.
        mItemClickCallback = l
    }
}
