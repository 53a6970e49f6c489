/*
 * Adapter that draws each GuideInfo as one item_guide row, showing an image or text, the name, an
 * optional corpus line and the description. setData swaps in a new list and redraws every row.
 * Until then the list is empty, so no rows are shown.
 */
package com.meltanix.bedding.beddings.base.guide

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.bedding.R
import com.meltanix.pbase.been.GuideInfo
import com.meltanix.pbase.extend.getResource
import com.meltanix.pbase.extend.inflate

class GuideAdapter(var const: Context) : RecyclerView.Adapter<GuideAdapter.InnerHolder>() {
    var list: List<GuideInfo> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = InnerHolder(parent.inflate(R.layout.item_guide))

    fun setData(list: List<GuideInfo>) {
        this.list = list
        // Rebinds every visible row, because no finer change information is kept.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: InnerHolder, position: Int) {
        // A non-zero value from getResource is used as a drawable id. For example, 0 means no
        // drawable was found, so the raw img string is shown in the text view instead.
        if (list[position].img.getResource(const) != 0){
            holder.img.setImageResource(list[position].img.getResource(const))
            holder.img.visibility = View.VISIBLE
            holder.imgTv.visibility = View.GONE
        } else {
            holder.imgTv.text = list[position].img
            holder.img.visibility = View.GONE
            holder.imgTv.visibility = View.VISIBLE
        }
        holder.name.text = list[position].name
        // The corpus text is set in both branches, but the line is hidden when corpus is null or
        // empty.
        if (list[position].corpus.isNullOrEmpty()){
            holder.corpus.text = "语料："+list[position].corpus
            holder.corpus.visibility = View.GONE
        }else{
            holder.corpus.text = "语料："+list[position].corpus
            holder.corpus.visibility = View.VISIBLE
        }

        // The description line is always shown, even when describe is blank.
        holder.describe.text = "描述："+list[position].describe
    }

    /**
     * The child views are looked up once, when the row is inflated, and reused on every later
     * bind.
     */
    class InnerHolder(v:View) : RecyclerView.ViewHolder(v) {
        var img: ImageView = v.findViewById(R.id.img)
        var imgTv: TextView = v.findViewById(R.id.imgTv)

        var name: TextView = v.findViewById(R.id.name)

        var corpus: TextView = v.findViewById(R.id.corpus)

        var describe: TextView = v.findViewById(R.id.describe)
    }
}
