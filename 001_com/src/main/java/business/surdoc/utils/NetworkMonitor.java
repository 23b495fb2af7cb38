/*
 * Relays connectivity broadcasts to one listener as a network type read through NetworkUtil.
 * Calling register first drops any earlier receiver, so a monitor holds at most one at a time.
 * Delivery continues until unregister is called, and a second unregister call does nothing.
 */
package business.surdoc.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import business.solroza.utils.NetworkUtil;

/**
 * Tells a page when the network type changes.
 */
public class NetworkMonitor {

    public interface NetworkChangeListener {
        void onNetworkChanged(NetworkUtil.NETWORK_TYPE type);
    }

    private BroadcastReceiver receiver;

    public void register(Context context, final NetworkChangeListener listener) {
        unregister(context);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onNetworkChanged(NetworkUtil.getNetworkType(context));
            }
        };
        // The receiver is registered on the application context, so it outlives the passed
        // context; unregister uses the same application context so that the two calls match.
        context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister(Context context) {
        if (receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
