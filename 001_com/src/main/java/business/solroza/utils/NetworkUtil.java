/*
 * Reports the current network type and publishes type changes as a stream. getNetworkType asks
 * ConnectivityManager whether wifi and mobile networks are connected. A static NetworkMonitor is
 * created when the class loads. It builds a Flowable, keeps that Flowable's emitter, and publishes
 * and connects it right away. It also registers a connectivity broadcast receiver that recomputes
 * the type on each broadcast and pushes it through that emitter. Callers can subscribe to the
 * shared stream or push values into it through the exposed emitter.
 */
package business.solroza.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import business.surdoc.SurApplication;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.FlowableOnSubscribe;

public class NetworkUtil {

    /**
     * Created during class initialization, so the connectivity receiver is registered the first
     * time NetworkUtil is used.
     */
    static NetworkMonitor monitor = new NetworkMonitor();

    /**
     * False only when the network is not wifi and the wifi-only preference is on; for example, on
     * mobile data with wifi-only set, it returns false.
     */
    public static boolean isWifiOrUnrestricted(Context context) {
        return getNetworkType(context).equals(NETWORK_TYPE.WIFI) || !ServiceLocator.getInstance().getViewState().getPrefs().isUseWifiOnly();
    }

    public enum NETWORK_TYPE {
        MOBILE, WIFI, NONE
    }

    /**
     * Returns the stored emitter itself, so values pushed into it reach every subscriber of
     * getNetworkTypeSubject.
     */
    public static FlowableEmitter<NETWORK_TYPE> observeNetworkType() {
        return monitor.getNetworkEmitter();
    }

    public static Flowable<NETWORK_TYPE> getNetworkTypeSubject() {
        return monitor.getNetworkSubject();
    }

    public static NETWORK_TYPE getNetworkType(Context context) {
        boolean isWIFI = false;
        boolean isMobile = false;
        NETWORK_TYPE networkType = NETWORK_TYPE.NONE;
        ConnectivityManager conn =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A network counts only when it is both available and connected; when neither network
        // qualifies, the result stays NONE.
        isWIFI = (wifi != null && wifi.isAvailable() && wifi.isConnected());
        NetworkInfo mobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        isMobile = (mobile != null && mobile.isAvailable() && mobile.isConnected());
        if (isWIFI) {
            networkType = NETWORK_TYPE.WIFI;
        }

        // a connected mobile network takes precedence over wifi
        if (isMobile) {
            networkType = NETWORK_TYPE.MOBILE;
        }
        return networkType;
    }


    private static class NetworkMonitor {

        private FlowableEmitter<NETWORK_TYPE> networkEmitter;
        private io.reactivex.flowables.ConnectableFlowable<NETWORK_TYPE> networkSubject;
        private IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        /**
         * On each connectivity broadcast, recomputes the type with the application context and
         * emits it. This relies on networkEmitter having been set by connect() in the constructor.
         */
        private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NETWORK_TYPE network_type = NetworkUtil.getNetworkType(SurApplication.getInstance());
                networkEmitter.onNext(network_type);
            }
        };
        private Disposable subscription;

        private NetworkMonitor() {
            // The subscribe body only stores the emitter and emits nothing itself. BUFFER keeps
            // the values pushed later until subscribers request them.
            Flowable<NETWORK_TYPE> networkObservable = Flowable.create(new FlowableOnSubscribe<NETWORK_TYPE>() {
                @Override
                public void subscribe(FlowableEmitter<NETWORK_TYPE> emitter) throws Exception {
                    networkEmitter = emitter;
                }
            }, BackpressureStrategy.BUFFER);

            // registers the connectivity receiver on subscription, unregisters it on completion
            subscription = Observable.create(new ObservableOnSubscribe<NETWORK_TYPE>() {
                // Runs once, when the subscribe() call at the end of this chain subscribes to it,
                // and registers the receiver with the application context.
                @Override
                public void subscribe(ObservableEmitter<NETWORK_TYPE> emitter) throws Exception {
                    SurApplication.getInstance().registerReceiver(connectivityReceiver, connectivityFilter);
                }
            }).doOnComplete(new Action() {
                @Override
                public void run() throws Exception {
                    SurApplication.getInstance().unregisterReceiver(connectivityReceiver);
                }
            }).doOnNext(new Consumer<NETWORK_TYPE>() {
                @Override
                public void accept(NETWORK_TYPE network_type) throws Exception {
                    networkEmitter.onNext(network_type);
                }
            }).subscribe();

            // publish() shares one upstream subscription. connect() makes that subscription now,
            // which runs the create body and sets networkEmitter; before that, getNetworkEmitter
            // would return null. The subscriber added by subscribe() ignores the values.
            networkSubject = networkObservable.publish();
            networkSubject.subscribe();
            networkSubject.connect();
        }

        public FlowableEmitter<NETWORK_TYPE> getNetworkEmitter() {
            return networkEmitter;
        }

        /**
         * The stream is already connected and publish() does not replay values, so late
         * subscribers see only the types emitted after they subscribe.
         */
        public io.reactivex.flowables.ConnectableFlowable<NETWORK_TYPE> getNetworkSubject() {
            return networkSubject;
        }
    }

}
