/*
 * Keeps one file observer per folder and one shared connectivity receiver. Starting a folder watch
 * replaces any observer already on that folder, and stopping finds the observer by folder name.
 * The network receiver is created on first use and is registered at most once until it is stopped.
 * It forwards each connectivity broadcast to a listener on a new thread.
 */
package com.jd.hardware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.jd.solroza.SolrozaApplication;
import business.solroza.utils.NetworkUtil;

import java.util.concurrent.CopyOnWriteArrayList;

public class OsStatusMonitor {
    public interface IFileChangeListener {
        public void onFileChanged(String fullPath);
    }
    
    public static interface INetworkChangeListener{
    	public void onNetworkChange(NetworkUtil.NETWORK_TYPE nwType);
    }

    private BroadcastReceiver receiver;
    /**
     * A copy-on-write list, so the loops here can run while observers are added or removed on
     * other threads.
     */
    private CopyOnWriteArrayList<BackupFileObserver> fos = new CopyOnWriteArrayList<BackupFileObserver>();
    private boolean hasRegistered = false;

    public void startMonitoringFileChanges(String folder, IFileChangeListener listener) {
        // Stopping the old observer first keeps two observers from reporting the same folder's
        // events.
        if(checkFileMonitorExist(folder)){
            destoryMonitoringFileChanges(folder);
        }
        BackupFileObserver fo = new BackupFileObserver(folder, listener);
        fo.startWatching();
        fos.add(fo);
    }

    public void destoryMonitoringFileChanges(String folder){
        BackupFileObserver findFile = null;
        for (BackupFileObserver fo : fos) {
            if (folder.equals(fo.getFolder())){
                fo.stopWatching();
                findFile = fo;
                break;
            }
        }
        if(findFile!=null){
            fos.remove(findFile);
        }
    }

    private boolean checkFileMonitorExist(String folder){
        boolean exist = false;
        if(fos.size()>0) {
            for (BackupFileObserver fo : fos) {
                if (folder.equals(fo.getFolder())) {
                    exist = true;
                    break;
                }
            }
        }
        return exist;
    }

    public void stopMonitoringFileChanges() {
        for (BackupFileObserver fo : fos) {
            fo.stopWatching();
        }
        fos.removeAll(fos);
    }
    
    public void startMonitoringNetworkChanges(final Context context, final INetworkChangeListener listener) {
    	if(receiver == null){
    		// The receiver captures the listener from the first call. Later calls reuse it, so a
    		// different listener passed then is not used.
    		receiver = new BroadcastReceiver() {
        		@Override
        		public void onReceive(Context context, Intent i) {
        			// The network type is read on a separate thread, off the main thread where
        			// onReceive runs, and the listener is called on that thread too.
        			Thread th = new Thread(new Runnable() {
    					@Override
    					public void run() {
    						NetworkUtil.NETWORK_TYPE nwState = NetworkUtil.getNetworkType(SolrozaApplication.getContext());
    						listener.onNetworkChange(nwState);
    					}
    				});
        			th.setName("NetworkChangeBroadcastReceiver");
    				th.start();
        		}
        	};
    	}
    	// The flag keeps the receiver from being registered twice, and it lets
    	// stopMonitoringNetworkChanges skip unregistering a receiver that isn't registered, which
    	// would throw.
    	if(!hasRegistered) {
    		IntentFilter filter = new IntentFilter();
    		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    		context.registerReceiver(receiver, filter);
    		hasRegistered = true;
    	}
    }
    
    public void stopMonitoringNetworkChanges(final Context context) {
        if(hasRegistered) {
        	context.unregisterReceiver(receiver);
        	hasRegistered = false;
        }
    }
}
