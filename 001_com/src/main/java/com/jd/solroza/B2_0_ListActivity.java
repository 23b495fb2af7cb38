/*
 * Provides the shared base for screens that browse a folder tree of remote and downloaded files in
 * a pull-to-refresh list. A Paths stack records the opened folders: its bottom entry decides
 * whether the tree is local, own-shared, received-shared, shared or normal, and its top entry is
 * the folder on screen. Opening a folder reads cached lists from DMVController, pushes the folder,
 * and starts a worker-thread fetch. Results and errors come back as Messages keyed by arg1 to a
 * main-looper Handler, which redraws the list and shows or removes dialogs. Subclasses render
 * through the abstract fresh(folders, files), and create and recover are checked against the
 * current folder's permissions before they reach DMVController.
 */
package com.jd.solroza;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import business.solroza.R;
import business.solroza.dmv.dao.Sort;

import com.jd.MultiDownload.download.DownloadController;
import com.jd.download.DownloadFile;
import com.jd.solroza.dmv.DMVController;
import com.jd.solroza.dmv.beans.FileFather;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.dmv.beans.PermissionInfo;
import com.jd.solroza.dmv.ui.EditDialog;
import com.jd.solroza.dmv.ui.FloatFileChangeDialog;
import com.jd.solroza.dmv.ui.FloatWithCheckBoxDialog;
import com.jd.solroza.dmv.ui.MyAlertDialog;
import com.jd.solroza.dmv.ui.PreviewActivity;
import com.jd.solroza.dmv.ui.RecycleDialog;
import com.jd.solroza.dmv.ui.UploadActivity;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.SolrozaException;
import com.jd.solroza.services.http.HttpResult;
import com.jd.util.T;
import com.solroza.business.page.listview.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.app.ProgressDialog;

/**
 * The item listener and onLoad dereference dmvGridView, so it has to be set before either runs;
 * the controllers and handler exist only after onCreate.
 */
public abstract class B2_0_ListActivity extends SelectActivity<FileFather> implements XListView.IXListViewListener {

	/**
	 * Ids passed to showDialog and removeDialog or, for UPDATE_UI, matched against Message.arg1 in
	 * the handler.
	 */
	protected static final int MSG_ADD_FILE = 9999;
	protected static final int UPDATE_UI = 11920;
	protected static final int DIALOG_SET_SHARE_DATE = 320;
	protected static final int DIALOG_DOWNLOAD = 128;
	protected static final int DIALOG_WAIT = 1;
	protected static final int DIALOG_ERROR = 10000;
	protected static final int DIALOG_OPENFILE_ERROR = 10001;
	protected static final int DIALOG_FILE_CHANGE = 10002;
	protected static final int DIALOG_RETRIEVING = 20000;// 获取数据

	// 不同权限对应的id
	protected static final int PERMISSION_NEW = 30000;
	/**
	 * Each id maps to one PermissionInfo getter in checkPermission, for example
	 * PERMISSION_HISTOARY to isVersion and PERMISSION_SHARELINK to isLink.
	 */
	protected static final int PERMISSION_UPLOAD = 30001;
	protected static final int PERMISSION_DOWNLOAD = 30002;
	protected static final int PERMISSION_SHARE = 30003;
	protected static final int PERMISSION_MOVE = 30004;
	protected static final int PERMISSION_DELETE = 30005;
	protected static final int PERMISSION_RENAME = 30006;
	protected static final int PERMISSION_COPY = 30007;
	protected static final int PERMISSION_RECOVER = 30008;
	protected static final int PERMISSION_RESIZE = 30009;
	protected static final int PERMISSION_HISTOARY = 30010;
	protected static final int PERMISSION_SHARELINK = 30011;
	protected static final int PERMISSION_EDITPREVIEW = 30012;
	protected static final int PERMISSION_PREVIEW = 30013;
	protected static final int PERMISSION_LOCK = 30014;
	protected static final int DIALOG_ERROR2 = 30000;

	protected XListView dmvGridView;
	protected ProgressDialog pd;
	protected Handler handler;
	protected SolrozaException exception;
	/**
	 * Set by LoadData: true for a foreground load, which pushes its folder before fetching, so a
	 * 1009 failure message can pop that folder back off.
	 */
	protected boolean isLoadData = false;

	/**
	 * Index 0 is the root that decides the browsing mode, and the last entry is the folder being
	 * shown.
	 */
	protected volatile Paths path = new Paths();
	protected DMVController dmvController = null;

	protected DownloadController downloadController = null;

	/**
	 * Sort order passed to every folder and file list query below.
	 */
	protected Sort sort = new Sort();

	/**
	 * Clicks are ignored while multi-select mode is on; otherwise the item type decides between
	 * opening a folder and opening or previewing a file, and any other type does nothing.
	 */
	protected AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (getSelectMode()) {
				return;
			}
			Object obj = (Object) dmvGridView.getItemAtPosition(position);
			if (obj instanceof FolderInfo) {// 文件夹
				onFolderClick(obj);
			} else if (obj instanceof FileInfo) {// 文件
				onFileClick(obj);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pops one level and redraws from cache while more than the root is open; at the root
		// it goes to the superclass handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && path.size() > 1) {
			path.remove();
			fresh();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void initHandler() {
		// Bound to the main looper so messages sent from fetch threads are handled on the UI
		// thread, where dialogs and list updates have to run.
		handler = new Handler(getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Messages can still arrive after the activity starts finishing; dialog work is
				// skipped then.
				if (isFinishing()) {
					return;
				}
				// Codes not listed here go to otherMsg so subclasses can handle them.
				switch (msg.arg1) {
				case 1003:// 显示进度条
					showDialog(DIALOG_WAIT);
					break;
				case 1000:// fetch文件成功
					msgFetchedFiles(msg);
					break;
				// 2000 first redraws like 1000 and then falls through into 2008 to also show the
				// toast whose string id is in arg2.
				case 2000:
					msgFetchedFiles(msg);
				case 2008:
					msgShowToast(msg);
					break;
				case 1005:// 移除进度条
					removeDialog(DIALOG_WAIT);
					break;
				case 1006:// 错误
					msgShowError(msg);
					break;
				case 1009:
					// A foreground load pushed the folder before fetching; popping it here returns
					// the stack to the folder still on screen.
					if (isLoadData) {
						path.remove();
					}
					removeDialog(DIALOG_RETRIEVING);
					T.show(B2_0_ListActivity.this, R.string.error_message_open_folder);
					break;
				case UPDATE_UI:
					msgUpdateUI(msg);
					break;
				default:
					otherMsg(msg);
					break;
				}
			}
		};
	}

	/**
	 * Hook for subclasses that receives every arg1 code the switch does not handle; empty by
	 * default.
	 */
	protected void otherMsg(Message msg) {

	}

	/**
	 * The exception stored here is what onCreateDialog reads for DIALOG_ERROR; the wait and
	 * download dialogs are removed first so they do not stay over the error.
	 */
	protected void msgShowError(Message msg) {
		removeDialog(DIALOG_WAIT);
		removeDialog(DIALOG_DOWNLOAD);
		exception = (SolrozaException) msg.getData().getSerializable("BUNDLE_DATA_ERROR_TITLE");
		showDialog(DIALOG_ERROR);
	}

	protected void msgUpdateUI(Message msg) {
		removeDialog(DIALOG_WAIT);
		removeDialog(DIALOG_RETRIEVING);
	}

	/**
	 * arg2 carries a string resource id; 0 means no toast.
	 */
	protected void msgShowToast(Message msg) {
		if (msg.arg2 != 0) {
			T.show(B2_0_ListActivity.this, msg.arg2);
		}
	}

	/**
	 * Redraws from the updated cache, stops the list's refresh and load-more indicators, then
	 * drops the wait dialog.
	 */
	protected void msgFetchedFiles(Message msg) {
		fresh();
		onLoad();
		removeDialog(DIALOG_WAIT);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id, final Bundle args) {
		switch (id) {
		case DIALOG_WAIT:
			// Cancelling the spinner (touching outside is disabled) also cancels the running
			// DMVController request.
			pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(getString(R.string.please_wait));
			pd.setCanceledOnTouchOutside(false);

			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dmvController.cancel();
				}
			});
			return pd;
		case DIALOG_ERROR:
			// A missing exception falls back to SolrozaException(0) so the dialog still has a
			// title and message to show.
			if (exception == null) {
				exception = new SolrozaException(0);
			}
			MyAlertDialog errorDialog = new MyAlertDialog(this);
			errorDialog.setTitle(getString(exception.getErrorName()));

			// The exception's own message wins; the resource message is used only when it is null
			// or empty.
			String msg = exception.getMessage();

			if (TextUtils.isEmpty(msg)) {
				msg = getString(exception.getErrorMsgId());
			}

			errorDialog.setMessage(msg);

			errorDialog.setCancelButton(getString(R.string.Close), null);
			errorDialog.show();
			// The dialog is shown here and null is returned, so it is not kept as a managed dialog
			// and every showDialog(DIALOG_ERROR) builds it again with the current exception.
			return null;
		// args must hold the failed DownloadFile under the same key the error path uses; it is
		// read only when the user taps redownload.
		case DIALOG_OPENFILE_ERROR:
			MyAlertDialog openFileErrorDialog = new MyAlertDialog(this);
			openFileErrorDialog.setTitle(getString(R.string.default_error_name));
			openFileErrorDialog.setMessage(getString(R.string.b2_0_error_open_download_file_not_exist));
			openFileErrorDialog.setOkButton(getString(R.string.b2_0_redownload), new MyAlertDialog.OnOkClickListener() {

				@Override
				public void onClick() {
					DownloadFile file = (DownloadFile) args.getSerializable("BUNDLE_DATA_ERROR_TITLE");
					downloadController.retryDownload(file);
				}
			});
			openFileErrorDialog.setCancelButton(getString(android.R.string.cancel), null);
			openFileErrorDialog.show();
			return null;
		case DIALOG_FILE_CHANGE:
			// args must carry the changed FileInfo under FILEINFO; the dialog also receives the
			// current folder's permissions.
			final FileInfo ff = (FileInfo) args.getSerializable("FILEINFO");
			FloatFileChangeDialog dialog = new FloatFileChangeDialog(B2_0_ListActivity.this, ff,
					path.get().getPermissionInfo());
			// Not cancelable, so the user has to pick one of the two callbacks below.
			dialog.setCancelable(false);
			dialog.setFileChangeDialogListener(new FloatFileChangeDialog.FileChangeDialogListener() {

				/**
				 * 确认覆盖回调接口
				 */
				@Override
				public void onSyncFileClick() {
					// 更新FileInfo信息
					FileInfo up = ServiceContainer.getInstance()
							.getDownloadFileMonitorController(getApplicationContext()).updateByLocalFile(ff);

					File file = new File(up.getDownloadFile().savePath, up.getDownloadFile().downloadName);
					Log.e("DIALOG_FILE_CHANGE", file.getAbsolutePath());
					// 更新文件服务器文件
					FolderInfo folder = new FolderInfo();
					// The upload target is built from the file's parent id and the file's share
					// values, so the local copy goes back into the same remote folder under the
					// file's name.
					folder.setId(up.getParent().getId());
					folder.setShare(up.getShare());
					folder.setShared(up.isShared());
					ServiceContainer.getInstance().getUploadFileController_2()
							.uploadFile(folder, file, up.getName());
					// 更新本地DB文件
					ServiceContainer.getInstance().getDownloadFileMonitorController(getApplicationContext())
							.syncFile(file.getAbsolutePath());
					// 打开上传列表
					Intent intent = new Intent(B2_0_ListActivity.this, UploadActivity.class);
					startActivity(intent);

				}

				/**
				 * 取消覆盖回调接口
				 */
				@Override
				public void onCancel() {
					// 更新FileInfo信息
					FileInfo up = ServiceContainer.getInstance()
							.getDownloadFileMonitorController(getApplicationContext()).updateByLocalFile(ff);

					File file = new File(up.getDownloadFile().savePath, up.getDownloadFile().downloadName);
					Log.e("DIALOG_FILE_CHANGE", file.getAbsolutePath());
					// 删除监听信息
					ServiceContainer.getInstance().getDownloadFileMonitorController(getApplicationContext())
							.dropSyncFile(file.getAbsolutePath());
				}
			});
			dialog.onBackPressed();
			dialog.show();

			// Unlike the error dialogs, this one is returned and therefore kept by the activity as
			// a managed dialog.
			return dialog;
		}
		return super.onCreateDialog(id, args);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// openFolder, LoadData and every dialog action depend on these controllers and the
		// handler, so none of them may run before onCreate.
		dmvController = ServiceContainer.getInstance().getDMVController(B2_0_ListActivity.this);
		downloadController = ServiceContainer.getInstance().getDownloadController();
		initHandler();
	}

	protected void onFileClick(Object obj) {
		// Local files open only when downloadState equals 3, and other states do nothing; remote
		// files always go to preview.
		if (path.isLocal()) {// 本地文件

			// 如果是下载完成的文件，则打开
			FileInfo fileInfo = (FileInfo) obj;
			if (fileInfo.getDownloadFile().downloadState == 3) {
				dmvController.openFileFromLocal(handler, fileInfo.getDownloadFile(), false);
			}
		} else {
			FileInfo fileInfo = (FileInfo) obj;
			filePreview(fileInfo);
		}
	}
	
	/**
	 * The FileInfo travels as the BUNDLE_FILEINFO extra, so it has to be Serializable or
	 * Parcelable for Intent.putExtra.
	 */
	protected void filePreview(FileInfo fileInfo) {
		Intent intent = new Intent(this, PreviewActivity.class);
		intent.putExtra("BUNDLE_FILEINFO", fileInfo);
		startActivity(intent);
	}

	protected void onFolderClick(Object obj) {
		openFolder((FolderInfo) obj);
	}

	/**
	 * Picks the query by id: the LOCAL_ID pseudo folder lists downloads, the account root id from
	 * AppStateService uses the root query, and any other id uses the per-folder query. getFileList
	 * makes the same choice.
	 */
	protected List<FolderInfo> getFolderList(FolderInfo obj) {
		List<FolderInfo> folders;
		if (obj.getId().equals(Paths.LOCAL_ID)) {// 本地文件夹
			folders = dmvController.getDownRootFolder(sort);
		} else if (obj.getId().equals(ServiceContainer.getInstance().getAppStateService().getRootDirId(this))) {// 全部文件根目录
			folders = dmvController.getCurrentPageRootFolder(obj, sort);
		} else {// 全部文件夹
			folders = dmvController.getCurrentPageFolder(obj, sort);
		}
		return folders;
	}

	protected List<FileInfo> getFileList(FolderInfo obj) {
		List<FileInfo> files;
		// 本地文件列表
		if (obj.getId().equals(Paths.LOCAL_ID)) {// 本地文件夹
			files = dmvController.getDownRootFile(sort);
		} else if (obj.getId().equals(ServiceContainer.getInstance().getAppStateService().getRootDirId(this))) {// 全部文件根目录
			files = dmvController.getCurrentPageRootFile(obj, sort);
		} else {// 全部文件夹
			files = dmvController.getCurrentPageFile(obj, sort);
		}
		return files;
	}

	/**
	 * With cached content, it is shown at once and then refreshed quietly in the background; with
	 * an empty cache a foreground load pushes the folder itself and reports errors by toast.
	 * Either branch pushes the folder once.
	 */
	protected final void openFolder(final FolderInfo folderInfo) {
		Log.e("openFolder", folderInfo.isShared() + ":" + folderInfo.getId());

		List<FolderInfo> folders = getFolderList(folderInfo);
		List<FileInfo> files = getFileList(folderInfo);
		// 本地数据库文件数组
		if (folders.size() + files.size() > 0) {// 有数据
			// The push must come before freshPermissions, which only writes permissions into the
			// folder on top of the stack.
			path.add(folderInfo);
			freshPermissions(folderInfo);// 根据缓存，重新计算权限
			fresh(folders, files);// 根据folder，fetch相对应的文件
			LoadData(folderInfo, false, true);// 同步更新
		} else {// 无数据，需要载入，再更新
			LoadData(folderInfo, true, false);
		}
		// Removed in both branches, even though the fetch started by LoadData may still be
		// running.
		removeDialog(DIALOG_RETRIEVING);
	}

	// isShowToast 是否需要显示错误Toast
	// isBackground 是否需要显示等待窗口
	protected void LoadData(final FolderInfo info, final boolean isShowToast, final boolean isBackground) {

		// Foreground loads push the folder before the fetch and flag isLoadData so a 1009 failure
		// can pop it; background loads leave the stack untouched.
		isLoadData = !isBackground;
		if (!isBackground) {
			path.add(info);
		}

		// A new thread is started per call; its outcome reaches the activity only as messages to
		// handler, and shared folders use the shared-page fetch.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (info.isShared()) {
					dmvController.fetchSharedCurrentPage(info, handler, isBackground, isShowToast);
				} else {
					Log.e("fetchCurrentPage", "fetchCurrentPage");
					dmvController.fetchCurrentPage(info, handler, isBackground, isShowToast);
				}
			}
		});
		thread.start();
	}

	/**
	 * Subclasses render the given lists here; it is called on the UI thread from openFolder,
	 * fresh() and the handler.
	 */
	protected abstract void fresh(List<FolderInfo> folders, List<FileInfo> files);

	/**
	 * Rebuilds the view for the top folder from cached lists, taking its permissions from
	 * DMVController's stored value and normalising them in freshPermissions. Needs a non-empty
	 * stack, since every query reads the top folder's id.
	 */
	protected synchronized final void fresh() {
		List<FolderInfo> folders = getFolderList(path.get());
		List<FileInfo> files = getFileList(path.get());
		// 如果文件夹没有权限，则文件也没有权限
		freshPermissions(dmvController.getFolderPermissionInfo(path.get()));
		fresh(folders, files);
	}

	@Override
	public void onRefresh() {
		LoadData(path.get(), true, true);
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onUp() {

	}

	@Override
	public void onDown() {

	}

	/**
	 * Called once fetched data has been redrawn, so the pull header and footer stop spinning.
	 */
	protected void onLoad() {
		dmvGridView.stopRefresh();
		dmvGridView.stopLoadMore();
	}

	/**
	 * 判断选中文件夹是否有corId权限
	 * 
	 * @param corId
	 *            权限id
	 * @param selectItem
	 *            要检查的文件夹
	 * @return true:可以执行该权限对应动作
	 */
	protected boolean checkPermission(int corId, FolderInfo selectItem) {
		// A missing folder, a missing permission record or an id outside the PERMISSION_* set
		// gives false, so such actions are refused.
		boolean result = false;
		if (selectItem == null || selectItem.getPermissionInfo() == null)
			return result;
		switch (corId) {
		case PERMISSION_NEW:
			result = selectItem.getPermissionInfo().isCreate();
			break;
		case PERMISSION_UPLOAD:
			result = selectItem.getPermissionInfo().isUpload();
			break;
		case PERMISSION_DOWNLOAD:
			result = selectItem.getPermissionInfo().isDownload();
			break;
		case PERMISSION_SHARE:
			result = selectItem.getPermissionInfo().isShare();
			break;
		case PERMISSION_MOVE:
			result = selectItem.getPermissionInfo().isMove();
			break;
		case PERMISSION_DELETE:
			result = selectItem.getPermissionInfo().isRemove();
			break;
		case PERMISSION_RENAME:
			result = selectItem.getPermissionInfo().isRename();
			break;
		case PERMISSION_COPY:
			result = selectItem.getPermissionInfo().isCopy();
			break;
		case PERMISSION_RECOVER:
			result = selectItem.getPermissionInfo().isRecover();
			break;
		case PERMISSION_RESIZE:
			result = selectItem.getPermissionInfo().isResize();
			break;
		case PERMISSION_HISTOARY:
			result = selectItem.getPermissionInfo().isVersion();
			break;
		case PERMISSION_SHARELINK:
			result = selectItem.getPermissionInfo().isLink();
			break;
		case PERMISSION_EDITPREVIEW:
			result = selectItem.getPermissionInfo().isEditpreview();
			break;
		case PERMISSION_PREVIEW:
			result = selectItem.getPermissionInfo().isPreview();
			break;
		case PERMISSION_LOCK:
			result = selectItem.getPermissionInfo().isLock();
			break;
		}
		return result;
	}

	/**
	 * Only the top folder is rewritten, by rules tried in order on the root mode: local trees get
	 * PermissionInfo(false) with remove on, normal trees at any depth get PermissionInfo(true),
	 * own shares at any depth plus received-share and shared roots get PermissionInfo(false), and
	 * anything else keeps the folder's own value. Example: at depth 3 of a received share no rule
	 * matches, so the folder's server permissions apply.
	 */
	protected void freshPermissions(FolderInfo folderInfo) {
		if (path.size() == 0 || folderInfo.getId().equals(path.get().getId())) {
			PermissionInfo permissionInfo = null;
			if (path.isLocal()) {// 本地文件夹，只有删除权限
				permissionInfo = new PermissionInfo(false);
				permissionInfo.setRemove(true);
			} else if (path.isCurrent() || path.isCurrentRoot()) {// 当前打开的都是根目录
				permissionInfo = new PermissionInfo(true);
			} else if (path.isMyShare() || path.isReceivedShareRoot() || path.isSharedRoot()) {// 自己分享目录不允许粘贴
				permissionInfo = new PermissionInfo(false);
			} else {
				permissionInfo = folderInfo.getPermissionInfo();
			}
			// A null value from the folder leaves the top entry's existing permissions in place.
			if (permissionInfo != null) {
				path.get().setPermissionInfo(permissionInfo);
			}
		}
	}

	/**
	 * 新建文件夹
	 * 
	 */
	@Override
	protected void newFolder() {
		addFolder();
	}

	public void addFolder() {
		// Creation is checked against the folder on screen, and the new folder is created under
		// its id with its share value and the stack's shared flag.
		if (!checkPermission(PERMISSION_NEW, path.get())) {
			T.show(B2_0_ListActivity.this, R.string.b2_0_un_permission);
			return;
		}

		final EditDialog dialog = new EditDialog(B2_0_ListActivity.this);
		dialog.setTitle(getString(R.string.create_folder_title));
		dialog.setEditHint(getString(R.string.new_folder_name_hit));

		dialog.setOnOkClickListener(new EditDialog.OnOkClickListener() {

			@Override
			public void onClick() {
				String name = dialog.getEditText();
				if (TextUtils.isEmpty(name)) {
					exception = new SolrozaException(R.string.default_error_name,
							R.string.error_message_require_folder_name);
					showDialog(DIALOG_ERROR);
				} else {
					dmvController.createFolder(path.get().getId(), name, path.get().getShare(), path.isShared(),
							handler);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Used for files and folders; title, hint and empty-name error follow the item type, and an
	 * unchanged name sends no request.
	 */
	protected void rename(final String oname, final FileFather ff) {

		final EditDialog dialog = new EditDialog(B2_0_ListActivity.this);
		final boolean isFolder = ff instanceof FolderInfo;

		dialog.setTitle(isFolder ? getString(R.string.rename_folder_title) : getString(R.string.rename_file_title));
		dialog.setEditHint(isFolder ? getString(R.string.new_folder_name_hit) : getString(R.string.new_file_name_hit));
		dialog.setEditText(oname);

		dialog.setOnOkClickListener(new EditDialog.OnOkClickListener() {

			@Override
			public void onClick() {
				String name = dialog.getEditText();
				if (TextUtils.isEmpty(name)) {
					if (isFolder) {
						exception = new SolrozaException(R.string.default_error_name,
								R.string.error_message_require_folder_name);
					} else {
						exception = new SolrozaException(R.string.default_error_name,
								R.string.error_message_require_file_name);
					}

					showDialog(DIALOG_ERROR);
				} else {
					if (!name.equals(oname)) {
						dmvController.rename(name, ff, handler);
					}
				}
			}
		});
		dialog.show();
	}

	/**
	 * 删除 删除要提示确认
	 */
	protected void delete(final HttpResult result) {
		RecycleDialog re = new RecycleDialog(B2_0_ListActivity.this);
		re.setTitle(getString(R.string.b2_0_dialog_recyclebin_delete_title));
		re.setMessage(getString(R.string.b2_0_dialog_recyclebin_delete_message));
		re.setOKText(getString(R.string.b2_0_dialog_recyclebin_delete_ok));
		re.setOnOKClickListener(new RecycleDialog.onOKClickListener() {

			@Override
			public void onClick() {
				// Results of any other type are ignored.
				if (result instanceof FileInfo) {
					dmvController.delete((FileInfo) result, handler);
				} else if (result instanceof FolderInfo) {
					dmvController.delete((FolderInfo) result, handler);
				}
			}
		});
		re.show();
	}

	/**
	 * 恢复文件/目录 确认操作
	 */
	protected void recover(final HttpResult result) {
		RecycleDialog re = new RecycleDialog(B2_0_ListActivity.this);
		re.setTitle(getString(R.string.b2_0_dialog_recyclebin_recycle_title));
		re.setMessage(getString(R.string.b2_0_dialog_recyclebin_recycle_message));
		re.setOKText(getString(R.string.b2_0_dialog_recyclebin_recycle_ok));
		re.setOnOKClickListener(new RecycleDialog.onOKClickListener() {

			@Override
			public void onClick() {
				// Permission is checked when the user confirms, not when the dialog opens, so the
				// dialog appears even without recover rights.
				if (!checkPermission(PERMISSION_RECOVER, path.get())) {
					T.show(B2_0_ListActivity.this, R.string.b2_0_un_permission);
					return;
				}

				if (result instanceof FileInfo) {
					dmvController.recover((FileInfo) result, handler);
				} else if (result instanceof FolderInfo) {
					dmvController.recover((FolderInfo) result, handler);
				}
			}
		});
		re.show();
	}

	/**
	 * 回收站功能 确认操作
	 */
	protected void recycle(final HttpResult result, boolean isFolder) {
		RecycleDialog re = new RecycleDialog(B2_0_ListActivity.this);
		re.setTitle(isFolder ? getString(R.string.recyclefolderStr) : getString(R.string.recyclefileStr));
		re.setMessage(isFolder ? getString(R.string.recyclefolderMsgStr) : getString(R.string.recyclefileMsgStr));
		re.setOKText(getString(R.string.b2_0_dialog_recyclebin_delete_ok));
		re.setOnOKClickListener(new RecycleDialog.onOKClickListener() {

			@Override
			public void onClick() {
				// Anything that is not a FolderInfo is cast to FileInfo, so callers must pass one
				// of the two.
				if (result instanceof FolderInfo) {
					dmvController.recycle((FolderInfo) result, handler);
				} else {
					dmvController.recycle((FileInfo) result, handler);
				}
			}
		});
		re.show();
	}

	// 回收站复数
	protected void recycleMore(final List<FileFather> infos) {
		// Local selections are deleted from the device instead of recycled: downloads are
		// cancelled, and for each file up to three paths in savePath are removed if present, named
		// downloadName, digest, and digest followed by downloadName. Folders in the selection only
		// reach cancelDownloadFiles.
		if (path.isLocal()) {
			// 本地文件不回收站，而是删除，并取消下载
			FloatWithCheckBoxDialog dialog = new FloatWithCheckBoxDialog(B2_0_ListActivity.this);
			dialog.setOnOkClickListener(new FloatWithCheckBoxDialog.OnOkClickListener() {

				@Override
				public void onClick(boolean isChecked) {
					downloadController.cancelDownloadFiles(infos);
					// 删除本地文件
					for (FileFather ff : infos) {
						if (ff instanceof FileInfo) {
							FileInfo fileInfo = (FileInfo) ff;
							deleteLocalFile(fileInfo.getDownloadFile().savePath + File.separator
									+ fileInfo.getDownloadFile().downloadName);
							deleteLocalFile(fileInfo.getDownloadFile().savePath + File.separator
									+ fileInfo.getDownloadFile().digest);
							deleteLocalFile(fileInfo.getDownloadFile().savePath + File.separator
									+ fileInfo.getDownloadFile().digest + fileInfo.getDownloadFile().downloadName);
						}
					}
					// Multi-select mode is left after the action, here and in the recycle branch.
					doSelectCancel();
				}

				private void deleteLocalFile(String path) {
					File file = new File(path);
					if (file.exists()) {
						file.delete();
					}
				}
			});
			dialog.show();
		} else {
			RecycleDialog re = new RecycleDialog(B2_0_ListActivity.this);
			re.setTitle(getString(R.string.recyclefileorfolderStr));
			re.setMessage(path.isLocal() ? getString(R.string.recyclelocalfileorfolderMsgStr)
					: getString(R.string.recyclefileorfolderMsgStr));
			re.setOKText(getString(R.string.OK));
			re.setOnOKClickListener(new RecycleDialog.onOKClickListener() {

				@Override
				public void onClick() {
					dmvController.recycleMore(infos, handler);
					doSelectCancel();
				}
			});
			re.show();
		}
	}

	/**
	 * 清理回收站
	 */
	protected void clear(final String id, final int share) {
		// The clear request for the given id and share value is sent only after confirmation.
		RecycleDialog re = new RecycleDialog(B2_0_ListActivity.this);
		re.setTitle(getString(R.string.b2_0_dialog_recyclebin_clear_title));
		re.setMessage(getString(R.string.b2_0_dialog_recyclebin_clear_message));
		re.setOKText(getString(R.string.b2_0_dialog_recyclebin_clear_ok));
		re.setOnOKClickListener(new RecycleDialog.onOKClickListener() {

			@Override
			public void onClick() {
				dmvController.clear(id, share, handler);
			}
		});
		re.show();
	}

	/**
	 * Every method that reads or changes the lists is synchronized on the Paths instance except
	 * getPath and setPath.
	 */
	public class Paths {
		public static final String LOCAL_ID = "LOCAL_ID";
		private volatile ArrayList< FolderInfo > path = new ArrayList<> ();
		private volatile ArrayList< FolderInfo > cachePath = new ArrayList<>();
		
		public synchronized FolderInfo get(){
			// Returns the top folder, or null when nothing is open.
			return size() >= 1 ? path.get(path.size() - 1) : null;
		}
		
		public synchronized FolderInfo get(int index) {
			return path.get(index);
		}
		
		public synchronized FolderInfo remove(){
			// Pops the top folder; on an empty stack size() - 1 is -1 and ArrayList throws
			// IndexOutOfBoundsException, so callers need a non-empty stack.
			return path.remove(size() - 1);
		}
		
		public synchronized int size() {
			return path.size();
		}
		
		public synchronized void clear(){
			path.clear();
		}
		
		public synchronized boolean add(FolderInfo folder){
			// A null folder is not pushed, and false is returned.
			return folder != null ? path.add(folder) : false;
		}
		
		/**
		 * 自己分享
		 * 
		 * @return true 自己分享
		 */
		public synchronized boolean isMyShare() {
			if (path == null || path.size() == 0) {
				return false;
			}
			// Only the root at index 0 is consulted, so the flag holds at every depth inside that
			// tree; a LOCAL_ID root never matches.
			return !isLocal() && path.get(0).getShare() == 1;
		}

		public synchronized boolean isMyShareRoot() {
			// The Root variants add size() == 1. Example: a two-entry stack under a share value of
			// 1 gives isMyShare true and isMyShareRoot false.
			return isMyShare() && path.size() == 1;
		}

		/**
		 * 分享给自己
		 * 
		 * @return true 分享给自己
		 */
		public synchronized boolean isReceivedShare() {
			if (path == null || path.size() == 0) {
				return false;
			}
			return !isLocal() && path.get(0).getShare() == 2;
		}

		public synchronized boolean isReceivedShareRoot() {
			return isReceivedShare() && path.size() == 1;
		}

		/**
		 * 共享给别人
		 * 
		 * @return true 共享给别人
		 */
		public synchronized boolean isShared() {
			if (path == null || path.size() == 0) {
				return false;
			}
			// Needs share value 0 together with the isShared flag; isCurrent needs the same share
			// value with the flag clear, so the two never hold together.
			return !isLocal() && path.get(0).isShared() && path.get(0).getShare() == 0;
		}

		public synchronized boolean isSharedRoot() {
			return isShared() && path.size() == 1;
		}

		/**
		 * 正常的文件夹
		 * 
		 * @return
		 */
		public synchronized boolean isCurrent() {
			if (path == null || path.size() == 0) {
				return false;
			}
			return !isLocal() && !path.get(0).isShared() && path.get(0).getShare() == 0;
		}

		public synchronized boolean isCurrentRoot() {
			return isCurrent() && path.size() == 1;
		}

		public synchronized boolean isLocal() {
			// True when the root's id is LOCAL_ID; an empty stack gives false.
			return path != null && path.size() != 0 && path.get(0).getId().equals(LOCAL_ID);
		}

		public ArrayList<FolderInfo> getPath() {
			return path;
		}

		/**
		 * Copies into the existing list, so a list obtained from getPath sees the new contents.
		 */
		public void setPath(ArrayList<FolderInfo> path) {
			this.path.clear();
			this.path.addAll(path);
		}

		public synchronized ArrayList<FolderInfo> getCachePath() {
			return cachePath;
		}

		/**
		 * Copies the given list, so later changes to the argument do not reach cachePath.
		 */
		public synchronized void setCachePath( ArrayList<FolderInfo> path) {
			this.cachePath.clear();
			this.cachePath.addAll(path);
		}

	}
}
