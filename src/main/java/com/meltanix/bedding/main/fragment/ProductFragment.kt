/*
 * Shows a titled screen that embeds an AgentWeb browser in the layout's web container and loads
 * the address returned by Config.url. init builds the browser once the view exists. Pause, resume
 * and destroy are then forwarded to its webLifeCycle, and each is skipped if init has not run. A
 * companion flag tracks visibility, and onKeyDown offers keys to the browser first.
 */
package com.meltanix.bedding.main.fragment

import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import com.just.agentweb.AgentWeb
import com.meltanix.bedding.R
import com.meltanix.pbase.base.BaseFragment
import com.meltanix.pbase.Config
import com.meltanix.pbase.base.widget.TitleBar
import com.meltanix.pbase.extend.transparentStatusBar

class ProductFragment:BaseFragment<Any>() {

    /**
     * Set only in init, so the lifecycle callbacks check isInitialized before touching it.
     */
    lateinit var mAgentWeb: AgentWeb

    override fun createPresenter(): Any? {
        return null
    }
    override fun init() {

        (requireView().findViewById<View>(R.id.toolbarLayout).findViewById(R.id.titleBar) as TitleBar).title=(getString(R.string.product))
        (requireView().findViewById<View>(R.id.toolbarLayout).findViewById(R.id.titleBar) as TitleBar).setStatusBarHeight(transparentStatusBar())

        mAgentWeb = AgentWeb.with(this)//传入Activity or Fragment
            .setAgentWebParent( requireView().findViewById<View>(R.id.webContainer) as LinearLayout , LinearLayout.LayoutParams(-1,-1))
            .useDefaultIndicator(Color.GREEN,2)
            .createAgentWeb()
            .ready()
            .go(Config.url("http://www.catalog-site.example"))

    }

    override fun onDestroy() {
        super.onDestroy()
        if(::mAgentWeb.isInitialized){

            mAgentWeb.webLifeCycle.onDestroy()
        }

    }

    override fun onPause() {
        super.onPause()
        if(::mAgentWeb.isInitialized){

            mAgentWeb.webLifeCycle.onPause()
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_product
    }

    override fun onResume() {
        super.onResume()
        if(::mAgentWeb.isInitialized){

            mAgentWeb.webLifeCycle.onResume()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Shared by all instances: true while this fragment is shown, false once it is hidden.
        isVisited= !hidden

    }


    companion object{
        var isVisited:Boolean=false
    }


    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // True means the browser consumed the key; false leaves it to the caller.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true
        }
        return false
    }

}
