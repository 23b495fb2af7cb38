/*
 * Shows the list of upload tasks and a bottom bar for acting on all of them. onCreate builds the
 * list and adapter, takes the shared upload controller from the service container, and queues any
 * files passed in the launching intent. While resumed, an UploadReceiver feeds state-change
 * messages to the main-thread handler. The handler either updates one row or calls onLoad, a
 * background query whose result comes back as a code-1000 message that replaces the adapter data.
 * Loader 1 counts unstopped uploads to decide whether the toggle button pauses or starts
 * everything, and switchClick runs the chosen bulk action on a new thread.
 */
package com.jd.solroza.dmv.ui;

import android.app.LoaderManager;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import business.solroza.R;

import com.actionbarsherlock.app.ActionBar;
import com.jd.solroza.BaseActivity;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.dmv.beans.UploadFile;
import com.jd.solroza.services.ServiceContainer;
import com.jd.upload.UploadFileController;
import com.jd.util.LogSolroZa;
import com.jd.util.T;
import com.nhaarman.listviewanimations.util.AbsListViewWrapper;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class UploadActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>{

	private static final String TAG = "UploadActivity";
	
	Button upload_stop_start_all;
	
	private UploadFileController uploadController;
	private UploadFileController uploadController1;
	UploadReceiver uploadReceiver;
	/**
	 * Broadcast action for upload state changes; the receiver is registered against it only
	 * between onResume and onPause.
	 */
	IntentFilter filter = new IntentFilter("com.jd.solroza.upload.state.change");
	private ListView dmvListView;
	
	private com.jd.solroza.upload.UploadAdapter adapter;
	
	private Handler handler;
	
	/**
	 * Set by loader 1: true while unstopped uploads exist. It picks between stopping and starting
	 * everything in switchClick, and stays true until the loader first reports.
	 */
	private boolean hasUnStop = true;
	
	/**
	 * Built on the main looper so adapter updates run on the UI thread. The message code travels
	 * in arg1, not what, and messages that arrive once the activity is finishing are dropped.
	 */
	protected void initHandler(){
		handler = new Handler(getMainLooper()){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(!isFinishing()){
					switch (msg.arg1) {
					// Code 1000 carries the full list produced by onLoad and replaces the adapter
					// contents.
					case 1000:
						adapter.setUploadFiles((List<UploadFile>)msg.obj);
						adapter.notifyDataSetChanged();
						break;
					// These codes carry a single UploadFile and refresh only its row; any other
					// payload is ignored.
					case 100:
					case 101:
					case 103:
					case 104:
						if(msg.obj instanceof UploadFile){
							adapter.updateItem((UploadFile)msg.obj);
						}
						break;
					// Codes 1023 and 102 reload the whole list from the database.
					case 1023:
					case 102:
						onLoad();
						break;
					default:
						break;
					}
				}
			}
		};
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		HOLOTHEME = R.style.b2_0_style_y;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		// The handler must exist before onResume creates the receiver with it and before onLoad
		// posts to it.
		initHandler();
		initButtomBar();
		initActionBar();//初始化ActionBar
		dmvListView = (ListView) findViewById(R.id.local_upload_list_view);
		adapter = new com.jd.solroza.upload.UploadAdapter(this, new ArrayList<UploadFile>());
		adapter.setListViewWrapper(new AbsListViewWrapper(dmvListView));
		dmvListView.setAdapter(adapter);
		setEmptyView(this, dmvListView);
		// initContainer has to run before initNewUploadList, which uses uploadController.
		initContainer();
		initNewUploadList();
	}
	
	/**
	 * Runs the upload-table query on a new thread so the UI thread is not blocked, then hands the
	 * list back through the handler as code 1000.
	 */
	private void onLoad(){
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();
				msg.arg1 = 1000;
				msg.obj = uploadController.getUploadDataHelper().queryUploadFile();
				handler.sendMessage(msg);
			}
		}).start();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is created here with the handler and discarded in onPause, so each resume
		// registers a fresh one.
		if(uploadReceiver == null){
			uploadReceiver = new UploadReceiver(handler);
		}
		registerReceiver(uploadReceiver, filter);
		// Reloads on every resume so changes made while the receiver was unregistered still show.
		onLoad();
		// Restarts loader 1 so onLoadFinished sets the toggle button; onPause destroys it, so it
		// is recreated on each resume.
		getLoaderManager().initLoader(1, null, this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(uploadReceiver != null){
			unregisterReceiver(uploadReceiver);
			uploadReceiver = null;
		}
		getLoaderManager().destroyLoader(1);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
		case 0:
			return uploadController.getUploadDataHelper().getCursorLoader();
		case 1:
			return uploadController.getUploadDataHelper().getUnstopNumberCursorLoader();
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case 1:
			// No rows means nothing is running, so the button offers Start all; a cursor with,
			// say, 3 rows sets Pause all and hasUnStop true.
			if(data == null || data.getCount() == 0){
				upload_stop_start_all.setText(R.string.start_all);
				hasUnStop = false;
			}else{
				upload_stop_start_all.setText(R.string.pause_all);
				hasUnStop = true;
			}
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
	/**
	 * Queues uploads from the launching intent and does nothing when it has no extras. Shared
	 * content supplies one or several URI strings that are turned into Files. Otherwise a "files"
	 * list, or a single "file" path, is uploaded to the folder in BUNDLE_KEY_FOLDER.
	 */
	private void initNewUploadList(){
		Bundle bundle = getIntent().getExtras();
		if(bundle == null){
			return;
		}
		if(getIntent().getBooleanExtra("BUNDLE_KEY_SHOW_SHARE_UPLOAD", false)){
			//如果是来自于第三方分享上传
			List<String> filesList;
			if(getIntent().getBooleanExtra("isMultiple", false)){ 
				filesList = getIntent().getStringArrayListExtra("str_share_path");
			}else{
				filesList = new ArrayList<String>();
				String content = getIntent().getStringExtra("str_share_path");
				filesList.add(content);
			}
			List<File> uploadFiles = new ArrayList<File>(); 
			// A string that fails URI parsing is logged and skipped, so the remaining files still
			// upload.
			for(String string : filesList){
				try{
					uploadFiles.add(new File(new URI(string)));
				}catch(URISyntaxException e){
					e.printStackTrace();
				}
			}
			uploadController.uploadShareFiles(uploadFiles);
		}else{
			List<String> filesList = bundle.getStringArrayList("files");
			// With no list, a single path under "file" is uploaded, with "uploadName" as its
			// optional display name.
			if(filesList == null){
				String filePath = bundle.getString("file");
				String uploadName = bundle.getString("uploadName");
				FolderInfo remoteFolder = (FolderInfo)bundle.getSerializable("BUNDLE_KEY_FOLDER");
				uploadController.uploadFile(remoteFolder,new File(filePath), uploadName);
			}else{
				FolderInfo remoteFolder = (FolderInfo)bundle.getSerializable("BUNDLE_KEY_FOLDER");
				List<File> uploadFiles = new ArrayList<File>();
				// An empty list starts no upload.
				if(filesList.size() != 0){
					for(String info : filesList){
						uploadFiles.add(new File(info));
					}
					uploadController.uploadFiles(remoteFolder, uploadFiles);
				}
			}
		}
	}

	
	//底部button条按钮内容初始化
	private void initButtomBar(){
		Button manage_cancel_all = (Button)findViewById(R.id.manage_cancel_all);
		upload_stop_start_all = (Button)findViewById(R.id.upload_stop_start_all);
		// Both buttons use the activity as their click listener; their ids are handled in
		// switchClick.
		manage_cancel_all.setOnClickListener(this);
		upload_stop_start_all.setOnClickListener(this);
	}
	@Override
	protected void initActionBar() {
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.show();
		
		View titleView = View.inflate(this, R.layout.b2_0_acitonbar_title, null);
		
		TextView title = (TextView) titleView.findViewById(R.id.actionbar_title_text);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.b2_0_upload_list);
		ImageButton leftBtn = (ImageButton) titleView.findViewById(R.id.actionbar_back_Btn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UploadActivity.this.finish();
			}
		});
		
		ab.setCustomView(titleView);
	}
	private void initContainer(){
		uploadController = ServiceContainer.getInstance().getUploadFileController_2();
	}
	@Override
	protected void switchClick(View v) {
		switch (v.getId()) {
		case R.id.manage_cancel_all://取消全部
			// The button stays disabled until the background delete finishes, so repeated taps
			// cannot start a second cancel. It is re-enabled through handler.post on the main
			// thread.
			v.setEnabled(false);
			T.show(this, R.string.cancel_ing);
			new Thread(new Runnable() {
				public void run() {
					uploadController.deleteAllUploadFile();
					handler.post(new Runnable() {
						public void run() {
							v.setEnabled(true);
						}
					});
				}
			}).start();
			break;
		case R.id.upload_stop_start_all://停止或开始全部
			LogSolroZa.e("uploadController", "enable:false");
			// Both the toast and the worker read hasUnStop as loader 1 last set it. The button is
			// disabled until the chosen bulk call returns.
			v.setEnabled(false);
			T.show(this, hasUnStop?R.string.stop_ing:R.string.start_all);
			new Thread(new Runnable() {
				public void run() {
					if(hasUnStop){
						LogSolroZa.e("uploadController", "关");
						uploadController.stopAllUploadFile();
					}else{
						LogSolroZa.e("uploadController", "开");
						uploadController.startAllUploadFile();
					}
					handler.post(new Runnable() {
						public void run() {
							v.setEnabled(true);
							LogSolroZa.e("uploadController", "enable:true");
						}
					});
				}
			}).start();
			break;
		default:
			break;
		}
	}

}
