/*
 * Launch screen: on creation it obtains shared objects from ServiceContainer, starts the log and
 * loading services when they are not running, and schedules a one-shot timer. Three seconds later
 * the timer thread runs a local upgrade check. The check's listener callbacks post messages to
 * SurHandler, which shows, advances and dismisses a horizontal progress dialog on the main thread.
 * When the upgrade finishes, the activity opens the file list at the root folder if the
 * stay-signed-in state is set, and the login screen otherwise. It then finishes itself. onDestroy
 * cancels the timer if it has not yet fired.
 */
package com.jd.solroza;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;

import business.solroza.R;

import com.jd.hardware.LogServices;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.dmv.ui.FileListActivity;
import com.jd.solroza.login.ui.B2_0_LoginActivity;
import com.jd.solroza.services.LoadingService;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.upgrade.LocalUpgradeController;
import com.jd.solroza.upgrade.LocalUpgradeListener;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.holoeverywhere.app.ProgressDialog;

public class SolrozaActivity extends BaseActivity {
	

	/**
	 * Dialog id passed to showDialog and dismissDialog and matched in onCreateDialog.
	 */
	private final int DIALOG_WAIT = 102;
	
	/**
	 * Message codes exchanged between the upgrade listener and SurHandler.
	 */
	private static final int MSG_SHOW_PROGRESS = 1;
    private static final int MSG_UPDATE_PROGRESS = 2;
    private static final int MSG_DISMISS_PROGRESS = 3;
	
    private TimerTask task;
    private Timer timer;
	private SurHandler handler;
	private ProgressDialog pd;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature((long) Window.FEATURE_NO_TITLE);
        getApplicationContext();
		setContentView(R.layout.b2_0_activity_solroza);
		// Created on the main thread in onCreate, so its messages are handled there; it must exist
		// before the timer task can post to it.
		handler = new SurHandler(this);
		// The statistics channel is requested only when the stored statistics state is false.
		if (!ServiceContainer.getInstance()
							 .getAppStateService()
							 .getStatisticsState(getApplicationContext())) {
			ServiceContainer.getInstance()
        							.getAppStateService()
        							.getStatisticsChannel(getApplicationContext());
		}
    	// Return values are discarded; only what these getters do inside the container matters
    	// here.
    	ServiceContainer.getInstance().getDMVController(getApplicationContext());
    	ServiceContainer.getInstance().getDbHelper(getApplicationContext());
    	
		// The log service is started only when external storage is mounted.
		if (!serviceIsStart(LogServices.class.getName())) {
			boolean flag = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
			
			if(flag){
				SolrozaApplication.getContext().startService(new Intent(SolrozaApplication.getContext(),LogServices.class));
			}
			
		}
		
		if(!serviceIsStart(LoadingService.class.getName())){
			SolrozaApplication.getContext().startService(new Intent(SolrozaApplication.getContext(),LoadingService.class));
		}
    	
		// Scheduled last, after the services above have been requested.
		startTimer();
    }

    private void gotoLoginView(){
		final Intent intent = new Intent(SolrozaActivity.this, B2_0_LoginActivity.class);
		// Clears any activities above an existing login screen; finish() below then removes this
		// screen from the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
    }
    
    private void gotoMainView(){
		final Intent intent = new Intent(SolrozaActivity.this, FileListActivity.class);
		// Builds the root folder from values kept by the app state service, with "1" as its parent
		// chain.
		FolderInfo folder = new FolderInfo();
		folder.setId(ServiceContainer.getInstance()
				.getAppStateService()
				.getRootDirId(SolrozaActivity.this
						.getApplicationContext()));
		folder.setModifiedTime(ServiceContainer.getInstance()
				.getAppStateService()
				.getRootDirMTime(SolrozaActivity.this
						.getApplicationContext()));
		folder.setCreateTime(ServiceContainer.getInstance()
				.getAppStateService()
				.getRootDirCTime(SolrozaActivity.this
						.getApplicationContext()));
		folder.setAllParentid("1");
		folder.setName(getString(R.string.dmv_root_folder_name));
		// FileListActivity receives the root folder and a first-page flag under these keys.
		intent.putExtra("BUNDLE_KEY_FOLDER", folder);
		intent.putExtra("BUNDLE_KEY_FIRST_PAGE", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
    }
    
	// After a short delay, upgrade local data, then open the main or login screen.
	private void startTimer() {
		timer = new Timer();
		task = new TimerTask() {
			
			@Override
			public void run() {
				// Runs on the Timer's background thread, not the main thread, so the dialog is
				// only touched through the handler.
				final LocalUpgradeController localUpgradeController = new LocalUpgradeController(SolrozaActivity.this);	
					
					localUpgradeController.checkVersion(new LocalUpgradeListener(){

						@Override
						public void onStart() {
							handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
						}

						@Override
						public void onUpdateProgress(int num) {
							Message msg = handler.obtainMessage();
							msg.what = MSG_UPDATE_PROGRESS;
							// arg1 carries the progress number that SurHandler passes to
							// pd.setProgress.
							msg.arg1 = num;
							handler.sendMessage(msg);
						}

						@Override
						public void onFinish() {
							handler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
                            // The return value is discarded.
                            ServiceContainer
                                    .getInstance().getAppStateService()
                                    .isFirstStart(SolrozaActivity.this.getApplicationContext());
							// The stored stay-signed-in state chooses the next screen; both
							// branches finish this activity.
							boolean stay = ServiceContainer.getInstance().getAppStateService().isStaySignIn(getApplicationContext());
							if (stay) {
								gotoMainView();
							} else {
								gotoLoginView();
							}
							
							// The version XML check starts only after navigation has been
							// requested.
							ServiceContainer.getInstance().getUpgradeController(SolrozaActivity.this).checkVersionXml();
						}
					});
				
			}
		};
		// One-shot run after 3000 ms; the Timer does not repeat it.
		timer.schedule(task, 3000);
	}
	
	
    @Override  
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
	        case DIALOG_WAIT: {
	        	pd = new ProgressDialog(SolrozaActivity.this);
	        	pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        	pd.setMessage(getString(R.string.update_local_data));
	        	// The user cannot close the dialog while local data is being upgraded.
	        	pd.setCancelable(false);
	        	pd.setCanceledOnTouchOutside(false);
	        	dialog = pd;
	        	break;
	        }
	        
	        default: {
	        	dialog = super.onCreateDialog(id);
	        	break;
	        }
        }
        return dialog;  
    }
	
	/**
	 * Turns listener events into dialog changes on the main thread. Messages are dropped once the
	 * activity has been collected.
	 */
	private class SurHandler extends Handler{
		
		  WeakReference<SolrozaActivity> activityWeakReference;  
		  
		  public SurHandler(SolrozaActivity birthActivity){    
		        activityWeakReference=new WeakReference<SolrozaActivity>(birthActivity);  
		    }

		  
		@Override
		public void handleMessage(Message msg) {
			if(activityWeakReference.get()!=null)
			{ 
				switch (msg.what) {
					case MSG_SHOW_PROGRESS:{
						showDialog(DIALOG_WAIT);
						break;
					}
					case MSG_UPDATE_PROGRESS:{
						// Relies on MSG_SHOW_PROGRESS being handled first, because that is what
						// creates pd. Messages sent from one thread are handled in the order they
						// were sent.
						pd.setProgress(msg.arg1);
						break;
					}
					case MSG_DISMISS_PROGRESS:{
						// Dismisses only a dialog that exists and is showing; an onFinish with no
						// earlier onStart does nothing here.
						if(pd != null && pd.isShowing()){
							dismissDialog(DIALOG_WAIT);
						}
						break;
					}
				}
				super.handleMessage(msg);
			}
		}
		
	}
	
	/**
	 * Cancels and clears both fields; a second call finds nulls and does nothing more.
	 */
	private void stopTimer(){
		if(timer != null){
			timer.cancel();
		}
		if(task != null){
			task.cancel();
		}
		timer = null;
		task = null;
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling before super stops a pending run from starting after destruction.
		// Timer.cancel does not stop a run already in progress.
		stopTimer();
		super.onDestroy();
		Log.e("solroza", "onDestroy");
	}


	@Override
	protected void switchClick(View v) {
		
	}
    
}
