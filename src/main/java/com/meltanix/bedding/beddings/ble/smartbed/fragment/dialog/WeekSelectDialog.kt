/*
 * Shows a full-width dialog at the bottom of the screen that lists WeekBeen items vertically
 * through WeekSelectAdapter. When confirmed, it hands the list back through the callback and
 * dismisses. The callback receives the dialog's own list, the same object passed to the
 * constructor and the adapter, not a copy.
 */
package com.meltanix.bedding.beddings.ble.smartbed.fragment.dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.meltanix.bedding.R
import com.meltanix.bedding.beddings.ble.smartbed.fragment.adapter.WeekSelectAdapter
import com.meltanix.pbase.base.BaseDialog
import com.meltanix.pbase.been.WeekBeen
import com.meltanix.pbase.extend.clickView

class WeekSelectDialog(var cxt: Context, var list: List<WeekBeen>) : BaseDialog(false, cxt, false) {
    private var mClickCallback: ((list: List<WeekBeen>)->Unit)? = null
    private lateinit var adapter: WeekSelectAdapter
    override fun getLayoutId(): Int {
        return R.layout.weekselect_dialog
    }

    override fun init() {
        findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = WeekSelectAdapter(context, list)
        adapter.setItemClickCallback {  }
        findViewById<RecyclerView>(R.id.recycleView).adapter = adapter

        findViewById<TextView>(R.id.sure).clickView {
            // With no callback set, the confirm button only closes the dialog.
            mClickCallback?.let {
                it(list)
            }
            dismiss()
        }
    }

    override fun isWindowWidthFullScreen(): Boolean {
        return true
    }

    override fun setGravity(): Int {
        return Gravity.BOTTOM
    }

    fun setClickCallback(l: (list: List<WeekBeen>)->Unit){
        mClickCallback = l
    }

}
