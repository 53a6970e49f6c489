/*
 * Base for presenters. It holds the UI it serves, the WebService taken from the RetrofitRepository
 * singleton at construction, and a list of disposables. doSubscribe runs a request on the io
 * scheduler, delivers results on the main thread and ends the stream at the UI's DESTROY event.
 * unSubscribes disposes only what addSubscribe stored.
 */
package com.meltanix.pbase.base

import com.meltanix.pbase.base.help.L
import com.meltanix.pbase.been.BaseResponse
import com.meltanix.pbase.repository.RetrofitRepository
import com.meltanix.pbase.repository.WebService
import com.trello.rxlifecycle2.RxLifecycle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

abstract class BasePresenter<T : BaseUiInterface>(private val ui: T) {
   private val TAG = javaClass.simpleName

   @get:JvmName("mApiService")
   protected val mApiService: WebService   // NOTE: 请注意在子类使用

   protected fun getMApiService() = mApiService

   /**
    * May hold nulls, which unSubscribes skips with a safe call.
    */
   private var mSubscribes: MutableList<Disposable?> = ArrayList()

   init {
      this.mApiService = RetrofitRepository.getInstance().mWebservice
   }

   fun addSubscribe(subscribes: Disposable?) {
      mSubscribes.add(subscribes)
   }

   /**
    * ui.rxLifecycle must be non-null here, or the !! throws before subscribing. The resulting
    * Disposable is never added to mSubscribes.
    */
   protected fun <E : BaseResponse<*>> doSubscribe(observable: Observable<E>, callback: BaseObserver<E>) {
      // stop the stream when the UI is destroyed, on the main thread, so an answer already on its way there is dropped too
      observable.subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .compose(RxLifecycle.bindUntilEvent<E, RxContextEvent>(ui.rxLifecycle!!, RxContextEvent.DESTROY))
          .subscribe(callback)
   }

   fun unSubscribes() {
      L.d(TAG, "clear all subscribes ! ui's class is " + ui.javaClass + " !")

      for (subscribe in mSubscribes) {
         subscribe?.dispose()
      }
      // Cleared after disposing, so a second call finds nothing and the list can be refilled.
      mSubscribes.clear()
   }
}
