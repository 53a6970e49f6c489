/*
 * A list item view for songs that inflates layout_musics_item into itself in every constructor, so
 * views built in code and from XML get the same children.
 */
package com.meltanix.bedding.beddings.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.meltanix.bedding.R

/**
 * 歌曲列表项
 */
class MusicItemView : FrameLayout {

    /**
     * inflate with this as root attaches the layout as children directly, so no addView call is
     * needed.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_musics_item,this)
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_musics_item,this)

    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_musics_item,this)
    }
}
