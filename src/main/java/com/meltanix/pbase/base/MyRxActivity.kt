/*
 * Publishes each Activity lifecycle callback as an RxContextEvent on a BehaviorSubject, so Rx
 * streams can be tied to the screen's life. Create, start and resume are emitted after the
 * superclass call. Pause, stop and destroy are emitted before it, so bound streams end while the
 * Activity is still intact.
 */
package com.meltanix.pbase.base

import android.os.Bundle
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import io.reactivex.subjects.BehaviorSubject
import me.yokeyword.fragmentation.SupportActivity

open class MyRxActivity : SupportActivity() {
    protected val lifecycleSubject = BehaviorSubject.create<RxContextEvent>()

    /**
     * The returned transformer terminates the stream as soon as the subject emits the given event.
     */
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
