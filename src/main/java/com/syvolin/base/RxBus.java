/*
 * Sends events from posters to subscribers through one serialized PublishSubject; each subscriber
 * filters by class and receives on the Android main thread. A map keyed by each event's exact
 * class keeps the latest sticky event of that class. postSticky fills the map, and observeSticky
 * adds the stored event to what it emits. getInstance lazily builds a shared bus, while the public
 * constructor makes separate buses that share nothing.
 */
package com.syvolin.base;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RxBus {

    /**
     * 静态内部实例
     */
    private static volatile RxBus instance;

    /**
     * 主题
     */
    private final Subject<Object> subject;

    /**
     * 事件黏性
     */
    private final Map<Class<?>, Object> stickyEvents;


    public RxBus() {
        // Serialized so that post calls from several threads reach subscribers one at a time, as
        // Rx requires of onNext.
        subject = PublishSubject.create().toSerialized();
        stickyEvents = new ConcurrentHashMap<>();
    }

    /**
     * Double-checked locking: the volatile field and the second null check inside the lock mean
     * racing first calls build one bus.
     */
    public static RxBus getInstance() {
        RxBus rxBus = instance;
        if (rxBus == null) {
            synchronized (RxBus.class) {
                rxBus = instance;
                if (rxBus == null) {
                    rxBus = new RxBus();
                    instance = rxBus;
                }
            }
        }
        return rxBus;
    }

    public static RxBus getDefault() {
        return getInstance();
    }


    /**
     * 获得一个被观察者
     *
     * @param eventType 过滤的类型
     * @param <T>       泛型
     * @return 过滤后的被观察者
     */
    public <T> Observable<T> toObservable(Class<T> eventType) {
        // ofType also passes subclasses of eventType, and observeOn moves delivery to the main
        // thread.
        return subject.ofType(eventType).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 發布事件
     *
     * @param event 事件
     */
    public void post(Object event) {
        subject.onNext(event);

    }

    //sticky

    /**
     * 获得一个被观察者，可以接收到黏性事件
     *
     * @param eventType 过滤的类型
     * @param <T>       泛型
     * @return 过滤后的被观察者
     */
    @SuppressWarnings("unchecked")
    public <T> Observable<T> observeSticky(Class<T> eventType) {
        // The stored event is read when this method is called, not when the result is subscribed
        // to. A later postSticky or removeSticky therefore does not change what it replays. The
        // lookup uses the exact class, so a stored subclass event is not replayed for its
        // superclass.
        synchronized (stickyEvents) {
            //得到主题被观察者，可以发射各种类型事件
            Observable<T> observable = subject.ofType(eventType);

            //得到之前发送的事件，也可能是null
            final Object stickyEvent = stickyEvents.get(eventType);

            //如果之前发射过该类型事件
            if (stickyEvent != null) {
                // 类型转换，并且发射
                return observable.mergeWith(Observable.create(new ObservableOnSubscribe<T>() {
                        @Override
                        public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                            emitter.onNext(eventType.cast(stickyEvent));
                        }
                    }
                ));
            }else{
                return observable;
            }


        }
    }



    /**
     * 储存Sticky事件，并发布
     *
     * @param event 事件
     */
    public void postSticky(Object event) {
        synchronized (stickyEvents) {
            // Replaces any earlier sticky event of the same runtime class. A null event throws
            // NullPointerException here, before anything is posted.
            stickyEvents.put(event.getClass(), event);
        }
        // 通知接受事件
        post(event);
    }

    /**
     * 判断是否有订阅者
     */
    public boolean hasObservers() {
        return subject.hasObservers();
    }


    /**
     * 根据eventType获取Sticky事件
     */
    @SuppressWarnings("unchecked")
    public <T> T getSticky(Class<T> eventType) {
        synchronized (stickyEvents) {
            //取出指定的事件
            return eventType.cast(stickyEvents.get(eventType));
        }
    }


    /**
     * 移除指定eventType的Sticky事件
     */
    @SuppressWarnings("unchecked")
    public <T> T removeSticky(Class<T> eventType) {
        synchronized (stickyEvents) {
            // 移除指定事件，并返回
            return eventType.cast(stickyEvents.remove(eventType));
        }
    }

    /**
     * 移除所有的Sticky事件
     */
    public void removeAllSticky() {
        synchronized (stickyEvents) {
            stickyEvents.clear();
        }
    }

    public void reset() {
        // Only clears the static field. Buses already handed out keep working, and the next
        // getInstance builds a new bus without their subscribers or sticky events.
        instance = null;
    }
}
