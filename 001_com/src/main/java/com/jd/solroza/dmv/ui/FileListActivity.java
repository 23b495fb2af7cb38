/*
 * Shows one folder level of the user's cloud spaces or the local download area as a list, and lets
 * the user browse, sort, search, upload, share, lock, rename, move, copy, delete and download
 * items. The inherited `path` stack holds the folders being browsed, and `sort` the current order;
 * `adapter` holds the rows. Results from controllers and the download receiver come back as
 * handler messages, which `otherMsg` and `fresh(List, List)` apply to the adapter and dialogs. A
 * manage (multi-select) mode, switched by `showManage`, replaces the toolbar and bottom bar with
 * batch buttons. While it is on, `isManageList` makes the back key cancel the selection and makes
 * incoming list data be ignored.
 */
package com.jd.solroza.dmv.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import business.solroza.R;
import business.solroza.dmv.dao.Sort;

import com.jd.MultiDownload.download.DownloadReceiver;
import com.jd.download.DownloadFile;
import com.jd.hardware.FileMonitorServices;
import com.jd.solroza.B2_0_ListActivity;
import com.jd.solroza.dmv.beans.FileFather;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.dmv.beans.ParentInfo;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.sync.background.BackgroundSyncServices;
import com.jd.solroza.upload.ImgFileListActivity;
import com.jd.solroza.upload.LocalFilesActivity;
import com.jd.solroza.upload.limit.UploadLimitServices;
import com.jd.util.NotificationUtil;
import com.jd.util.T;
import com.nhaarman.listviewanimations.util.AbsListViewWrapper;
import com.solroza.business.page.listview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.app.ProgressDialog;

/**
 * Handles both the bottom local/cloud radio group and the radio group in the title popup through
 * the single `onCheckedChanged` method.
 */
@SuppressLint("CutPasteId")
@SuppressWarnings("deprecation")
public class FileListActivity extends B2_0_ListActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Top toolbar; it is hidden in manage mode, and its height is part of the red-dot animation's
	 * start position.
	 */
	private LinearLayout tool_bar;
	private UploadButton uploadBtn;

	/**
	 * Radio group that switches between the local and cloud views; its checked-change events
	 * arrive in `onCheckedChanged`.
	 */
	private RadioGroup bottom_bar;

	/**
	 * Batch action bar, shown only while `isManageList` is true; for a local path only the delete
	 * button stays visible.
	 */
	private LinearLayout manage_bottom_bar;
	private PermissionButton manage_download;
	private PermissionButton manage_copy;
	private PermissionButton manage_move;
	private PermissionButton manage_delete;

	/**
	 * Reassigned each time the sort popup or the title popup opens, so `dismiss()` and
	 * `isShowing()` calls act on whichever popup was opened last.
	 */
	private PopupWindow popupWindow;

	/**
	 * Document id compared with the "info" string of message 1012; the preview button is restored
	 * only when the two match.
	 */
	private String add_doc_ID = null;
	/**
	 * Id of the synthetic root folder pushed onto `path` when the local tab is chosen;
	 * `openLocalFilesActivity` tests for it to avoid using that fake folder as an upload target.
	 */
	private static final String				LOCAL_ID				= "LOCAL_ID";
	/**
	 * End point of the red-dot animation played when a single item's download starts.
	 */
	private DrawableCenterRadioButton		local_rb;
	private RedCircleAnimationView			redCircleView;
	private ViewGroup						myView;

	protected FileListAdapter adapter;

	/**
	 * Set from message 1016 just before `showDialog(128)`, and read in `onCreateDialog` when the
	 * progress dialog is built.
	 */
	private String download_name;
	/**
	 * Download progress dialog built for id 128; message 1018 updates it, and message 1016 is
	 * ignored while it is showing.
	 */
	private MyProgressDialog pds;

	/**
	 * True while multi-select is active; the back key then cancels the selection, and `fresh(List,
	 * List)` drops incoming lists.
	 */
	private boolean isManageList = false;

	/**
	 * Created with the activity's handler in `onResume`, then unregistered and set to null in
	 * `onPause`, so each resume registers a new receiver.
	 */
	DownloadReceiver downloadReceiver;
	IntentFilter filter = new IntentFilter(
			"com.jd.solroza.download.state.change");

	/**
	 * Runs the superclass handling first, then dispatches on `msg.arg1`; codes not listed here
	 * fall through to the empty default.
	 */
	@Override
	protected void otherMsg(Message msg) {
		// Download-state and progress updates are passed to the adapter only when the current
		// folder is local and the adapter is showing download state.
		boolean isLocal = path.isLocal() && adapter.isShowDownLoadState();
		super.otherMsg(msg);
		switch (msg.arg1) {
		// The list has loaded: refresh the rows and remove the spinner dialog 20000 that
		// `onCreateDialog` builds.
		case 1010:
			fresh();
			removeDialog(20000);
			break;
		// Both 1015 and 1012 remove dialog 1 and show the close-only alert 30000.
		case 1015:
			removeDialog(1);
			showDialog(30000);
			break;
		// Removes dialog 1 and the download progress dialog, then shows dialog 10001 with the
		// message data; `onCreateDialog` leaves 10001 to the superclass.
		case 1008:
			removeDialog(1);
			removeDialog(128);
			showDialog(10001, msg.getData());
			break;
		case 1012:
			removeDialog(1);
			showDialog(30000);
			String infoDocId=msg.getData().getString("info");
			// Undoes what code 9999 did to the preview button. This happens only while a popup is
			// showing and only for the document whose id matches `add_doc_ID`.
			if (add_doc_ID != null && myView != null && popupWindow != null
					&& popupWindow.isShowing() && add_doc_ID.equals(infoDocId)) {
					View iv_preView = myView
							.findViewById(R.id.iv_quickactionbar_preview);
					View progressbar_preView = myView
							.findViewById(R.id.progressbar_quickactionbar_preview);
					TextView tv_preView = (TextView) myView
							.findViewById(R.id.tv_preview);
					View previewButton = myView
							.findViewById(R.id.dmv_context_menu_preview);
					iv_preView.setVisibility(View.VISIBLE);
					progressbar_preView.setVisibility(View.GONE);
					tv_preView.setTextColor(Color.WHITE);
					tv_preView.setText(this.getString(R.string.preview));
					previewButton.setClickable(true);
			}
			break;
		case 1014:
			if (msg.getData().getBoolean("isSuccess")) {
				T.show(this, R.string.previewing);
			}
			break;
		case 1019:
			Bundle bundle = msg.getData();
			Intent intent = new Intent(this, ShareActivity.class);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			break;
		// Codes 100 and 102–104 update one row's download state, and 101 updates its progress;
		// both need `obj` to be a `DownloadFile`.
		case 100:
		case 104:
		case 103:
		case 102:
			if(isLocal&&msg.obj instanceof DownloadFile){
				adapter.updateState((DownloadFile)msg.obj);
			}
			break;
		case 101:
			if(isLocal&&msg.obj instanceof DownloadFile){
				adapter.updateProgress((DownloadFile)msg.obj);
			}
			break;
		// Puts the preview button into a busy state: the icon is hidden, the progress bar shown,
		// the text dimmed and clicks disabled. Code 1012 reverses this.
		case 9999:
			if (myView != null && popupWindow != null && popupWindow.isShowing()) {
				View iv_preView = myView.findViewById(R.id.iv_quickactionbar_preview);
				View progressbar_preView = myView.findViewById(R.id.progressbar_quickactionbar_preview);
				TextView tv_preView = (TextView) myView.findViewById(R.id.tv_preview);
				View previewButton = myView.findViewById(R.id.dmv_context_menu_preview);
				iv_preView.setVisibility(View.GONE);
				progressbar_preView.setVisibility(View.VISIBLE);
				tv_preView.setTextColor(0xffbbccdf);
				previewButton.setClickable(false);
			}
			break;
		case 1017:
			removeDialog(128);
			break;
		// When the progress dialog is already showing, a second start is ignored, so the dialog
		// keeps the first document's name.
		case 1016:
			if(pds!=null&&pds.isShowing()){
				break;
			}else{
				download_name=msg.getData().getString("name");
				showDialog(128);
			}
			break;
		case 1018:
			if(pds!=null&&pds.isShowing()){
				pds.setProgress(msg.arg2);
			}
			break;
		// Posts code 1000 to the handler so that the local list is reloaded.
		case 1021:
			if(isLocal&&adapter.isShowDownLoadState()){
				Message m= new Message();
				m.arg1=1000;
				handler.sendMessage(m);
			}
			break;
		// Dialog 10002 is removed before it is shown, so that it is built again with this
		// message's `FileInfo` rather than a cached instance being reused.
		case 1024:
			Bundle b1= new Bundle();
			b1.putSerializable("FILEINFO",(FileInfo)msg.obj);
			removeDialog(10002);
			showDialog(10002,b1);
			break;
		default:
			break;
		}
	}

	/**
	 * After the superclass update, the title is recomputed for the current path and the list is
	 * redrawn.
	 */
	@Override
	protected void msgUpdateUI(Message msg) {
		super.msgUpdateUI(msg);
		resetTitle();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Registers the receiver, then refreshes the list unless select mode is on or no folder is on
	 * `path` yet. Finally it asks the download monitor controller to check for changes and report
	 * through the handler.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (downloadReceiver == null) {
			downloadReceiver = new DownloadReceiver(handler);
		}
		registerReceiver(downloadReceiver, filter);
		if(!getSelectMode() && path.size() != 0)
			fresh();
		ServiceContainer.getInstance().getDownloadFileMonitorController(getApplicationContext()).checkChanges(handler);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
	}

	/**
	 * Counter for the double-back exit: it is 1 for five seconds after the first back press at the
	 * root, then a posted runnable lowers it again.
	 */
	int backCount = 0;

	/**
	 * Back in manage mode cancels the selection. Deeper than the root it pops `path` and
	 * refreshes. At the root (path size 1) a first press only calls `T.show` and arms `backCount`;
	 * a second press within five seconds goes to the superclass. For example, presses at 0 s and 3
	 * s leave the activity, while presses at 0 s and 6 s each count as a first press.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isManageList) {
				doSelectCancel();
			} else {
				if (path.size() == 1) {
					if (backCount == 0){
						T.show(this, R.string.back_again);
						backCount++;
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								backCount--;
							}
						}, 5000);
					}else {
						// Before the key reaches the superclass, the settings-confirm flag is
						// cleared if it was set.
						if(ServiceContainer.getInstance().getAppStateService().showSettingsConfirm(this)){
							ServiceContainer.getInstance().getAppStateService().setShowSettingsConfirm(this, false);
						}
						r=super.onKeyDown(keyCode, event);
					}
				} else {
					path.remove();
					fresh();
				}
			}
		} else {
			r=super.onKeyDown(keyCode, event);
		}
		return r;
	}

	/**
	 * Callbacks for the buttons inside each row. Each one checks a permission code against the
	 * current folder `path.get()` and calls `T.show` with the no-permission text when the check
	 * fails.
	 */
	private FileListAdapter.ItemChildClick mItemChildClick = new FileListAdapter.ItemChildClick() {
		boolean isFolder;
		@Override
		public void onItemShare(final FileFather ff) {
			if (!checkPermission(30011, path.get()))
				T.show(FileListActivity.this, R.string.b2_0_un_permission);
			else {
				if(ff instanceof FileInfo)
					dmvController.getCipherStoragekey(FileListActivity.this, handler, ff.getId(), ff.getParent().getId(), null, null, false, 3);
				else
					dmvController.requestShareUrl(ff.getId(), ff.getParent().getId(),null, true, false, handler,null, "1");
			}
		}

		@Override
		public void onItemMore(final FileFather ff) {
			isFolder = ff instanceof FolderInfo;
			final FloatFileMoreDialog dialog =new FloatFileMoreDialog(FileListActivity.this,ff,path.get().getPermissionInfo());
			dialog.setOnLockListener(new FloatFileMoreListener.OnLockListener() {
				
				@Override
				public void onClick() {
					// Because `&&` binds tighter than `||`, the my-share view always refuses.
					// Elsewhere the action is refused only when the permission is missing and the
					// file is unlocked, so unlocking needs no permission. If the action is
					// allowed, the lock state is toggled.
					if(!checkPermission(30014, path.get())&&!((FileInfo)ff).isLock()||path.isMyShare())
						T.show(FileListActivity.this, R.string.b2_0_un_permission);
					else {
						if(((FileInfo)ff).isLock())
							dmvController.unLockFile(path.get().getId(), ff.getId(),handler);
						else
							dmvController.lockFile(path.get().getId(), ff.getId(),handler);
						dialog.dismiss();
					}
				}
			});
			dialog.setOnCatHistoryVersionListener(new FloatFileMoreListener.OnCatHistoryVersionListener() {
				
				@Override
				public void onClick() {
					// The result comes back to `onActivityResult` as request 1010, which reloads
					// the current folder when the result code is -1.
					Intent intent = new Intent(FileListActivity.this,FileVersionListActivity.class);
					intent.putExtra("fileInfo", ff);
					startActivityForResult(intent, 1010);
					dialog.dismiss();
				}
			});
			dialog.setOnRenameListener(new FloatFileMoreListener.OnRenameListener() {
				@Override
				public void onClick() {
					rename(ff.getName(), ff);
					dialog.dismiss();
				}
			});
			dialog.setOnMoveListener(new FloatFileMoreListener.OnMoveListener() {
				
				@Override
				public void onClick() {
					// Move and copy wrap the single item in a list for `goPathList`; operation 0
					// means move and 1 means copy, the same values the batch buttons use.
					ArrayList<FileFather> ffs =new ArrayList<FileFather>();
					ffs.add(ff);
					goPathList(false, 0,ffs);
					dialog.dismiss();
				}
			});
			dialog.setOnCopyListener(new FloatFileMoreListener.OnCopyListener() {
				
				@Override
				public void onClick() {
					ArrayList<FileFather> ffs =new ArrayList<FileFather>();
					ffs.add(ff);
					goPathList(false, 1,ffs);
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		@Override
		public void onItemDownload(FileFather ff,float x,float y) {
			if (!checkPermission(30002, path.get()))
				T.show(FileListActivity.this, R.string.b2_0_un_permission);
			else {
				showCircleAnimation(x, y);
				if (ff instanceof FileInfo)
					downloadController.downloadFile((FileInfo) ff);
			}
		}

		@Override
		public void onItemDelete(FileFather ff) {
			if (!checkPermission(30005, path.get()))
				T.show(FileListActivity.this, R.string.b2_0_un_permission);
			else {
				if (ff instanceof FileInfo) {
					recycle(ff, false);
				}else{
					recycle(ff, true);
				}
			}
		}

	};

	/**
	 * `HOLOTHEME` is assigned before `super.onCreate` runs, and `initHandler` runs before the
	 * adapter, which receives `handler`, is created.
	 */
	@SuppressLint({ "ShowToast", "HandlerLeak" })
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		HOLOTHEME =R.style.b2_0_style_Translucent;
		super.onCreate(savedInstanceState);
		initActionBar();
		initHandler();
		ViewGroup v = (ViewGroup) ViewGroup.inflate(this, R.layout.dmv_list,
				null);
		setContentView(v);
		resetTitle();
		findViewById(R.id.gl_button).setOnClickListener(this);
		findViewById(R.id.px_button).setOnClickListener(this);
		findViewById(R.id.search_button).setOnClickListener(this);
		tool_bar = (LinearLayout) findViewById(R.id.linearLayout1);
		uploadBtn = (UploadButton) findViewById(R.id.upload_btn);
		uploadBtn.setOnClickListener(this);

		bottom_bar = (RadioGroup)findViewById(R.id.bottom_bar);
		bottom_bar.setOnCheckedChangeListener(this);

		manage_bottom_bar = (LinearLayout) findViewById(R.id.manage_bottom_bar);
		manage_download = (PermissionButton) findViewById(R.id.manage_download);
		manage_download.setOnClickListener(this);
		manage_move = (PermissionButton) findViewById(R.id.manage_move);
		manage_move.setOnClickListener(this);
		manage_copy = (PermissionButton) findViewById(R.id.manage_copy);
		manage_copy.setOnClickListener(this);
		manage_delete = (PermissionButton) findViewById(R.id.manage_delete);
		manage_delete.setOnClickListener(this);

		// The list allows only pull-to-refresh; load-more and auto-load are off.
		dmvGridView = (XListView) findViewById(R.id.list_view);
		dmvGridView.setPullRefreshEnable(true);
		dmvGridView.setPullLoadEnable(false);
		dmvGridView.setAutoLoadEnable(false);
		dmvGridView.setXListViewListener(this);
		dmvGridView.setRefreshTime("");
		setEmptyView(this, dmvGridView);
		// The adapter starts with empty lists and is filled later through `fresh(List, List)`.
		// `setSelector` lets `getSelector()` drive select mode over these rows.
		adapter = new FileListAdapter(this, new ArrayList<FileInfo>(),
				new ArrayList<FolderInfo>(), mItemChildClick, handler);
		adapter.setLimit(1);
		adapter.setListViewWrapper(new AbsListViewWrapper(dmvGridView));
		dmvGridView.setAdapter(adapter);
		setSelector(adapter);

		dmvGridView.setOnItemClickListener(mOnItemClickListener);
		// Long-pressing a folder opens a preview dialog in which the file count is passed both as
		// the size text and as the contained count. Long presses on files do nothing, but the
		// event is still consumed because the method returns true.
		dmvGridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						Object b = dmvGridView.getItemAtPosition(position);
						if (b instanceof FolderInfo) {
							FolderInfo folderInfo = (FolderInfo) b;
							String folderName=folderInfo.getName();
							String folderSize=""+folderInfo.getFileCount();
							String folderTime=folderInfo.getModifiedTime();
							String folderCreator=folderInfo.getCreator();
							Integer folderContains=folderInfo.getFileCount();
							FloatPreviewDialog dialog = new FloatPreviewDialog(
									FileListActivity.this, folderInfo);
							dialog.setText(folderName, folderSize,folderContains,folderTime,folderCreator);
							dialog.show();
						}
						return true;
					}
				});
		openFolder((FolderInfo) getIntent().getSerializableExtra(
				"BUNDLE_KEY_FOLDER"));
		// Each background service is started only if `serviceIsStart` reports that it is not
		// already running.
		if(!serviceIsStart(FileMonitorServices.class.getName())){
			Intent ft = new Intent(this, FileMonitorServices.class);
			startService(ft);
		}
		if(!serviceIsStart(UploadLimitServices.class.getName())){
			Intent ft = new Intent(this, UploadLimitServices.class);
			startService(ft);
		}
		
		local_rb = (DrawableCenterRadioButton) findViewById(R.id.local_radiobutton);
		// The red-dot view is added last as a full-size child of the root layout, so it is drawn
		// above the list.
		redCircleView = new RedCircleAnimationView(this);
		android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		v.addView(redCircleView, params);
		
	}

	/**
	 * Computes the animation's start and end in window coordinates by adding the status-bar height
	 * and bar heights. For example, with a touch at (120, 300), a 48 px status bar, a 96 px
	 * toolbar and no action bar, the start is (120, 444). A local button at x 0 with width 180
	 * gives an end x of 90.
	 */
	private void showCircleAnimation(float start_X, float start_Y) {
		Rect frame = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		int barHeight = getActionBar() == null ? 0
				: getActionBar().getHeight();
		// 小红点从点击位置移动到【本地】按钮
		redCircleView.parabolaAnimation(
				start_X,// start_x
				start_Y + statusBarHeight + tool_bar.getHeight() + barHeight,// start_y
				local_rb.getX() + local_rb.getWidth() / 2,// end_x
				local_rb.getY() + statusBarHeight + dmvGridView.getHeight());// end_y
	}

	

	/**
	 * A result code of 1 from any request logs the user out, and it is checked before any request
	 * code. The logout resets app state, cancels notifications 9999 and 10000, stops the three
	 * services, clears the upload and download controllers, starts the login action as a new task
	 * with clear-top, and finishes this activity.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==1){
			ServiceContainer.getInstance().getAppStateService().reset(this);
			NotificationUtil.cancelNotification(this, 9999);
			NotificationUtil.cancelNotification(this, 10000);
			Intent ft = new Intent(this, FileMonitorServices.class);
			stopService(ft);
			ft=new Intent(this, UploadLimitServices.class);
			stopService(ft);
			ft=new Intent(this, BackgroundSyncServices.class);
			stopService(ft);
			ServiceContainer.getInstance().getUploadFileController_2().clear();
			ServiceContainer.getInstance().getDownloadController().clear();
			Intent i=new Intent("solroza_business.action.login");
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			this.finish();
		}else if(requestCode==1010){
			if(resultCode==-1)
				LoadData(path.get(),false,true);
		}else if(requestCode==888){
			if(resultCode==888){
				FolderInfo folderInfo=(FolderInfo)data.getSerializableExtra("folder");
				openFolder(folderInfo);
			}
			if(resultCode==889){
				FolderInfo folderInfo=(FolderInfo)data.getSerializableExtra("downloadFolder");
				openFolder(folderInfo);
			}
		}else if(requestCode==1220){
			if(!serviceIsStart(FileMonitorServices.class.getName())){
				Intent ft = new Intent(this, FileMonitorServices.class);
				startService(ft);
			}
		} else if (requestCode==1660) {
			this.finish();
		}

	}

	/**
	 * Managed dialogs are built once per id and then reused until `removeDialog` is called, which
	 * is why `otherMsg` removes 128 and 10002 before they must be rebuilt.
	 */
	@Override
	protected Dialog onCreateDialog(int which) {
		Dialog dialog;
		switch (which) {
		case 128:
			pds = new MyProgressDialog(FileListActivity.this);
			pds.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pds.setCanceledOnTouchOutside(false);
			pds.setCancelable(true);
			// Cancelling the download progress dialog cancels the controller's current request.
			pds.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dmvController.cancel();
				}
			});
			// The document name is captured only when the dialog is built; a later
			// `showDialog(128)` without a prior `removeDialog(128)` keeps the old name.
			pds.setDocName(download_name);
			dialog = pds;
			break;
		case 30000:
			MyAlertDialog builder = new MyAlertDialog(FileListActivity.this);
			builder.setTitle("");
			builder.setMessage(getString(R.string.unpreview));
			builder.setCancelButton(getString(R.string.Close),null);
			dialog =builder;
			break;
		case 20000:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(this.getString(R.string.retrieving));
			pd.setCanceledOnTouchOutside(true);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the loading spinner pops the folder that was pushed for it, so
					// `path` again points at the folder still on screen.
					path.remove();
					dmvController.cancel();
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(which);
			break;
		}

		return dialog;
	}

	/**
	 * Passes the current folder id under the key "00" in the search app data.
	 */
	@Override
	public boolean onSearchRequested() {
		Bundle bundle = new Bundle();
		bundle.putString("00", path.get().getId());
		startSearch(null, false, bundle, false);
		return true;
	}

	/**
	 * Action 1 is `MotionEvent.ACTION_UP`, so the list receives a touch release at (100, 100)
	 * before the configuration change is handled.
	 */
	@SuppressLint("Recycle") @Override
	public void onConfigurationChanged(Configuration newConfig) {
		dmvGridView.onTouchEvent(MotionEvent.obtain(0L, 0L, 1, 100.0F, 100.0F, 0));
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Data is ignored in manage mode. Otherwise a list is accepted when it is null or empty, when
	 * the path is local, or when its first element's parent id equals the current folder id. Only
	 * the first element is checked; for example, files whose parent is "A" arriving while the path
	 * shows "B" are dropped.
	 */
	@Override
	protected void fresh(List<FolderInfo> folderList, List<FileInfo> fileList) {
		if (!isManageList) {
			if((fileList==null || fileList.size()==0 || path.isLocal() || fileList.get(0).getParent().getId().equals(path.get().getId()))
					&&(folderList==null || folderList.size()==0 || path.isLocal() || folderList.get(0).getParent().getId().equals(path.get().getId())))
			{
				// Existing rows are cleared first, and a null list becomes an empty one, so the
				// adapter never keeps stale entries.
				adapter.getItems().clear();

				if (folderList !=null){
					adapter.setFolderInfoData(folderList);
				}else {
					adapter.setFolderInfoData(new ArrayList<FolderInfo>());
				}


				if (fileList != null){
					adapter.setFileInfoData(fileList);
				}else {
					adapter.setFileInfoData(new ArrayList<FileInfo>());
				}
				// Download state is shown only in the local view; it gates the 100–104 updates in
				// `otherMsg`.
				adapter.setShowDownLoadState(path.isLocal());
				//通知handler更新界面
				Message msg = handler.obtainMessage();
				msg.arg1= 11920;
				msg.sendToTarget();
			}
		}
	}

	/**
	 * Entering manage mode turns off pull, load-more and long clicks, swaps the toolbar and bottom
	 * bars for the batch bar, and then starts selection. Leaving it restores the bars and turns
	 * pull-to-refresh back on only for cloud paths, because the local view keeps it off.
	 */
	private void showManage(boolean isShow) {
		isManageList = isShow;
		if (isShow) {
			dmvGridView.setPullRefreshEnable(false);
			dmvGridView.setPullLoadEnable(false);
			dmvGridView.setLongClickable(false);
			disAppearTitle(tool_bar);
			disAppearButtom(bottom_bar);
			disAppearButtom(uploadBtn);
			appearButtom(manage_bottom_bar);
			if (path.isLocal()) {
				manage_copy.setVisibility(View.GONE);
				manage_download.setVisibility(View.GONE);
				manage_move.setVisibility(View.GONE);
			} else {
				manage_copy.setVisibility(View.VISIBLE);
				manage_download.setVisibility(View.VISIBLE);
				manage_move.setVisibility(View.VISIBLE);
			}
			getSelector().startSelectMode();
		} else {
			disAppearButtom(manage_bottom_bar);
			dmvGridView.setLongClickable(true);
			appearTitle(tool_bar);
			appearButtom(bottom_bar);
			appearButtom(uploadBtn);
			if (!path.isLocal()) {
				dmvGridView.setPullRefreshEnable(true);
				dmvGridView.setPullLoadEnable(false);
			}
			getSelector().stopSelectMode();
		}
	}

	/**
	 * When the current folder is the synthetic local root, the folder from the launch intent is
	 * sent instead. `checkType` travels as `BUNDLE_KEY_UPLOAD_TYPE`; the document upload passes
	 * 26.
	 */
	private void openLocalFilesActivity(int checkType) {
		Intent intent = new Intent(this, LocalFilesActivity.class);
		FolderInfo selectFolderInfo = path.get();
		if (selectFolderInfo.getId().equals(LOCAL_ID))
			selectFolderInfo = (FolderInfo) getIntent().getSerializableExtra(
					"BUNDLE_KEY_FOLDER");
		intent.putExtra("BUNDLE_KEY_FOLDER", selectFolderInfo);
		intent.putExtra("BUNDLE_KEY_UPLOAD_TYPE", checkType);
		this.startActivity(intent);
	}

	
	/**
	 * Does nothing for an empty list. Otherwise it can leave manage mode first and then opens the
	 * destination picker with the items and the operation code.
	 */
	private void goPathList(boolean isCloseManage,int operateWhat,ArrayList<FileFather> list) {
		if (list.size() > 0) {
			if (isCloseManage)
				doSelectCancel();
			Intent i = new Intent(this, PathListActivity.class);
			i.putExtra("OPERATE_MORE_INFOS", list);
			i.putExtra("OPERATE_WHAT", operateWhat);
			startActivity(i);
		}
	}

	/**
	 * Pre-checks the current order: TITLE selects sort3, MODIFY_TIME or DOWNLOAD_TIME selects
	 * sort2, and SIZE selects sort1. The popup is one third of the screen width, so a 1080 px
	 * screen gives 360 px. The same ids are handled in `switchClick`.
	 */
	private void showSelectSortDialog(View v) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		RadioGroup rg = (RadioGroup) inflater.inflate(
				R.layout.sort_check_radiogroup, null, true);
		if (sort != null) {
			if (sort.getType() == Sort.SortType.TITLE) {
				rg.check(R.id.sort3);
			} else if (sort.getType() == Sort.SortType.MODIFY_TIME
					|| sort.getType() == Sort.SortType.DOWNLOAD_TIME) {
				rg.check(R.id.sort2);
			} else if (sort.getType() == Sort.SortType.SIZE) {
				rg.check(R.id.sort1);
			}
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		popupWindow = new PopupWindow(rg, dm.widthPixels/3, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set together with outside-touchable so that touches outside the
		// popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		rg.findViewById(R.id.sort1).setOnClickListener(this);
		rg.findViewById(R.id.sort2).setOnClickListener(this);
		rg.findViewById(R.id.sort3).setOnClickListener(this);
		popupWindow.showAsDropDown(v,2,-5);
	}

	/**
	 * Pre-checks the radio button for the current space. Choices go to `onCheckedChanged`, and the
	 * popup is shifted left by a twelfth of the screen width (90 px on a 1080 px screen).
	 */
	@Override
	protected void titleClick(View v) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		RadioGroup rg = (RadioGroup) inflater.inflate(
				R.layout.folder_check_radiogroup, null);
		if (path.isShared()) {
			rg.check(R.id.our_cloud);
		} else if (path.isCurrent()) {
			rg.check(R.id.my_cloud);
		} else if (path.isReceivedShare()) {
			rg.check(R.id.received_share);
		} else if (path.isMyShare()) {
			rg.check(R.id.my_share);
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		popupWindow = new PopupWindow(rg, dm.widthPixels/3, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		rg.setOnCheckedChangeListener(this);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(v, - dm.widthPixels/12, -5);
	}

	/**
	 * The shared check comes before the current check, so a shared path always gets the our-cloud
	 * title. In shared, my-share and received-share views the new-folder button is hidden at the
	 * top level (path size ≤ 1). The local view hides that button and disables the title and
	 * strips its drawables, so the space popup cannot open.
	 */
	protected void resetTitle() {
		if (path.size() == 0)
			setTitle(R.string.b2_0_my_cloud);
		else if (path.isShared()) {
			reBackTitle();
			setTitle(R.string.b2_0_our_cloud);
			getSupportActionBar().getCustomView().findViewById(R.id.title_tv)
					.setEnabled(true);
			getSupportActionBar().getCustomView()
					.findViewById(R.id.new_folder_btn)
					.setVisibility(path.size() <= 1 ? View.INVISIBLE : View.VISIBLE);
		} else if (path.isMyShare()) {
			reBackTitle();
			setTitle(R.string.b2_0_my_share);
			getSupportActionBar().getCustomView().findViewById(R.id.title_tv)
					.setEnabled(true);
			getSupportActionBar().getCustomView()
					.findViewById(R.id.new_folder_btn)
					.setVisibility(path.size() <= 1 ? View.INVISIBLE : View.VISIBLE);
		} else if (path.isReceivedShare()) {
			reBackTitle();
			setTitle(R.string.b2_0_received_share);
			getSupportActionBar().getCustomView().findViewById(R.id.title_tv)
					.setEnabled(true);
			getSupportActionBar().getCustomView()
					.findViewById(R.id.new_folder_btn)
					.setVisibility(path.size() <= 1 ? View.INVISIBLE : View.VISIBLE);
		} else if (path.isCurrent()) {
			reBackTitle();
			setTitle(R.string.b2_0_my_cloud);
			getSupportActionBar().getCustomView()
					.findViewById(R.id.new_folder_btn)
					.setVisibility(View.VISIBLE);
			getSupportActionBar().getCustomView().findViewById(R.id.title_tv)
					.setEnabled(true);
		} else if (path.isLocal()) {
			reBackTitle();
			setTitle(R.string.b2_0_my_local);
			getSupportActionBar().getCustomView()
					.findViewById(R.id.new_folder_btn)
					.setVisibility(View.INVISIBLE);
			getSupportActionBar().getCustomView().findViewById(R.id.title_tv)
					.setEnabled(false);
			((TextView) getSupportActionBar().getCustomView().findViewById(
					R.id.title_tv)).setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * Each cloud-space choice clears `path`, changes DOWNLOAD_TIME sorting back to MODIFY_TIME,
	 * opens a root and dismisses the title popup. Our-cloud, my-share and received-share use a
	 * synthetic root built from the app's root directory id, with share values 0, 1 and 2 and
	 * parent ids "0", "1" and "2".
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Message msg = new Message();
		FolderInfo root;
		switch (checkedId) {
		case R.id.my_cloud:
			root = (FolderInfo) getIntent().getSerializableExtra("BUNDLE_KEY_FOLDER");
			path.clear();
			if(sort.getType() == Sort.SortType.DOWNLOAD_TIME)
				sort.setType(Sort.SortType.MODIFY_TIME);
			openFolder(root);
			popupWindow.dismiss();
			break;
		case R.id.our_cloud:
			FolderInfo root1 = new FolderInfo();
			root1.setId(ServiceContainer.getInstance().getAppStateService().getRootDirId(this));
			root1.setShared(true);
			root1.setStar(false);
			root1.setDelete(false);
			root1.setShare(0);
			root1.setParent(new ParentInfo("0","shared"));
			path.clear();
			if(sort.getType() == Sort.SortType.DOWNLOAD_TIME)
				sort.setType(Sort.SortType.MODIFY_TIME);
			openFolder(root1);
			popupWindow.dismiss();
			break;
		case R.id.my_share:
			FolderInfo root2 = new FolderInfo();
			root2.setId(ServiceContainer.getInstance().getAppStateService().getRootDirId(this));
			root2.setShared(false);
			root2.setStar(false);
			root2.setDelete(false);
			root2.setShare(1);
			root2.setParent(new ParentInfo("1","myShare"));
			path.clear();
			if(sort.getType() == Sort.SortType.DOWNLOAD_TIME)
				sort.setType(Sort.SortType.MODIFY_TIME);
			openFolder(root2);
			popupWindow.dismiss();
			break;
		case R.id.received_share:
			FolderInfo root3 = new FolderInfo();
			root3.setId(ServiceContainer.getInstance().getAppStateService().getRootDirId(this));
			root3.setShared(false);
			root3.setStar(false);
			root3.setDelete(false);
			root3.setShare(2);
			root3.setParent(new ParentInfo("2","receivedShare"));
			path.clear();
			if(sort.getType() == Sort.SortType.DOWNLOAD_TIME)
				sort.setType(Sort.SortType.MODIFY_TIME);
			openFolder(root3);
			popupWindow.dismiss();
			break;
		// Saves the cloud path in the cache before replacing it with the single local root, then
		// posts 1000 to reload. MODIFY_TIME sorting becomes DOWNLOAD_TIME here.
		case R.id.local_radiobutton:
			dmvGridView.setPullRefreshEnable(false);
			dmvGridView.setPullLoadEnable(false);
			FolderInfo localRoot = new FolderInfo();
			localRoot.setId(LOCAL_ID);
			path.setCachePath(path.getPath());
			path.clear();
			path.add(localRoot);
			if (sort.getType() == Sort.SortType.MODIFY_TIME)
				sort.setType(Sort.SortType.DOWNLOAD_TIME);
			msg.arg1 = 1000;
			handler.sendMessage(msg);
			break;

		// Restores the cached cloud path and clears the cache, reverses the sort swap, and reloads
		// through code 1000.
		case R.id.cloud_radiobutton:
			dmvGridView.setPullRefreshEnable(true);
			dmvGridView.setPullLoadEnable(false);
			path.setPath(path.getCachePath());
			path.getCachePath().clear();
			if (sort.getType() == Sort.SortType.DOWNLOAD_TIME)
				sort.setType(Sort.SortType.MODIFY_TIME);
			msg.arg1 = 1000;
			handler.sendMessage(msg);
			break;

		}
	}

	@Override
	protected void testAction() {
	}

	@Override
	protected void doAllSelect() {
		getSelector().selectAll();
		setSelectBtn();
	}

	/**
	 * Compares the selection size with the adapter count: for example, 5 of 5 selected shows
	 * "cancel select all". The listener acts on that snapshot, and both actions call this method
	 * again to relabel the button.
	 */
	@Override
	protected void setSelectBtn() {
		Button allSelectBtn = (Button) getSupportActionBar().getCustomView()
				.findViewById(R.id.all_select_btn);
		final boolean isSelectAll = getSelector().getSelectResult() != null
				&& getSelector().getSelectResult().size() == adapter.getCount();//已全部选中时按钮切换为取消全选
		allSelectBtn.setText(isSelectAll ? R.string.b2_0_cancel_select_all
				: android.R.string.selectAll);
		allSelectBtn.setVisibility(View.VISIBLE);
		allSelectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSelectAll)
					disSelectAll();
				else
					doAllSelect();
			}
		});
	}

	@Override
	protected void disSelectAll() {
		getSelector().disSelectAll();
		setSelectBtn();
	}

	@Override
	protected void doSelectCancel() {
		// The title is reset before manage mode is turned off.
		resetTitle();
		showManage(false);
	}

	/**
	 * Shows the choice title with a count of 0, hides the new-folder and settings buttons, and
	 * shows the select-all and cancel buttons.
	 */
	public void initChoiceTitle() {
		setTitle(String.format(getString(R.string.b2_0_choice_title), 0));
		getSupportActionBar().getCustomView().findViewById(R.id.new_folder_btn)
				.setVisibility(View.INVISIBLE);
		getSupportActionBar().getCustomView().findViewById(R.id.settings_btn)
				.setVisibility(View.INVISIBLE);
		setSelectBtn();
		Button selectCancelBtn = (Button) getSupportActionBar()
				.getCustomView().findViewById(R.id.select_cancel_btn);
		selectCancelBtn.setVisibility(View.VISIBLE);
		selectCancelBtn
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doSelectCancel();
					}
				});
		// 去掉title点击更换目录到功能
		getSupportActionBar().getCustomView().findViewById(R.id.title_tv)
				.setEnabled(false);
		((TextView) getSupportActionBar().getCustomView().findViewById(
				R.id.title_tv)).setCompoundDrawables(null, null, null, null);
	}
	/**
	 * Dispatches clicks by view id.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void switchClick(View v) {
		switch (v.getId()) {
		// Each sort choice sets the type, posts code 1000 so the list reloads in the new order,
		// and closes the sort popup.
		case R.id.sort3:
			sort.setType(Sort.SortType.TITLE);
			Message msgsort3 = new Message();
			msgsort3.arg1 = 1000;
			handler.sendMessage(msgsort3);
			popupWindow.dismiss();
			break;
		case R.id.sort2:
			// "By time" means download time in the local view and modify time in cloud views.
			if (path.isLocal())
				sort.setType(Sort.SortType.DOWNLOAD_TIME);
			else
				sort.setType(Sort.SortType.MODIFY_TIME);
			Message msgsort2 = new Message();
			msgsort2.arg1 = 1000;
			handler.sendMessage(msgsort2);
			popupWindow.dismiss();
			break;
		case R.id.sort1:
			sort.setType(Sort.SortType.SIZE);
			Message msgsort1 = new Message();
			msgsort1.arg1 = 1000;
			handler.sendMessage(msgsort1);
			popupWindow.dismiss();
			break;
		case R.id.gl_button:
			// Manage mode is refused at the shared root.
			if(path.isSharedRoot()){
				T.show(this, R.string.b2_0_un_support_admin);
			}else{
				showManage(true);
				initChoiceTitle();
			}
			break;
		case R.id.px_button:
			showSelectSortDialog(v);
			break;
		// STATE is 2001–2005 depending on the current space. PATH is 3001 at the top level and
		// 3002 below it, where CURRENT_DIR is also sent. The result returns as request 888.
		case R.id.search_button:
			Intent intent = new Intent(this, SearchActivity.class);
			if (path.isCurrent())
				intent.putExtra("STATE", 2002);
			else if (path.isShared())
				intent.putExtra("STATE", 2001);
			else if (path.isLocal())
				intent.putExtra("STATE", 2003);
			else if (path.isReceivedShare())
				intent.putExtra("STATE", 2004);
			else if (path.isMyShare())
				intent.putExtra("STATE", 2005);
			if (1 == path.size())
				intent.putExtra("PATH", 3001);
			else{
				intent.putExtra("PATH", 3002);
				intent.putExtra("CURRENT_DIR", path.get().getId());
			}
			startActivityForResult(intent, 888);
			break;
		case R.id.upload_btn:
			final FloatUploadDialog dialog = new FloatUploadDialog(this);
			// The upload options are disabled in the local view or when permission 30001 fails.
			// Pictures use type 0, videos type 1, documents go through
			// `openLocalFilesActivity(26)`, and the list option opens `UploadActivity`.
			if (path.isLocal() || !checkPermission(30001, path.get()))
				dialog.setEnable(false);
			else
				dialog.setEnable(true);
			dialog.setOnUploadPicListener(new FloatUploadListener.OnUploadPicListener() {

				@Override
				public void onClick() {
					Intent intent = new Intent(FileListActivity.this,
							ImgFileListActivity.class);
					intent.putExtra("BUNDLE_KEY_FOLDER", path.get());
					intent.putExtra("type", 0);
					startActivity(intent);
					dialog.dismiss();
				}
			});
			dialog.setOnUploadVideoListener(new FloatUploadListener.OnUploadVideoListener() {

				@Override
				public void onClick() {
					Intent intent = new Intent(FileListActivity.this,
							ImgFileListActivity.class);
					intent.putExtra("BUNDLE_KEY_FOLDER", path.get());
					intent.putExtra("type", 1);
					startActivity(intent);
					dialog.dismiss();
				}
			});
			dialog.setOnUploadDocListener(new FloatUploadListener.OnUploadDocListener() {

				@Override
				public void onClick() {
					openLocalFilesActivity(26);
					dialog.dismiss();
				}
			});
			dialog.setOnUploadCatListListener(new FloatUploadListener.OnUploadCatListListener() {

				@Override
				public void onClick() {
					Intent intent = new Intent(FileListActivity.this,
							UploadActivity.class);
					FileListActivity.this.startActivity(intent);
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		// An empty selection is rejected, and any folder in the selection rejects the whole batch.
		// Otherwise all selected files are queued and manage mode ends.
		case R.id.manage_download:
			if (!checkPermission(30002, path.get())) {
				T.show(FileListActivity.this, R.string.b2_0_un_permission);
			} else {
				// 下载
				List<FileFather> infoList = getSelector()
						.getSelectResult();
				boolean download_folder = false;
				if (infoList.size() <= 0) {
					T.show(this, R.string.b2_0_un_select_anymore);
				} else {
					for(FileFather ff:infoList){
						if(ff instanceof FolderInfo){
							download_folder=true;
							break;
						}
					}
					if(download_folder){
						T.show(this, R.string.unsupport_folder_download);
					}else{
						downloadController.downloadFiles(getSelector()
								.getSelectResult());
						doSelectCancel();
					}
				}
			}
			break;
		// Uses the same checks as download; passing true to `goPathList` closes manage mode before
		// the picker opens for operation 0.
		case R.id.manage_move:
			if (!checkPermission(30004, path.get())) {
				T.show(FileListActivity.this, R.string.b2_0_un_permission);
			} else {
				// 移动
				List<FileFather> infoList = getSelector()
						.getSelectResult();
				boolean move_folder = false;
				if (infoList.size() <= 0) {
					T.show(this, R.string.b2_0_un_select_anymore);
				} else {
					for(FileFather ff:infoList){
						if(ff instanceof FolderInfo){
							move_folder=true;
							break;
						}
					}
					if(move_folder){
						T.show(this, R.string.unsupport_folder_move);
					}else{
						goPathList(true, 0,(ArrayList<FileFather>) infoList);
					}
				}
			}
			break;
		case R.id.manage_delete:
			// Deleting in the local view skips the permission check. Folders are allowed in the
			// batch, unlike download, move and copy.
			boolean hasPermission_2 = path.isLocal();
			if (hasPermission_2
					|| checkPermission(30005,
							path.get())) {
				// 删除
				List<FileFather> infoList = getSelector()
						.getSelectResult();
				if (infoList.size() <= 0) {
					T.show(this, R.string.b2_0_un_select_anymore);
				} else {
					recycleMore(infoList);
				}
			} else {
				T.show(FileListActivity.this, R.string.b2_0_un_permission);
			}
			break;
		// Uses the same checks as move, but sends operation 1 to the picker.
		case R.id.manage_copy:
			if (!checkPermission(30007, path.get())) {
				T.show(FileListActivity.this, R.string.b2_0_un_permission);
			} else {
				// 拷贝
				List<FileFather> infoList = getSelector()
						.getSelectResult();
				boolean copy_folder = false;
				if (infoList.size() <= 0) {
					T.show(this, R.string.b2_0_un_select_anymore);
				} else {
					for(FileFather ff:infoList){
						if(ff instanceof FolderInfo){
							copy_folder=true;
							break;
						}
					}
					if(copy_folder){
						T.show(this, R.string.unsupport_folder_copy);
					}else{
						goPathList(true, 1,(ArrayList<FileFather>) infoList);
					}
				}
			}
			break;
		}
	}

}
