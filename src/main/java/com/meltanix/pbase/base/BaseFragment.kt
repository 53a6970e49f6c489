/*
 * Gives fragments the same presenter-and-init frame as BaseActivity. onCreateView inflates
 * getLayoutId() and passes the view to findViewId, then onViewCreated creates the presenter once
 * and calls init. Every error, toast and startActivity call is forwarded to the host activity. The
 * call is dropped when there is no host or the host is finishing. The context and Rx lifecycle
 * subject come from the fragment itself, so presenters bind to the fragment's own lifecycle
 * events.
 */
package com.meltanix.pbase.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.meltanix.pbase.base.help.L
import io.reactivex.subjects.BehaviorSubject

abstract class BaseFragment<P> : MyRxFragment(), BaseUiInterface {

   private val TAG = javaClass.simpleName

      /**
       * Readable by anyone but settable only by subclasses. It is null until the first
       * onViewCreated and is kept when the view is rebuilt, because creation is skipped once it is
       * set.
       */
      var mPresenter: P? = null
      protected set

   val presenter: P?
      @JvmName("presenter") get() = mPresenter

   fun getPresenter() = mPresenter

   protected abstract fun getLayoutId(): Int

   /** The fragment's root view, as the subclasses name it; only valid while the view exists. */
   protected val mView: View get() = requireView()

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)
      // Created here rather than in onCreate, so it first exists after the view does. When this
      // fragment's view is rebuilt, the old presenter stays and init runs again.
      if (null == mPresenter) {
         mPresenter = createPresenter()
      }
      init()
   }

   protected abstract fun createPresenter(): P?

   override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
      val v = inflater.inflate(getLayoutId(), container, false)
      // Runs before onViewCreated, so view lookups are done by the time init runs.
      findViewId(v)
      return v
   }

   protected open fun findViewId(view: View) {
   }

   protected abstract fun init()

   override fun showDataException(msg: String?) {
      // The cast throws if the host is not a BaseActivity. A missing or finishing host turns this
      // and each forwarding method below into a no-op.
      if (activity != null && !activity!!.isFinishing) {
         (activity as BaseActivity<*>).showDataException(msg)
      }
   }

   override fun showNetworkException() {
      if (activity != null && !activity!!.isFinishing) {
         (activity as BaseActivity<*>).showNetworkException()
      }
   }

   override fun showOthersPlaceLoginAndStartLoginActivity() {
      if (activity != null && !activity!!.isFinishing) {
         (activity as BaseActivity<*>).showOthersPlaceLoginAndStartLoginActivity()
      }
   }

   override fun showUnknownException() {
      if (activity != null && !activity!!.isFinishing) {
         (activity as BaseActivity<*>).showUnknownException()
      }
   }

   override fun splashGoLogin() {
   }

   fun toastshort(id: Int) {
      if (activity != null && !activity!!.isFinishing) {
         (activity as BaseActivity<*>).toastShort(id)
      }
   }

   fun toastshort(msg: String) {
      if (activity != null && !activity!!.isFinishing) {
         (activity as BaseActivity<*>).toastShort(msg)
      }
   }

   override fun startActivity(intent: Intent?) {
      // Routes through the activity's override so the slide animation applies. A null intent fails
      // at the !!.
      if (activity != null && !activity!!.isFinishing) {
         (activity as BaseActivity<*>).startActivity(intent!!)
      }
   }

   /**
    * Null while the fragment is detached. BaseObserver.handleError then falls back to a plain
    * "error" text.
    */
   override val targetContext: Context?
      get() = context

   override val rxLifecycle: BehaviorSubject<RxContextEvent>?
      get() = lifecycleSubject

   override fun onDestroyView() {
      L.d(TAG, "onDestroyView")
      super.onDestroyView()
   }

   override fun onPause() {
      super.onPause()
      L.d(TAG, "---------------onPause-----------------")
   }

   override fun onResume() {
      super.onResume()
      L.d(TAG, "---------------onResume-----------------")
   }
}
