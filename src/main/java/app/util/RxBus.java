package app.util;

/**
 * A rxBus for event bus
 * ``````````````````````````````````````````````````````````````````````````````````
 */
public class RxBus {
    /**
     * toSerialized lets post be called from several threads. PublishSubject delivers only events
     * posted after subscribing, with no replay.
     */
    public final io.reactivex.subjects.Subject<Object> bus = io.reactivex.subjects.PublishSubject.create().toSerialized();
    /**
     * volatile keeps other threads from seeing a partly built instance during double-checked
     * locking.
     */
    public static volatile RxBus instance;

    /* lazily created singleton, double-checked locking */
    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    /**
     *
     * @param eventType  valuable type you want to observe
     * @param <T>        generic TYPE
     * @return the stream of posted events of that type
     */
    public <T> io.reactivex.Observable<T>  toObservable(final Class<T> eventType){
        // ofType filters with instanceof, so subclasses of eventType are delivered too.
        return bus.ofType(eventType);
    }

    /**
     * Observer a type of action
     * @param eventType   valuable type you want to observe
     * @param next        next action
     * @return            disposable
     */
    @SuppressWarnings("unchecked")
    public io.reactivex.disposables.Disposable subscribe(Class eventType,  io.reactivex.functions.Consumer next){
        // No scheduler is applied. next runs on the thread that calls post.
        return toObservable(eventType).subscribe(next);
    }


    /**
     * discard a subscription
     * @param disposable  subscription
     */
    public void unsubscribe(io.reactivex.disposables.Disposable disposable){
        // Null or already disposed subscriptions are ignored, so a repeat call does nothing.
        if (disposable != null && !disposable.isDisposed()) {        //断开不用的链接，防止内存泄漏
            disposable.dispose();
        }
    }

    /**
     * post a global event
     * @param event     any object
     */
    public void post(Object event){
        // RxJava 2 rejects null events with a NullPointerException.
        bus.onNext(event);

    }





}
