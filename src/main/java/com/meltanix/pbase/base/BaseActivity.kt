/*
 * Gives screens a common frame. On creation it builds the presenter once, passes the launch intent
 * to parseIntentData, sets the layout and then calls init. Later intents reach the same hook with
 * the flag set to true. Every start and finish sets fixed slide animations, and the
 * BaseUiInterface error callbacks become cyan snackbars anchored on getRootView(). The Rx
 * lifecycle subject is exposed so presenters can bind their streams to this screen.
 */
package com.meltanix.pbase.base

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.meltanix.pbase.R
import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.local.LocalDataManager
import io.reactivex.subjects.BehaviorSubject

abstract class BaseActivity<P> : MyRxActivity(), BaseUiInterface {

   private val TAG = javaClass.simpleName

   /**
    * Stays null until onCreate. createPresenter runs only while it is still null, so a subclass
    * that assigns it earlier keeps its own instance.
    */
   protected var mPresenter: P? = null

   /**
    * Returns the same value as mPresenter, as does the plain getter below. The JvmName keeps the
    * two from compiling to one JVM method signature.
    */
   val presenter: P?
      @JvmName("presenter") get() = mPresenter

   fun getPresenter() = mPresenter

   /**
    * Starting an activity uses viewTransitionInAnim with transitionOutAnim. finish uses
    * transitionEnterAnim with transitionRightOutAnim.
    */
   protected val transitionEnterAnim: Int
      get() = R.anim.fragment_slide_left_in
   protected val transitionOutAnim: Int
      get() = R.anim.fragment_slide_left_out
   protected val transitionLeftInAnim: Int
      get() = R.anim.anim_view_left_in
   protected val transitionRightOutAnim: Int
      get() = R.anim.fragment_slide_right_out
   protected val viewTransitionInAnim: Int
      get() = R.anim.anim_view_in
   protected val viewTransitionRightOutAnim: Int
      get() = R.anim.anim_view_out

   protected abstract fun getLayoutId(): Int
   /**
    * This is the anchor for every snackbar in this class, so it must be available before any toast
    * or error callback runs.
    */
   abstract fun getRootView(): View

   override fun onCreate(savedInstanceState: Bundle?) {
      L.d(TAG, "---------------onCreate-----------------")
      super.onCreate(savedInstanceState)
      // The presenter is created before parseIntentData, setContentView and init, so all three can
      // already use it.
      if (null == mPresenter) {
         mPresenter = createPresenter()
      }
      // false marks the launch intent. onNewIntent passes true for intents delivered to an
      // existing instance.
      parseIntentData(intent, false)
      setContentView(getLayoutId())
      init()
   }

   override fun startActivity(intent: Intent) {
      super.startActivity(intent)
      // Set right after the super call so this pair replaces the default transition.
      // startActivityForResult does the same.
      overridePendingTransition(viewTransitionInAnim, transitionOutAnim)
   }

   override fun startActivityForResult(intent: Intent, requestCode: Int) {
      super.startActivityForResult(intent, requestCode)
      overridePendingTransition(viewTransitionInAnim, transitionOutAnim)
   }

   protected abstract fun init()

   protected abstract fun createPresenter(): P?

   protected open fun parseIntentData(intent: Intent?, isFromNewIntent: Boolean) {

   }

   /**
    * Shows a short snackbar with white action text on a cyan background. The Int overload below
    * does the same for a string resource.
    */
   fun toastShort(msg: String) {
      val snackbar = Snackbar.make(getRootView(), msg, Snackbar.LENGTH_SHORT)
      snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.md_white))
      val snackbarView = snackbar.view
      snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.md_cyan_A700))
      snackbar.show()
   }

   fun toastShort(stringRes: Int) {
      L.d(TAG, "toastShort $stringRes")
      val snackbar = Snackbar.make(getRootView(), stringRes, Snackbar.LENGTH_SHORT)
      snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.md_white))
      val snackbarView = snackbar.view
      snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.md_cyan_A700))
      snackbar.show()
   }

   /**
    * Stays up until dismissed. The btn label gets an empty click handler, so pressing it only
    * closes the snackbar.
    */
   fun toast(stringRes: Int, btn: Int) {
      val snackbar = Snackbar.make(getRootView(), stringRes, Snackbar.LENGTH_INDEFINITE)
      snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.md_white))
          .setAction(btn) { }
      val snackbarView = snackbar.view
      snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.md_cyan_A700))
      snackbar.show()
   }

   override fun onNewIntent(intent: Intent?) {
      super.onNewIntent(intent)
      parseIntentData(intent, true)
   }

   override fun onRestart() {
      super.onRestart()
      L.d(TAG, "---------------onRestart-----------------")
   }

   override fun onPause() {
      super.onPause()
      L.d(TAG, "---------------onPause-----------------")
   }

   override fun onResume() {
      super.onResume()
      L.d(TAG, "---------------onResume-----------------")
   }

   override fun onDestroy() {
      super.onDestroy()
      L.d(TAG, "---------------onDestroy-----------------")
   }

   override fun finish() {
      super.finish()
      // Runs after super.finish() so this pair governs the closing transition.
      overridePendingTransition(transitionEnterAnim, transitionRightOutAnim)
   }

   fun finishAndLeftOut() {
      // finish() already sets its own pair. The call after it sets transitionOutAnim as the exit
      // instead of transitionRightOutAnim.
      this.finish()
      overridePendingTransition(transitionEnterAnim, transitionOutAnim)
   }

   fun finishAndRightOut() {
      this.finish()
      overridePendingTransition(transitionEnterAnim, transitionRightOutAnim)
   }

   override fun showDataException(msg: String?) {
      // A null message falls back to a fixed text, so the snackbar always has content.
      toastShort(msg?:"data parse error !")
   }

   override fun showNetworkException() {
      toastShort(R.string.base_error_network)
   }

   override fun showOthersPlaceLoginAndStartLoginActivity() {
      LocalDataManager.logout(true)
      val intent = Intent()
      // The target is resolved by action, not by class. CLEAR_TASK with NEW_TASK drops every
      // activity of the current task, this one included.
      intent.action = "com.LoginActivity"
      intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
      // Goes through the overridden startActivity, so the slide animation applies here too.
      startActivity(intent)
   }

   override fun showUnknownException() {
      toastShort(R.string.base_error_unknow)
   }

   override val targetContext: BaseActivity<P>
      get() = this

   override fun splashGoLogin() {
   }

   /**
    * Lets presenters bind streams to this screen's lifecycle events, as BasePresenter.doSubscribe
    * does with DESTROY.
    */
   override val rxLifecycle: BehaviorSubject<RxContextEvent>?
      get() = lifecycleSubject
}
