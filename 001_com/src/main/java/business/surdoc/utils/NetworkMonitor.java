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

    public void register(Context context, final NetworkChangeListener listener) {
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onNetworkChanged(NetworkUtil.getNetworkType(context));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
