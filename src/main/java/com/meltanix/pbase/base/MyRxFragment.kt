/*
 * Mirrors the Activity base for fragments: every lifecycle callback pushes a matching
 * RxContextEvent into a BehaviorSubject, which replays the latest stage to late subscribers. Setup
 * events follow super and teardown events precede it, so streams bound to PAUSE, STOP or DESTROY
 * finish before the fragment tears down. The class is abstract and must be subclassed.
 */
package com.meltanix.pbase.base

import android.os.Bundle
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import io.reactivex.subjects.BehaviorSubject
import me.yokeyword.fragmentation.SupportFragment

abstract class MyRxFragment : SupportFragment() {

    protected val lifecycleSubject = BehaviorSubject.create<RxContextEvent>()

    fun <T> bindUntilEvent(event: RxContextEvent): LifecycleTransformer<T>
            = RxLifecycle.bindUntilEvent(lifecycleSubject, event)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleSubject.onNext(RxContextEvent.CREATE)
    }

    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(RxContextEvent.START)
    }

    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(RxContextEvent.RESUME)
    }

    override fun onPause() {
        lifecycleSubject.onNext(RxContextEvent.PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleSubject.onNext(RxContextEvent.STOP)
        super.onStop()
    }

    override fun onDestroy() {
        lifecycleSubject.onNext(RxContextEvent.DESTROY)
        super.onDestroy()
    }
}
