package com.meltanix.pbase.extend

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The same spacing, in px, on every side of each item of a RecyclerView.
 */
class SquareItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    /**
     * Neighbours each add space, so items sit 2×space apart but only space from the list's edges.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space, space, space, space)
    }
}
