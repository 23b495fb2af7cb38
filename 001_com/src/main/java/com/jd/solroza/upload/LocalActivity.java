/*
 * Base activity for screens that pick local files to upload into a chosen remote folder. The
 * handler built by initHandler runs on the main thread. It turns posted messages into the wait
 * dialog, the locked-name dialog and short notices, and passes any other code to msgOther for
 * subclasses. Before a file is sent, its name is checked against the limit helper and then against
 * a locked file of the same name in selectFolderInfo. A clash shows a dialog whose rename button
 * loops back through reUploadName, and a free name leads to sendfile, which opens UploadActivity.
 */
package com.jd.solroza.upload;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import business.solroza.R;

import com.jd.solroza.BaseActivity;
import com.jd.solroza.SolrozaApplication;
import com.jd.solroza.dmv.DMVController;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.dmv.ui.EditDialog;
import com.jd.solroza.dmv.ui.MyAlertDialog;
import com.jd.solroza.dmv.ui.UploadActivity;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.SolrozaException;
import com.jd.solroza.upload.limit.BeyondLengthLimitException;
import com.jd.solroza.upload.limit.BeyondTypeLimitException;
import com.jd.util.FileUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.app.ProgressDialog;

public class LocalActivity extends BaseActivity {

	/**
	 * Target folder of the upload. checkNameIsLock reads its id, and sendfile and sendfiles pass
	 * it to UploadActivity, so subclasses must set it before calling them.
	 */
	protected FolderInfo selectFolderInfo;// 当前所在location中的目录
	protected static final int DIALOG_ERROR = 10000;
	protected static final int DIALOG_ERROR_FILE_IS_LOCK = 10001;
	protected static final int DIALOG_WAIT = 10002;
	protected static final int SHOW_DIALOG_ERROR_FILE_IS_LOCK = 10003;
	protected static final int MESSAGE_CHECK_LIMIT_OVER = 10004;// 检查上传的文件是否超过限制

	/**
	 * Bundle keys that carry the path and the clashing name from checkNameIsLock into the
	 * locked-file dialog, which hands them to reUploadName.
	 */
	public static final String BUNDLE_UPLOAD_PATH = "BUNDLE_UPLOAD_PATH";
	public static final String BUNDLE_OLD_NAME = "BUNDLE_OLD_NAME";

	public static final String FINISH_FILTER = "FINISH_FILTER";

	protected ProgressDialog pd;

	protected Handler handler;

	protected DMVController dmvController = null;

	/**
	 * Must run before any method here posts to handler, because onCreate does not call it. The
	 * handler uses the main looper, so messages sent from worker threads still reach dialogs on
	 * the UI thread.
	 */
	protected void initHandler() {
		handler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Messages that arrive after finish() are dropped, so no dialog opens on a closing
				// activity.
				if (!isFinishing()) {
					switch (msg.what) {
					case 1003:
						showDialog(DIALOG_WAIT);
						break;
					case 1005:
						removeDialog(DIALOG_WAIT);
						break;
					// The wait spinner is removed first so the lock dialog does not stack under
					// it.
					case SHOW_DIALOG_ERROR_FILE_IS_LOCK:
						removeDialog(DIALOG_WAIT);
						Bundle b = msg.getData();
						showDialog(DIALOG_ERROR_FILE_IS_LOCK, b);
						break;
					case 2008:
						// A non-zero arg2 is used as a string resource id, such as the type-limit
						// id set in reUploadName. Otherwise the text of obj is shown, and a null
						// obj shows nothing.
						if (msg.arg2 != 0) {
							com.jd.util.T.show(LocalActivity.this, msg.arg2);
						} else {
							if (msg.obj != null) {
								com.jd.util.T.show(LocalActivity.this, msg.obj.toString());
							}
						}
						break;
					default:
						msgOther(msg);
						break;
					}
				}
			}
		};
	}

	/**
	 * 处理handle中的其他消息,子类回调该接口处理其他消息
	 * 
	 * @param msg
	 */
	protected void msgOther(Message msg) {

	}

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		// Kept for the wait dialog's cancel listener, so that dialog can only be created after
		// onCreate has run.
		dmvController = ServiceContainer.getInstance().getDMVController(this);
	}

	@Override
	public void finish() {
		SolrozaApplication solrozaApplication = (SolrozaApplication) getApplication();
		// The activity removes itself from the application's records before it finishes.
		solrozaApplication.removeLocalActivity(this);// 移除该Activity
		super.finish();
	}

	@Override
	protected void switchClick(View v) {

	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ERROR:// 展示SurdocException错误
		{
			SolrozaException solrozaException = (SolrozaException) args.getSerializable("BUNDLE_DATA_ERROR_TITLE");
			// A missing exception falls back to code 0 so the dialog still gets a title. An empty
			// message falls back to the exception's message resource.
			if (solrozaException == null) {
				solrozaException = new SolrozaException(0);
			}
			MyAlertDialog builder = new MyAlertDialog(this);
			builder.setTitle(getString(solrozaException.getErrorName()));
			String msg = solrozaException.getMessage();
			if (TextUtils.isEmpty(msg)) {
				msg = getString(solrozaException.getErrorMsgId());
			}
			builder.setMessage(msg);
			builder.setCancelButton(getString(R.string.Close), null);
			// The alert shows itself here, so dialog stays null for this id.
			builder.show();
		}
			break;
		case DIALOG_ERROR_FILE_IS_LOCK:// 展示SurdocException错误
		{
			SolrozaException solrozaException = (SolrozaException) args.getSerializable("BUNDLE_DATA_ERROR_TITLE");
			final String oldName = args.getString(BUNDLE_OLD_NAME);
			final String filePath = args.getString(BUNDLE_UPLOAD_PATH);
			if (solrozaException == null) {
				solrozaException = new SolrozaException(0);
			}
			MyAlertDialog builder = new MyAlertDialog(this);
			builder.setTitle(getString(solrozaException.getErrorName()));
			String msg = solrozaException.getMessage();
			if (TextUtils.isEmpty(msg)) {
				msg = getString(solrozaException.getErrorMsgId());
			}
			builder.setMessage(msg);
			builder.setCancelButton(getString(android.R.string.cancel), null);
			// Rename reopens the name editor with the clashing name and the same path.
			builder.setOkButton(getString(R.string.rename), new MyAlertDialog.OnOkClickListener() {

				@Override
				public void onClick() {
					reUploadName(oldName, filePath);
				}
			});
			builder.show();
		}
			break;
		case DIALOG_WAIT:// 正在等待框
		{
			pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(getString(R.string.please_wait));
			// Only the back key can cancel, and cancelling stops the controller's current work.
			pd.setCanceledOnTouchOutside(false);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dmvController.cancel();
				}
			});
			dialog = pd;
		}
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	/**
	 * 文件上传名称输入框
	 */
	protected void reUploadName(final String oldName, final String filePath) {
		final EditDialog dialog = new EditDialog(LocalActivity.this);
		dialog.setTitle(getString(R.string.rename));
		dialog.setEditHint(getString(R.string.new_file_name_hit));
		dialog.setEditText(oldName);
		dialog.setCancelButtonVisible(false);
		dialog.setOkButtonText(getString(R.string.upload));
		dialog.setOnOkClickListener(new EditDialog.OnOkClickListener() {

			@Override
			public void onClick() {
				String name = dialog.getEditText();
				// Checks run in this order: empty name, then invalid name per
				// FileUtil.checkFolderName, then the type limit. Only a name that passes all three
				// reaches checkNameIsLock, which may show the lock dialog again and repeat this
				// loop.
				if (TextUtils.isEmpty(name)) {
					SolrozaException solrozaException = new SolrozaException(R.string.default_error_name, R.string.error_message_require_file_name);
					Bundle bundle = new Bundle();
					bundle.putSerializable("BUNDLE_DATA_ERROR_TITLE", solrozaException);
					showDialog(DIALOG_ERROR, bundle);
				} else if (!FileUtil.checkFolderName(name)) {
					SolrozaException solrozaException = new SolrozaException(R.string.default_error_name, R.string.b2_0_file_name_is_not_valid);
					Bundle bundle = new Bundle();
					bundle.putSerializable("BUNDLE_DATA_ERROR_TITLE", solrozaException);
					showDialog(DIALOG_ERROR, bundle);
				} else {
					// 检查上传文件名称是否符合限制
					try {
						checkFileNameInTypeLimit(name);
					} catch (BeyondTypeLimitException e) {
						// The limit error goes out as handler message 2008, with the resource id
						// in arg2. The return keeps the rejected name from reaching the lock
						// check.
						Message msg = handler.obtainMessage();
						msg.what = 2008;
						msg.arg2 = R.string.error_message_openapi_upload_type_beyond_limit;
						handler.sendMessage(msg);
						return;
					}
					checkNameIsLock(filePath, name);
					if (name.equals(oldName)) {
						// 相同名称
					}

				}
			}
		});
		dialog.show();
	}

	/**
	 * 检查文件是否符合上传限制,这里不抛出BeyondLengthLimitException
	 * 
	 * @param name
	 * @throws BeyondTypeLimitException
	 */
	protected void checkFileNameInTypeLimit(String name) throws BeyondTypeLimitException {
		ServiceContainer.getInstance().getLimitHelper(getApplicationContext()).checkFileNameInTypeLimit(name);
	}

	/**
	 * 检查文件是否符合上传限制
	 * 
	 * @param filePath
	 * @throws BeyondTypeLimitException
	 * @throws BeyondLengthLimitException
	 */
	protected void checkFileInLimit(String filePath) throws FileNotFoundException, BeyondTypeLimitException, BeyondLengthLimitException {
		// This check works on a path rather than a name, so it may also throw
		// FileNotFoundException.
		ServiceContainer.getInstance().getLimitHelper(getApplicationContext()).checkFilePathInLimit(filePath);
	}

	/**
	 * 检查文件是否符合上传限制
	 * 
	 * @param paths
	 * @throws BeyondTypeLimitException
	 * @throws BeyondLengthLimitException
	 */
	protected void checkFilesInLimit(List<String> paths) throws FileNotFoundException, BeyondTypeLimitException, BeyondLengthLimitException {
		// The whole list goes to the limit helper in one call.
		ServiceContainer.getInstance().getLimitHelper(getApplicationContext()).checkFilesInLimit(paths);
	}

	/**
	 * 检查目录中是否有相同名称的锁定文件 ,有则展示弹出,没有则发送到上传
	 * 
	 * @param filePath
	 */
	protected void checkNameIsLock(final String filePath) {
		// The upload name defaults to the file name taken from the path.
		String uploadName = FileUtil.getFileNameWithDot(filePath);
		checkNameIsLock(filePath, uploadName);
	}

	/**
	 * 检查目录中是否有相同名称的锁定文件 ,有则展示弹出,没有则发送到上传
	 * 
	 * @param filePath
	 * @param uploadName
	 */
	protected void checkNameIsLock(final String filePath, String uploadName) {
		DMVController dmvController = ServiceContainer.getInstance().getDMVController(this);
		// Looks up a file with this name in the target folder. Only a found file that reports
		// itself locked blocks the upload; a null result or an unlocked file goes straight to
		// sendfile.
		FileInfo checkFileInfo = dmvController.getFileHelper().checkFileLockState(selectFolderInfo.getId(), uploadName);
		if (checkFileInfo != null && checkFileInfo.isLock()) {
			Log.e("checkNameIsLock", "checkNameIsLock:" + uploadName + "is lock");
			SolrozaException solrozaException = new SolrozaException(R.string.default_error_name, R.string.error_message_this_folder_has_same_name_lock_file);
			Bundle bundle = new Bundle();
			bundle.putSerializable("BUNDLE_DATA_ERROR_TITLE", solrozaException);
			bundle.putString(BUNDLE_OLD_NAME, uploadName);
			bundle.putString(BUNDLE_UPLOAD_PATH, filePath);
			// The message is posted through handler rather than shown directly, so the dialog
			// opens on the main thread after the wait spinner is removed.
			Message msg = handler.obtainMessage();
			msg.what = SHOW_DIALOG_ERROR_FILE_IS_LOCK;
			msg.setData(bundle);
			handler.sendMessage(msg);
		} else {
			sendfile(filePath, uploadName);
		}
	}

	/**
	 * 跳转
	 * 
	 * @param file
	 * @param uploadName
	 */
	protected void sendfile(String file, String uploadName) {
		SolrozaApplication solrozaApplication = (SolrozaApplication) getApplication();
		Intent intent = new Intent(LocalActivity.this, UploadActivity.class);
		// The single file and its chosen name travel as the file and uploadName extras, along with
		// upload type 21 and the target folder.
		intent.putExtra("BUNDLE_KEY_UPLOAD_TYPE", 21);
		intent.putExtra("isMultiple", true);
		Bundle bundle = new Bundle();
		bundle.putString("uploadName", uploadName);
		bundle.putString("file", file);
		intent.putExtras(bundle);
		intent.putExtra("BUNDLE_KEY_FOLDER", selectFolderInfo);
		startActivity(intent);
		// The local file list screen is closed after the upload screen starts.
		solrozaApplication.killLocalFileListActivity();
	}

	/**
	 * 跳转多文件上传
	 * 
	 * @param filelist
	 */
	protected void sendfiles(ArrayList<String> filelist) {
		SolrozaApplication solrozaApplication = (SolrozaApplication) getApplication();
		Intent intent = new Intent(LocalActivity.this, UploadActivity.class);
		intent.putExtra("BUNDLE_KEY_UPLOAD_TYPE", 21);
		intent.putExtra("isMultiple", true);
		Bundle bundle = new Bundle();
		// Unlike sendfile, no uploadName is sent; only the paths go, under the key files.
		bundle.putStringArrayList("files", filelist);
		intent.putExtras(bundle);
		intent.putExtra("BUNDLE_KEY_FOLDER", selectFolderInfo);
		startActivity(intent);
		solrozaApplication.killLocalFileListActivity();
	}
}
