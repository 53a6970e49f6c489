/*
 * Presenters and observers use this contract to reach a screen: error callbacks, a context for
 * resources, and the Rx lifecycle subject.
 */
package com.meltanix.pbase.base

import android.content.Context
import io.reactivex.subjects.BehaviorSubject

interface BaseUiInterface {
   val targetContext: Context?
   fun showDataException(msg: String?)
   fun showNetworkException()
   fun showOthersPlaceLoginAndStartLoginActivity()
   fun showUnknownException()
   fun splashGoLogin() {}
   val rxLifecycle: BehaviorSubject<RxContextEvent>?
}
