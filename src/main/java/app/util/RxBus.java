package app.util;

/**
 * A rxBus for event bus
 * ``````````````````````````````````````````````````````````````````````````````````
 */
public class RxBus {
    public final b.a.i.c_2<Object> bus = b.a.i.a_2.c().b();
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
    public <T> b.a.a_2<T>  toObservable(final Class<T> eventType){
        return bus.b(eventType);
    }

    /**
     * Observer a type of action
     * @param eventType   valuable type you want to observe
     * @param next        next action
     * @return            disposable
     */
    @SuppressWarnings("unchecked")
    public b.a.d.a_2 subscribe(Class eventType,  b.a.f.c_2 next){
        return toObservable(eventType).a(next);
    }


    /**
     * discard a subscription
     * @param disposable  subscription
     */
    public void unsubscribe(b.a.d.a_2 disposable){
        if (disposable != null && !disposable.isDisposed()) {        //断开不用的链接，防止内存泄漏
            disposable.dispose();
        }
    }

    /**
     * post a global event
     * @param event     any object
     */
    public void post(Object event){
        bus.b(event);

    }





}
