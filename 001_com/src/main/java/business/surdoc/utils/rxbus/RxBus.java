/*
 * Event bus over one serialized PublishSubject: post wraps an integer code and any arguments in a
 * Msg and pushes it to all current observers. register scans an object's declared methods for
 * @Subscribe. For each one it subscribes to messages whose code equals the annotation's tag,
 * observes them on the scheduler EventThread picks for the annotation's thread, and invokes the
 * method reflectively with the posted arguments. The resulting disposables are kept per subscriber
 * so that unRegister can dispose them together. init registers only objects whose class carries
 * @UseRxBus.
 */
package business.surdoc.utils.rxbus;

import android.util.Log;

import business.surdoc.utils.rxbus.annotation.Subscribe;
import business.surdoc.utils.rxbus.annotation.UseRxBus;
import business.surdoc.utils.rxbus.event.EventThread;
import business.surdoc.utils.rxbus.pojo.Msg;

import com.obnotro.utils.Logger2;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class RxBus {

    private static final String TAG = "RxBus";

    private static RxBus instance;

    /**
     * toSerialized lets post be called from several threads without overlapping onNext calls. As a
     * PublishSubject, it delivers only to observers present when post is called and replays
     * nothing.
     */
    private final Subject bus = PublishSubject.create().toSerialized();

    /**
     * Keyed by the subscriber object, so that object's equals and hashCode decide whether a later
     * register is ignored.
     */
    private Map<Object, CompositeDisposable> subscriptions = new HashMap<>();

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

    public void post(int what, Object... obj) {
        bus.onNext(new Msg(what, obj));
    }

    /**
     * Narrows the bus to Msg items carrying the given code and emits each item's argument array.
     */
    public Observable tObservable(final int eventTag, final Class... type) {
        return bus.ofType(Msg.class).filter(new Predicate<Msg>() {
            @Override
            public boolean test(Msg msg) throws Exception {
                return msg.code == eventTag;
            }
        }).map(new Function<Msg, Object[]>() {
            @Override
            public Object[] apply(Msg msg) throws Exception {
                return msg.objects;
            }
        });
    }

    public void init(Object subscriber) {
        Flowable.just(subscriber)
                .map(obj -> obj.getClass().getAnnotation(UseRxBus.class))
                .filter((Predicate<UseRxBus>) bus -> {
                    return bus == null ? false : true;
                })
                .subscribe((Consumer<UseRxBus>) bus -> {
                    register(subscriber);
                }, (Consumer<Throwable>) throwable -> {
                    throwable.getMessage();
                });
    }

    public void register(Object subscriber) {
        // This filter makes register do nothing for a subscriber that already has disposables, so
        // registering twice does not deliver events twice. getDeclaredMethods covers only the
        // subscriber's own class, not inherited methods, and setAccessible lets private handlers
        // be invoked.
        Flowable.just(subscriber).filter((Predicate<Object>) obj -> {
            return subscriptions.get(subscriber) == null;
        })
                .flatMap((Function<Object, Publisher<Method>>) obj -> Flowable.fromArray(obj.getClass().getDeclaredMethods()))
                .map(o -> {
                    o.setAccessible(true);
                    return o;
                }).filter((Predicate<Method>) method -> {
            return method.isAnnotationPresent(Subscribe.class);
        }).subscribe(method -> {
            addSubscription(method, subscriber);
        });
    }

    private void addSubscription(final Method method, final Object subscriber) {
        Class[] parameterTypes = method.getParameterTypes();
        Subscribe subAnnotation = method.getAnnotation(Subscribe.class);
        final Observable observable = tObservable(subAnnotation.tag(), parameterTypes)
                .observeOn(EventThread.getScheduler(subAnnotation.thread()));
        // The posted array is spread out as the method's arguments, so its length and types must
        // fit the parameters. An exception thrown by the handler arrives wrapped in
        // InvocationTargetException and is only printed, so the subscription stays alive. An
        // unchecked failure, such as an argument mismatch, instead escapes the consumer, and
        // RxJava then ends this subscription through the error handler.
        Disposable subscription = observable.subscribe(o -> {
            try {
                method.invoke(subscriber, (Object[]) o);
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }, throwable -> System.out.println("this object is not invoke"));

        putSubscriptionsData(subscriber, subscription);
    }

    /**
     * The first annotated method of a subscriber creates its CompositeDisposable, and later
     * methods add to the same one.
     */
    private void putSubscriptionsData(Object subscriber, Disposable subscription) {
        CompositeDisposable disposables = subscriptions.get(subscriber);
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(subscription);
        subscriptions.put(subscriber, disposables);
    }

    /**
     * A null or unregistered subscriber is stopped by the filters, so the call does nothing.
     * Requesting Long.MAX_VALUE lets the single item through. Because just emits synchronously,
     * the disposables are disposed and the map entry removed before this method returns.
     */
    public void unRegister(final Object subscriber) {
        Flowable.just(subscriber)
                .filter((Predicate<Object>) object -> {
                    return object == null ? false : true;
                })
                .map(o -> subscriptions.get(o))
                .filter((Predicate<CompositeDisposable>) disposables -> {
                    return disposables == null ? false : true;
                }).subscribe(new Subscriber<CompositeDisposable>() {
            @Override
            public void onSubscribe(Subscription subscription) {
                Log.e(TAG, "unRegister onSubscribe");
                subscription.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(CompositeDisposable disposables) {
                Log.e(TAG, "unRegister onNext");
                disposables.dispose();
                subscriptions.remove(subscriber);
            }

            @Override
            public void onError(Throwable t) {
                Logger2.error(TAG, "unRegister onError", t);
            }

            @Override
            public void onComplete() {
                Log.e(TAG, "unRegister onComplete");
            }
        });

    }
}
