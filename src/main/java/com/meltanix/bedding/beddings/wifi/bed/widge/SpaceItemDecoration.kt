package com.meltanix.bedding.beddings.wifi.bed.widge

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps in a grid of buttons: 4 dp around each item, so two neighbours stand 8 dp apart.
 */
class SpaceItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val half = (4 * view.resources.displayMetrics.density).toInt()
        outRect.set(half, half, half, half)
    }
}
