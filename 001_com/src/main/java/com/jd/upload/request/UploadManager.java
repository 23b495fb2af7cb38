/*
 * Queues uploads of local files to a cloud folder and runs each one as an UploadTask on a single
 * worker thread. A task first resolves or creates the target folder. It then compresses and
 * AES-encrypts the file into a cache file, hashing both the plain and the encrypted bytes, and
 * asks the server whether the same content already exists. Depending on the answers it finishes at
 * once, asks the server to link the existing content, or sends the encrypted file: in one
 * multipart request, or above 5 MiB as a resumable upload from a server-reported offset. The steps
 * check the file's status, so cancel(), which sets it to paused and aborts the request in flight,
 * stops the task. Results go to a SyncListener or an UpLoadHandler; in handler mode, success and
 * error also remove the task from the shared map under uploadLock.
 */
package com.jd.upload.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

import business.solroza.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.dmv.beans.Parent;
import com.jd.solroza.dmv.beans.UploadFile;
import com.jd.solroza.dmv.openapi.services.CreateFolderParameter;
import com.jd.solroza.dmv.openapi.services.CreateFolderRequest;
import com.jd.solroza.dmv.openapi.services.FolderContentParameter;
import com.jd.solroza.dmv.openapi.services.FolderContentRequest;
import com.jd.solroza.dmv.openapi.services.FolderContentResult;
import com.jd.solroza.dmv.openapi.services.MyShareItemRequest;
import com.jd.solroza.dmv.openapi.services.ReceivedShareItemRequest;
import com.jd.solroza.dmv.openapi.services.SharedItemRequest;
import com.jd.solroza.login.LoginResult;
import com.jd.solroza.login.RefreshTokenParameters;
import com.jd.solroza.login.RefreshTokenRequest;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.SolrozaException;
import com.jd.solroza.services.SolrozaOpenAPIException;
import com.jd.solroza.services.db.FileDataHelper;
import com.jd.solroza.services.db.UploadDataHelper;
import com.jd.solroza.services.http.CustomMultipartEntity;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.RequestControl;
import com.jd.solroza.services.http.SSLSocketFactoryEx;
import com.jd.solroza.upload.limit.BeyondLengthLimitException;
import com.jd.solroza.upload.limit.BeyondTypeLimitException;
import com.jd.upload.SyncListener;
import com.jd.upload.UpLoadHandler;
import com.jd.upload.UploadSyncHelper;
import com.jd.upload.pojo.CancelException;
import com.jd.upload.pojo.EncElement;
import com.jd.upload.pojo.EncryptKey;
import com.jd.upload.pojo.ErrorsInfo;
import com.jd.upload.pojo.ExistInfo;
import com.jd.upload.pojo.FileLengthBeyondLimitException;
import com.jd.upload.pojo.FileLockException;
import com.jd.upload.pojo.FileTypeBeyondLimitException;
import com.jd.upload.pojo.MutiUploadParametersEnc;
import com.jd.upload.pojo.NormalUploadParametersEnc;
import com.jd.upload.pojo.OffsetInfo;
import com.jd.upload.pojo.RapidUploadParametersEnc;
import com.jd.upload.pojo.SyncFileEntity;
import com.jd.upload.pojo.UnknowException;
import com.jd.upload.pojo.UploadEntity;
import com.jd.upload.pojo.UriInfo;
import com.jd.util.DigestInputStream;
import com.jd.util.EccHelper;
import com.jd.util.FileUtil;
import com.jd.util.LogSolroZa;
import com.jd.util.NotificationUtil;
import com.jd.util.StringUtil;
import com.jd.util.SurLinkUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.DeflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UploadManager {
	/**
	 * Used as the multipart boundary of the single-request upload built in normalUpload.
	 */
	final static String BOUNDARY = "----------ThIs_Is_tHe_bouNdaRY_$";
	private final String TAG = "UploadManager";
	/**
	 * Created on the first getInstance call; later calls get the same manager, and the Context
	 * they pass is not used.
	 */
	private static UploadManager instance;
	private Context context;
	private UploadSyncHelper mUploadSyncHelper;
	private FileDataHelper mFileDataHelper;
	/**
	 * One worker thread, so submitted tasks run strictly one after another; together with the size
	 * check in upload(), at most one handler-mode task is registered at a time.
	 */
	private ExecutorService executorService;
	/**
	 * Registered handler-mode tasks keyed by UploadFile._id. Entries are added in upload() and
	 * removed by success(), error() or cancelAllUpload(), each while holding uploadLock.
	 */
	private ConcurrentHashMap<Integer, UploadEntity> uploadFiles = new ConcurrentHashMap<Integer, UploadEntity>();

	/**
	 * The thread pool and helpers are created once here and shared by every task;
	 * mUploadSyncHelper builds and runs each task's HTTP requests.
	 */
	private UploadManager(Context context) {
		this.context = context;
		executorService = Executors.newFixedThreadPool(1);
		mUploadSyncHelper = ServiceContainer.getInstance().getUploadSyncHelper();
		mFileDataHelper = ServiceContainer.getInstance().getDMVController(context).getFileHelper();
	}

	public static UploadManager getInstance(Context context) {
		if (instance == null) {
			instance = new UploadManager(context);
		}
		return instance;
	}

	/**
	 * Tries each file in order and returns true if at least one was submitted. Because upload()
	 * accepts only while the map is empty, an idle manager given three files submits the first and
	 * rejects the other two while the first is still registered; rejected files get no callback.
	 */
	public boolean upload(List<UploadFile> uploadFiles, UpLoadHandler mHandler) {
		boolean b = false;
		for (UploadFile file : uploadFiles)
			if (upload(file, mHandler))
				b = true;
		return b;
	}

	/**
	 * Guards uploadFiles across caller threads and the worker thread, so the size check and the
	 * insert in upload() act as one step.
	 */
	private static final Object uploadLock = new Object();

	/**
	 *
	 * @param uploadFile
	 * @param mHandler
	 * @return false 意味着任务没有被提交，不需要执行mHandler.onComplete
	 */
	public boolean upload(UploadFile uploadFile, UpLoadHandler mHandler) {
		boolean isAdd = false;
		synchronized (uploadLock) {
			// Capacity is one: an existing entry rejects the new file outright, and with an empty
			// map the _id check still runs before a task is built.
			if (uploadFiles.size() == 1) {
				Log.e("UploadManager",
						"Reach the upper limit:" + uploadFile.getPath());
			} else if (uploadFiles.size() < 1) {
				if (uploadFiles.get(uploadFile.get_id()) == null) {
					// The handler constructor is used here, so this task sends ondup "overwrite"
					// and persists its encryption data and upload URL through UploadDataHelper.
					UploadTask mUploadTask = new UploadTask(uploadFile, context, mHandler);
					// The entry keeps the task's RequestControl so cancelUpload can reach it; it
					// is registered before submit, so a cancel that arrives immediately still
					// finds it.
					uploadFiles.put(uploadFile.get_id(), new UploadEntity(mUploadTask.getControl(), uploadFile));
					executorService.submit(mUploadTask);
					Log.e("UploadManager", "New task join:" + uploadFile.getPath());
					isAdd = true;
				} else {
					Log.e("UploadManager",
							"Have the same task:" + uploadFile.getPath());
				}
			} else {
				Log.e("UploadManager", "fuck!!！");
			}
		}
		return isAdd;
	}

	/**
	 * Pauses the task with this _id by marking its file paused and aborting its current request;
	 * the id is cast to int to match the Integer keys. The entry stays in the map until the task's
	 * own error() path sees the pause and removes it. Returns false when no such task is
	 * registered.
	 */
	public boolean cancelUpload(long _id) {
		synchronized (uploadLock) {
			boolean bRet= false;
			UploadEntity uploadEntity = uploadFiles.get((int) _id);
			if (uploadEntity != null && uploadEntity.getUploadFile() != null) {
				uploadEntity.getUploadFile().setStatus(TASK_STATUS_PAUSE);
				uploadEntity.getControl().cancel();
				bRet = true;
			}
			return bRet;
		}
	}

	/**
	 * Cancels every registered task the same way, then empties the map at once so that new uploads
	 * are accepted immediately; the result is always true.
	 */
	public boolean cancelAllUpload() {
		synchronized (uploadLock) {
			for (UploadEntity uploadEntity : uploadFiles.values()) {
				if (uploadEntity != null && uploadEntity.getUploadFile() != null) {
					uploadEntity.getUploadFile().setStatus(TASK_STATUS_PAUSE);
					uploadEntity.getControl().cancel();
				}
			}
			uploadFiles.clear();	
			return true;
		}
	}

	/**
	 * Status codes stored on UploadFile. isCancel() treats TASK_STATUS_PAUSE as the stop signal,
	 * so setting it from any thread makes the running task stop at its next check.
	 */
	public static final int TASK_STATUS_START = 0;
	public static final int TASK_STATUS_READAY = 1;
	public static final int TASK_STATUS_PAUSE = 2;
	public static final int TASK_STATUS_ERROR = 3;
	public static final int TASK_STATUS_CANCEL = 4;
	public static final int TASK_STATUS_COMPLETE = 5;
	public static final int TASK_STATUS_RAPID = 6;

	/**
	 * One upload of one file, run on the executor thread. In sync mode (SyncListener constructor)
	 * results go to the listener and nothing is stored through UploadDataHelper. In handler mode
	 * results go to UpLoadHandler, and the encryption element and resumable URL are stored so that
	 * a later attempt can reuse them. request_method always holds the request currently being
	 * made, which is what the control's cancel aborts.
	 */
	public class UploadTask implements Runnable {		
		/**
		 * run() retries after a successful token refresh only while refreshTime is below this, so
		 * a task survives at most two authentication failures; the third ends in error and logout.
		 */
		private final static int REFRESH_TOKEN_MAX_TIME = 3;
		private RequestControl control;
		private HttpRequestBase request_method;
		/**
		 * Sent as the ondup parameter of rapid, normal and chunked uploads; each constructor sets
		 * its own value.
		 */
		private String ondup = "overwrite";
		private Context context;
		/**
		 * Admin key from app state; EccHelper uses it to encrypt the storage key in init() and
		 * exist().
		 */
		private String privateKey = null;
		private File srcFile = null;
		/**
		 * Encrypted, compressed copy of srcFile, either written by init() or reused by
		 * getElement(); its length is the total for the chunked upload.
		 */
		private File cacheFile;
		private SyncListener syncListener;
		private UpLoadHandler mHandler;
		private UploadFile uploadFile;
		private UploadDataHelper mUploadDataHelper;
		/**
		 * A single instance is thrown for every unexpected failure of this task, and error()
		 * reports it like any other SolrozaOpenAPIException.
		 */
		UnknowException unknowException = new UnknowException();
		/**
		 * Counts authentication failures across recursive run() calls; nothing resets it.
		 */
		int refreshTime = 0;
		private boolean isSync = false;

		/**
		 * Sync-mode task: ondup is "discard", results go to syncListener, and mUploadDataHelper
		 * stays null, which is why every use of it is guarded by !isSync.
		 */
		public UploadTask(UploadFile uploadFile, Context context,
				SyncListener syncListener) {
			isSync = true;
			this.syncListener = syncListener;
			this.ondup = "discard";
			this.uploadFile = uploadFile;
			this.context = context;
			srcFile = new File(uploadFile.getPath());
			// cancel() only flips the file's status to paused and aborts the current request; the
			// worker notices through isCancel() or through the aborted request failing with an
			// IOException.
			this.control = new RequestControl() {
				@Override
				public void cancel() {
					UploadTask.this.uploadFile
							.setStatus(UploadManager.TASK_STATUS_PAUSE);
					if (request_method != null && !request_method.isAborted()) {
						request_method.abort();
					}
				}
			};
			privateKey = ServiceContainer.getInstance().getAppStateService()
					.getAdminPrivateKey(context);
		}

		/**
		 * Handler-mode task created by upload(): ondup is "overwrite", and UploadDataHelper is
		 * needed to persist the element, the cache path and the resumable URL.
		 */
		public UploadTask(UploadFile uploadFile, Context context,
				UpLoadHandler mHandler) {
			isSync = false;
			this.mHandler = mHandler;
			mUploadDataHelper = ServiceContainer.getInstance()
					.getUploadFileController_2().getUploadDataHelper();
			this.ondup = "overwrite";
			this.uploadFile = uploadFile;
			this.context = context;
			srcFile = new File(uploadFile.getPath());
			this.control = new RequestControl() {
				@Override
				public void cancel() {
					UploadTask.this.uploadFile
							.setStatus(UploadManager.TASK_STATUS_PAUSE);
					if (request_method != null && !request_method.isAborted()) {
						request_method.abort();
					}
				}
			};
			privateKey = ServiceContainer.getInstance().getAppStateService()
					.getAdminPrivateKey(context);
		}

		public RequestControl getControl() {
			return control;
		}

		/**
		 * Cancellation is read from the shared UploadFile status, so anything that sets it to
		 * TASK_STATUS_PAUSE, including cancelUpload, stops the task.
		 */
		public boolean isCancel() {
			return uploadFile.getStatus() == UploadManager.TASK_STATUS_PAUSE;
		}

		@Override
		public void run() {
			LogSolroZa.e("UploadManager", "run");
			boolean isNeedRefreshToken = false;
            if (!isSync) {
                mHandler.onStart(uploadFile);
            }
			try {
				String parentId = mk();
				// An empty id means neither the folder chain nor the file's stored folder id gave
				// a target, so the task fails before any encryption.
				if (!TextUtils.isEmpty(parentId)) {
					uploadFile.setFolderId(parentId);
				} else {
					throw unknowException;
				}
				// limit() and lock() return false whenever they do not throw, so the empty
				// branches are not taken and execution continues to getElement().
				if (limit()) {

				} else if (lock()) {

				} else {
					getElement();
					if (uploadFile.getElement() != null) {
						// The cache path and element are stored before any server call, so a
						// handler-mode attempt after a pause can reuse the encrypted file instead
						// of encrypting again.
						uploadFile.setEncFilePath(cacheFile.getAbsolutePath());
						if (!isSync) {
							mUploadDataHelper.putUploadFileEncElement(uploadFile);
						}
						// The content is already on the server. If a file with this name and
						// digest is already in the target folder, nothing is sent; otherwise
						// rapid() links the known content under this name.
						if (exist()) {
							if (existInFolder(0)) {
								success(null);
							} else if (rapid()) {

							} else {
								progressUpload();
							}
						} else {
							progressUpload();
						}
					}
				}
			}catch (SolrozaOpenAPIException info) {
				error(info);
			} catch (AuthenticationException e) {
				isNeedRefreshToken = true;
			} catch (FileNotFoundException info) {
				error(new com.jd.upload.pojo.FileNotFoundException());
			} catch (BeyondTypeLimitException info) {
				info.printStackTrace();
				error(new FileTypeBeyondLimitException());
			} catch (BeyondLengthLimitException info) {
				info.printStackTrace();
				error(new FileLengthBeyondLimitException());
			}
			// Example: refreshTime becomes 1 and then 2 on the first two failures, each followed
			// by a refresh and a rerun. At 3, or whenever the refresh fails, the task errors and
			// the user is logged out if stay-signed-in is set.
			if (isNeedRefreshToken) {
				refreshTime++;
				if (refreshTime < REFRESH_TOKEN_MAX_TIME && refreshToken()) {
					run();
				} else {
					error(unknowException);
					logout();
				}
			}
		}

		/**
		 * Forces a logout notification only when the user chose to stay signed in.
		 */
		private void logout() {
			if (ServiceContainer.getInstance().getAppStateService()
					.isStaySignIn(context)) {
				NotificationUtil.logout(context);
			}
		}

		/**
		 * Logs in again with the stored account and MD5 password, without going through
		 * mUploadSyncHelper. It posts the request parameters as a UTF-8 form, reads the whole
		 * body, and parses it with the request's own parser. It returns true only when the result
		 * is a LoginResult whose state is not "3", after saving its access token; any exception
		 * gives false.
		 */
		private boolean refreshToken() {
			HttpClient client = SSLSocketFactoryEx.getNewHttpClient();
			RefreshTokenParameters lp = new RefreshTokenParameters();
			lp.setEmail(ServiceContainer.getInstance().getAppStateService()
					.getLoginAccount(context));
			lp.setPassword(ServiceContainer.getInstance().getAppStateService()
					.getMD5Password(context));
			RefreshTokenRequest lr = new RefreshTokenRequest(lp, context);
			lr.setJsonResult(true);
			HttpPost hp = new HttpPost();
			try {
				Log.i("url", "11" + lr.getRequestURL());
				HttpResponse response;
				StringBuffer sb = new StringBuffer();
				Hashtable<String, String> parameters = lr.getParameters();
				if (parameters != null) {
					Enumeration<String> es = parameters.keys();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					while (es.hasMoreElements()) {
						String key = es.nextElement();
						String value = parameters.get(key);
						NameValuePair nvp = new BasicNameValuePair(key, value);
						params.add(nvp);
					}
					hp.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				}
				// Adds the client type as an extra query parameter when the URL already has a
				// query, and otherwise starts one; for example, .../token?a=1 becomes
				// .../token?a=1&clienttype=android.
				if (lr.getRequestURL().contains("?"))
					hp.setURI(new URI(lr.getRequestURL()
							+ "&clienttype=android"));
				else {
					hp.setURI(new URI(lr.getRequestURL()
							+ "?clienttype=android"));
				}
				Log.d("lalala", "lalala+before_execute");
				response = client.execute(hp);
				Log.d("lalala", "lalala+after_execute");
				InputStream is = response.getEntity().getContent();
				BufferedReader in = new BufferedReader(new InputStreamReader(is,"UTF-8"));
				String readLine;
				while ((readLine = in.readLine()) != null) {
					sb.append(readLine);
				}
				Log.e("getResult", "getResult" + lr.getRequestURL());
				// the response carries the access token, so only its length is logged
				Log.e("getResult", "getResult length:" + sb.length());
				HttpResult lastResult = lr.getParser().parseJSONResult(
						new JSONObject(sb.toString()));
				if (lastResult instanceof LoginResult) {
					LoginResult loginResult = (LoginResult) lastResult;
					// State "3" ends the refresh with false, which makes run() report an error and
					// log out.
					if (loginResult.getState().equals("3")) {
						SolrozaException ex = new SolrozaException(200);
						ex.setMsgId(R.string.login_account_already_quit);
						Log.e("reFreshToken", "1");
						return false;
					}
					ServiceContainer.getInstance().getAppStateService()
							.setAccessToken(context, loginResult.getAccess_token());
					Log.e("reFreshToken", "2");
					return true;
				} else {
					Log.e("reFreshToken", "3");
					return false;
				}
			} catch (Exception e) {
				LogSolroZa.e("[HttpRequestHandler]",
						lr.getRequestURL() + "_exception:", e);
				e.printStackTrace();
				Log.e("reFreshToken", "4");
				return false;
			}
		}

		/**
		 * The limit helper throws when the path breaks the type or length limits; otherwise the
		 * method returns false, so it can stop the task only by throwing.
		 */
		private boolean limit() throws CancelException, FileNotFoundException,
				BeyondLengthLimitException, BeyondTypeLimitException {
			LogSolroZa.e("UploadManager", "limit");
			if (isCancel()) {
				throw new CancelException();
			}
			ServiceContainer.getInstance().getLimitHelper(context)
					.checkFilePathInLimit(uploadFile.getPath());
			return false;
		}

		/**
		 * Acts only as a cancel checkpoint and returns false.
		 */
		private boolean lock() throws SolrozaOpenAPIException,
				AuthenticationException {
			LogSolroZa.e("UploadManager", "lock");
			if (isCancel()) {
				throw new CancelException();
			}
			return false;

		}

		/**
		 * 构建文件夹目录
		 * 
		 * @throws SolrozaOpenAPIException
		 * @throws AuthenticationException
		 */
		private String mk() throws SolrozaOpenAPIException,
				AuthenticationException {
			LogSolroZa.e("UploadManager", "mk");
			if (isCancel()) {
				throw new CancelException();
			}
			// Element 0 of the chain is the root folder id and the rest are folder names, each
			// created under the one before. Files shared from another app go under the root, a
			// fixed folder and the upload folder name. Sync files go under the backup folder name
			// plus one more folder, whose name FileUtil derives from the source file's parent
			// path. Other files have no chain and use their stored folder id.
			List<String> remoteFolders = null;
			String remoteFolder;
			String parentid;
			// 如果是外部分享消息
			if (uploadFile.isShareFromOtherApp()) {
				remoteFolders = new ArrayList<String>();
				remoteFolders.add(ServiceContainer.getInstance().getAppStateService().getRootDirId(context));
				remoteFolders.add("手机备份");
				remoteFolders.add(SyncFileEntity.REMOTE_FOLDER_NAME_UPLOAD);
			}else if(isSync){
				remoteFolders = new ArrayList<String>();
				remoteFolders.add(ServiceContainer.getInstance().getAppStateService().getRootDirId(context));
				remoteFolders.add("手机备份");
				remoteFolders.add(SyncFileEntity.REMOTE_FOLDER_NAME_BACKUP);
				remoteFolders.add(FileUtil.getFileNameWithDot(srcFile.getParent()));
			}
			if (remoteFolders != null && remoteFolders.size() > 0) {
				HashMap<String, String> folderNameFolderIdMap = new HashMap<String, String>();
				String remoteFolderParentID;
				// Example: [rootId, A, B] creates A under rootId and stores A's id in the map,
				// then creates B under that id. The loop starts at 1 because element 0 is already
				// an id, and it stops early on cancel or on a failed creation.
				for (int i = 1; i < remoteFolders.size() && !isCancel(); i++) {
					if (i != 1) {
						remoteFolderParentID = folderNameFolderIdMap
								.get(remoteFolders.get(i - 1));
					} else {
						remoteFolderParentID = remoteFolders.get(i - 1);
					}
					remoteFolder = remoteFolders.get(i);
					// A name already in the map was created earlier in this loop and is skipped;
					// the map is keyed by name, so equal names in the chain share one id.
					if (TextUtils.isEmpty(folderNameFolderIdMap.get(remoteFolder))) {
						CreateFolderParameter cp = new CreateFolderParameter(
								context);
						cp.setName(remoteFolder);
						cp.setCreateTime(StringUtil
								.getUTCISODate(System.currentTimeMillis()));
						cp.setType("folder");
						cp.setParent(new Parent(remoteFolderParentID,
								"folder"));
						CreateFolderRequest cr = new CreateFolderRequest(cp,
								false, context, "overwrite");
						try {
							// Stored in request_method like every other blocking request, so a
							// cancel can abort the folder creation.
							request_method = mUploadSyncHelper.initMethod(cr);
							HttpResult info = mUploadSyncHelper.getResult(cr, request_method);
							// A null result or an ErrorsInfo stops the chain. The last name then
							// has no id, mk() returns null, and run() fails with unknowException.
							if (info == null) {
								LogSolroZa.e("UploadManager", "创建目录结果为null--path："
										+ remoteFolder);
								break;
							} else if (info instanceof FolderInfo) {
								LogSolroZa.e("UploadManager", remoteFolder
										+ ":创建成功");
								folderNameFolderIdMap.put(remoteFolder,
										((FolderInfo) info).getId());
								FolderInfo folderInfo = ((FolderInfo) info);
								folderInfo.setShare(0);
								folderInfo.setShared(false);
								ServiceContainer.getInstance()
										.getDMVController(context)
										.getFolderHelper()
										.insertORupdateFolder(folderInfo);
							} else if (info instanceof ErrorsInfo) {
								LogSolroZa.e("UploadManager", remoteFolder
										+ ":ErrorsInfo:"
										+ ((ErrorsInfo) info).getCode());
								LogSolroZa.e(
										"UploadManager",
										remoteFolder
												+ ":ErrorsInfo:"
												+ ((ErrorsInfo) info)
														.getErrorCode());
								LogSolroZa.e("UploadManager", remoteFolder
										+ ":ErrorsInfo:"
										+ ((ErrorsInfo) info).getMessage());
								LogSolroZa
										.e("UploadManager", remoteFolder
												+ ":remoteFolderParentID:"
												+ remoteFolderParentID);
								if (((ErrorsInfo) info).getCode() == 404) {
									LogSolroZa.e("UploadManager",
											remoteFolderParentID + ":404");
									folderNameFolderIdMap.remove(remoteFolders
											.get(i - 1));
								}
								break;
							}
						} catch (IOException | URISyntaxException e) {
							e.printStackTrace();
							throw unknowException;
						}
					} else {
						LogSolroZa.e("UploadManager", remoteFolder + ":已创建");
					}
				}
				// The last folder's id becomes the upload target; a cancel during the loop is
				// raised here as CancelException rather than returning part of the chain.
				if (!isCancel()) {
					parentid = folderNameFolderIdMap.get(remoteFolders
							.get(remoteFolders.size() - 1));
					folderNameFolderIdMap.clear();
					folderNameFolderIdMap = null;
				} else {
					throw new CancelException();
				}
			} else {
				// No chain to build: the caller-provided folder id is used as it is, even when
				// empty.
				parentid = uploadFile.getFolderId();
			}
			return parentid;
		}

		/**
		 * Reuses the encrypted cache only when the stored element's enc_size equals the cache
		 * file's length; anything else re-encrypts. Example: a stored element with enc_size
		 * 1,048,592 and a cache file of that length skip init(), and only src_size is refreshed
		 * from the source file.
		 */
		private void getElement() throws CancelException, UnknowException {
			LogSolroZa.e("UploadManager", "getElement");
			if (isCancel()) {
				throw new CancelException();
			}
			if (uploadFile.getElement() != null) {
				cacheFile = new File(uploadFile.getEncFilePath());
				if (cacheFile.isFile() && cacheFile.exists()
						&& cacheFile.length() == uploadFile.getElement().getEnc_size()) {
					uploadFile.getElement().setSrc_size(srcFile.length());
					LogSolroZa.e("UploadManager", "this file has cache element in db");
				} else {
					uploadFile.setElement(init());
				}
			} else {
				uploadFile.setElement(init());
			}
			if (isCancel()) {
				throw new CancelException();
			}
		}

		@SuppressLint("NewApi")
		private EncElement init() throws CancelException, UnknowException {
			if (isCancel()) {
				throw new CancelException();
			}
			LogSolroZa.i("UploadManager:init()", uploadFile.getPath()
					+ " start init.");
			EncElement element = new EncElement();
			CipherInputStream cis = null;
			DigestInputStream dis = null;
			FileOutputStream output = null;
			long enc_size = 0;
			long src_size = 0;
			byte[] bytes = new byte[4096];
			byte sharedkeykey[] = new byte[32];
			// The timestamp prefix separates cache files of repeated attempts with the same upload
			// name; sync and handler tasks use different cache directories.
			if (isSync) {
				cacheFile = new File(FileUtil.getAutoCacheDirectory(context),
						System.currentTimeMillis() + uploadFile.getUploadName());
			} else {
				cacheFile = new File(context.getExternalCacheDir(),
						System.currentTimeMillis() + uploadFile.getUploadName());
			}
			if (cacheFile.exists() && cacheFile.isFile())
				cacheFile.delete();
			try {
				output = new FileOutputStream(cacheFile);
				MessageDigest shaenc = MessageDigest.getInstance("SHA1");
				Cipher cipher = Cipher.getInstance("AES");
				// storageKey is hex: its raw bytes are the AES key, and their Base64 form is what
				// EccHelper encrypts into enc_key.
				String storageKey = SurLinkUtil.generateRandomStorageKey();
				String base64_sto_key = Base64.encodeBase64String(Hex
						.decodeHex(storageKey.toCharArray()));
				EccHelper eh = EccHelper.getInstance(privateKey);
				String enc_key = eh.encrypt(privateKey, base64_sto_key);

				byte[] temp = Hex.decodeHex(storageKey.toCharArray());
				SecretKeySpec keySpec = new SecretKeySpec(temp, "AES");

				dis = new DigestInputStream(new FileInputStream(srcFile));
				cipher.init(Cipher.ENCRYPT_MODE, keySpec);
				cis = new CipherInputStream(new DeflaterInputStream(dis),
						cipher);
				// Reading stops on cancel or when read returns a count of zero or less.
				while (!isCancel()) {
					int count = cis.read(bytes);
					if (count <= 0) {
						break;
					}
					shaenc.update(bytes, 0, count);
					enc_size += count;
					output.write(bytes, 0, count);
				}
				if (isCancel()) {
					throw new CancelException();
				}
				// src_digest is the MD5 hex, the SHA-1 hex and the size in hex, joined together;
				// for example, a 4096-byte source ends with "1000".
				src_size = dis.getSize();
				String src_digest = dis.getMD5() + dis.getSHA1()
						+ Long.toHexString(src_size);
				String enc_digest = Hex.encodeHexString(shaenc.digest());
				// sharedkeykey takes bytes 16–31 and 48–63 of the 64-byte SHA-512 of the plain
				// file, giving 32 bytes that depend only on the content; exist() uses it to unwrap
				// other copies' shared keys.
				byte[] temp2 = Hex.decodeHex(dis.getSHA512().toCharArray());
				System.arraycopy(temp2, 16, sharedkeykey, 0, 16);
				System.arraycopy(temp2, 48, sharedkeykey, 16, 16);
				// The storage key is passed as the hex of its Base64 text, not the hex of the raw
				// key, and is wrapped with sharedkeykey.
				String shareKey = SurLinkUtil
						.generateSharedKeyFromStorageKey(
								Hex.encodeHexString(Base64.encodeBase64(Hex
										.decodeHex(storageKey.toCharArray()))),
								sharedkeykey);
				element.setEnc_digest(enc_digest);
				element.setEnc_size(enc_size);
				element.setEnc_StorageKey(enc_key);
				element.setSharedKey(shareKey);
				element.setSrc_digest(src_digest);
				element.setSrc_size(src_size);
				element.setStorageKey(storageKey);
				element.setSharedkeykey(sharedkeykey);
			} catch (Exception e) {
				element = null;
				if (isCancel()) {
					throw new CancelException();
				}
				e.printStackTrace();
				throw unknowException;
			} finally {
				// Closing can fail too, with the same cancel-or-unknown mapping; an exception
				// thrown here replaces any exception coming from the try block.
				try {
					if (dis != null)
						dis.close();
					if (cis != null)
						cis.close();
					if (output != null)
						output.close();
				} catch (Exception e) {
					if (isCancel()) {
						throw new CancelException();
					}
					e.printStackTrace();
					throw unknowException;
				}
			}
			if (isCancel()) {
				throw new CancelException();
			}
			return element;
		}

		/**
		 * Asks the server for stored copies that match this file's source digest in the target
		 * folder. Returns false on 404, on transport errors (lastResult stays null) and when no
		 * candidate matches; other API errors propagate.
		 */
		private boolean exist() throws SolrozaOpenAPIException,
				AuthenticationException {
			LogSolroZa.e("UploadManager", "exist");
			if (isCancel()) {
				throw new CancelException();
			}
			ExistTaskRequest existTaskRequest = new ExistTaskRequest(context,
					uploadFile.getElement().getSrc_digest(),
					uploadFile.getFolderId());
			HttpResult lastResult = null;
			try {
				request_method = mUploadSyncHelper.initMethod(existTaskRequest);
				lastResult = mUploadSyncHelper.getResult(existTaskRequest,
						request_method);
			} catch (IOException | URISyntaxException e) {
				e.printStackTrace();
			} catch (SolrozaOpenAPIException e) {
				e.printStackTrace();
				if (e.getCode() == 404)
					return false;
				else
					throw e;
			}
			if (isCancel()) {
				throw new CancelException();
			}
			if (lastResult == null)
				return false;
			if (lastResult instanceof ExistInfo) {
				ExistInfo existInfo = (ExistInfo) lastResult;
				// Each EncryptKey describes one stored copy: its shared key, its plain and
				// encrypted digests, and its sizes.
				List<EncryptKey> infos = new Gson().fromJson(
						existInfo.getData(),
						new TypeToken<List<EncryptKey>>() {
						}.getType());
				DigestInputStream tmpdis = null;
				InputStream tmpcis = null;
				for (EncryptKey encryptKey : infos) {
					try {
						String sharekey = encryptKey.getShareKey();
						String hash = encryptKey.getHash();
						String enchash = encryptKey.getEnc_hash();
						long size = encryptKey.getSize();
						long enc_size = encryptKey.getEnc_size();
						// The local sharedkeykey, taken from the file's content, unwraps the
						// candidate's shared key into its storage key; a different file gives a
						// different key, and the digests below then differ.
						String retstoragekey = SurLinkUtil
								.decryptSharedKeyToStorage(
										Hex.encodeHexString(Base64
												.decodeBase64(sharekey)),
										uploadFile.getElement()
												.getSharedkeykey());
						byte[] tmpbuffer = new byte[4096];
						long tmpenc_size = 0;
						MessageDigest tmpsha1 = MessageDigest
								.getInstance("SHA1");
						tmpdis = new DigestInputStream(new FileInputStream(
								srcFile));
						byte[] temp = Base64.decodeBase64(Hex
								.decodeHex(retstoragekey.toCharArray()));
						SecretKeySpec tmpkeySpec = new SecretKeySpec(temp,
								"AES");
						Cipher tmpcipher = Cipher.getInstance("AES");
						tmpcipher.init(Cipher.ENCRYPT_MODE, tmpkeySpec);
						tmpcis = new CipherInputStream(
								new DeflaterInputStream(tmpdis), tmpcipher);
						// Encrypts the source again with the candidate's key only to hash the
						// result; nothing is written.
						while (!isCancel()) {
							int length = tmpcis.read(tmpbuffer);
							if (length <= 0) {
								break;
							}
							tmpsha1.update(tmpbuffer, 0, length);
							tmpenc_size += length;
						}
						if (isCancel()) {
							throw new CancelException();
						}
						long tmpsrc_size = tmpdis.getSize();
						String tmpsrc_digest = tmpdis.getMD5()
								+ tmpdis.getSHA1()
								+ Long.toHexString(tmpsrc_size);
						String tmpenc_digest = Hex.encodeHexString(tmpsha1
								.digest());
						// Only a match on both digests and both sizes adopts the candidate.
						if (tmpsrc_digest.equals(hash)
								&& tmpenc_digest.equals(enchash)
								&& size == tmpsrc_size
								&& enc_size == tmpenc_size) {
							// Turns the unwrapped key into the Base64-of-raw-key form that init()
							// gives to EccHelper, so enc_key has the same shape as a freshly
							// generated one.
							String base64storgeKey = Base64
									.encodeBase64String(Hex.decodeHex(Hex
											.encodeHexString(Base64
													.decodeBase64(Hex
															.decodeHex(retstoragekey
																	.toCharArray())))
											.toCharArray()));
							EccHelper eh = EccHelper
									.getInstance(privateKey);
							String tmpenc_key = eh.encrypt(privateKey,
									base64storgeKey);

							// The element now carries the candidate's keys and digests, which
							// rapid() sends so the server can link its existing content.
							EncElement element = uploadFile.getElement();
							element.setEnc_digest(tmpenc_digest);
							element.setSrc_digest(tmpsrc_digest);
							element.setEnc_StorageKey(tmpenc_key);
							element.setStorageKey(Hex.encodeHexString(temp));
							element.setSharedKey(Hex.encodeHexString(Base64
									.decodeBase64(sharekey)));
							element.setSrc_size(tmpsrc_size);
							element.setEnc_size(tmpenc_size);
							uploadFile.setElement(element);
							return true;
						}
					} catch (Exception e) {
						if (isCancel()) {
							throw new CancelException();
						}
					} finally {
						try {
							if (tmpcis != null)
								tmpcis.close();
							if (tmpdis != null)
								tmpdis.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			return false;
		}

		/**
		 * Pages through the target folder 200 entries at a time, using the listing request that
		 * fits the file's share state. Returns true when an entry has the upload name and a digest
		 * contained in this file's src_digest. Example: a folder of 450 entries is read at offsets
		 * 0, 200 and 400, and the 50-entry last page ends the search. An ErrorsInfo result counts
		 * as not found.
		 */
		private boolean existInFolder(int offset)
				throws SolrozaOpenAPIException, AuthenticationException {
			LogSolroZa.i("UploadManager:existInFolder()", uploadFile.getPath()
					+ " start existInFolder.");
			if (isCancel()) {
				throw new CancelException();
			}
			HttpOpenApiRequest fir = null;
			// A shared file takes the shared listing regardless of getShare(); share values 0, 1
			// and 2 select the folder, own-share and received-share listings.
			if (uploadFile.isShared())
				fir = new SharedItemRequest(context, uploadFile.getFolderId(),
						offset, 200);
			else if (uploadFile.getShare() == 0) {
				FolderContentParameter parameter = new FolderContentParameter(
						context);
				parameter.setFolderId(uploadFile.getFolderId());
				parameter.setFolderOnly(false);
				parameter.setLimit(200);
				parameter.setOffset(offset);
				parameter.setReturnType("total");
				fir = new FolderContentRequest(parameter, context);
			} else if (uploadFile.getShare() == 1) {
				fir = new MyShareItemRequest(context, uploadFile.getFolderId(),
						offset, 200);
			} else if (uploadFile.getShare() == 2) {
				fir = new ReceivedShareItemRequest(context,
						uploadFile.getFolderId(), offset,
						200);
			}
			try {
				request_method = mUploadSyncHelper.initMethod(fir);
				HttpResult result = mUploadSyncHelper.getResult(fir,
						request_method);
				if (isCancel()) {
					throw new CancelException();
				}
				if (result instanceof ErrorsInfo) {
					return false;
				} else if (result instanceof FolderContentResult) {
					List<FileInfo> files = ((FolderContentResult) result)
							.getFileList();
					if (files != null && files.size() != 0) {
						for (FileInfo fileInfo : files) {
							if (fileInfo.getName().equals(
									uploadFile.getUploadName())
									&& uploadFile
											.getElement()
											.getSrc_digest()
											.contains(fileInfo.getDigest())) {
								return true;
							}
						}
						// a full page means more entries may follow
						return files.size() == 200
								&& existInFolder(offset
										+ 200);
					}
				}
			} catch (IOException | URISyntaxException e) {
				e.printStackTrace();
				throw unknowException;
			}
			return false;
		}

		/**
		 * Asks the server to create the file from content it already holds, sending only digests,
		 * sizes and keys; keys stored as hex are resent as URL-safe Base64 of their bytes. The
		 * returned FileInfo finishes the task. 409 counts as success, and 404 falls back to a real
		 * upload. The 400 codes 10101, 10103 and 10104 become the lock, type and length
		 * exceptions, and other errors propagate to run().
		 */
		private boolean rapid() throws SolrozaOpenAPIException,
				AuthenticationException {
			LogSolroZa.e("UploadManager", "rapid");
			if (isCancel()) {
				throw new CancelException();
			}
			RapidUploadParametersEnc para = new RapidUploadParametersEnc(
					context);
			para.setFile(srcFile);
			para.setUploadName(uploadFile.getUploadName());
			para.setParentid(uploadFile.getFolderId());
			para.setConvert(true);
			para.setOndup(ondup);
			para.setDigest(uploadFile.getElement().getSrc_digest());
			para.setEncdigest(uploadFile.getElement().getEnc_digest());
			para.setEncfilesize(uploadFile.getElement().getEnc_size());
			try {
				para.setEnckey(Base64.encodeBase64URLSafeString(Hex
						.decodeHex(uploadFile.getElement().getEnc_StorageKey()
								.toCharArray())));
				para.setSharekey(Base64.encodeBase64URLSafeString(Hex
						.decodeHex(uploadFile.getElement().getSharedKey()
								.toCharArray())));
				para.setSecKey(Base64.encodeBase64URLSafeString(Hex
						.decodeHex(uploadFile.getElement().getStorageKey()
								.toCharArray())));
			} catch (DecoderException e) {
				e.printStackTrace();
				throw unknowException;
			}
			RapidTaskRequest rapidTaskRequest = new RapidTaskRequest(context,
					para);
			try {
				request_method = mUploadSyncHelper.initMethod(rapidTaskRequest);
				HttpResult info = mUploadSyncHelper.getResult(rapidTaskRequest,
						request_method);
				if (isCancel()) {
					throw new CancelException();
				}
				if (info == null) {
					throw unknowException;
				}
				success((FileInfo) info);
				return true;
			} catch (IOException | URISyntaxException e) {
				e.printStackTrace();
				throw unknowException;
			} catch (SolrozaOpenAPIException info) {
				switch (info.getCode()) {
				case 400:
					switch (info.getErrorCode()) {
					case "10101":
                        throw new FileLockException();
					case "10103":
                        throw new FileTypeBeyondLimitException();
					case "10104":
                        throw new FileLengthBeyondLimitException();
					}
					LogSolroZa.e("UploadManager:rapid()", uploadFile.getPath()
							+ " not exist on the cloud." + info.getCode());
                    throw info;
				case 409:
					LogSolroZa.e("UploadManager:rapid()", uploadFile.getPath()
							+ " not exist on the cloud.409");
                    success(null);
					return true;
				case 404:
					LogSolroZa.e("UploadManager:rapid()", uploadFile.getPath()
							+ " not exist on the cloud.404");
                    progressUpload();
					return true;
				case 401:
				case 507:
				case 503:
				case 403:
					LogSolroZa.e("UploadManager:rapid()", uploadFile.getPath()
							+ " not exist on the cloud." + info.getCode());
                    throw info;
				default:
					LogSolroZa.e("UploadManager:rapid()", uploadFile.getPath()
							+ " not exist on the cloud.null");
                    throw info;
				}
			}
		}

		/**
		 * Encrypted sizes above 5 MiB (5,242,880 bytes) use the resumable path, and anything up to
		 * that goes in one multipart request; for example, enc_size 6,000,000 takes the chunked
		 * path and 5,000,000 the normal one.
		 */
		private void progressUpload() throws SolrozaOpenAPIException,
				AuthenticationException {
			LogSolroZa.e("UploadManager",
					"progressUpload:" + uploadFile.getElement().getEnc_size());
			if (uploadFile.getElement().getEnc_size() > 5 * 1024 * 1024) {// 大文件上传
				String offset = "";
				// A URL from an earlier attempt is reused and only the offset is asked again. A
				// new URL is persisted first in handler mode so that a later attempt can resume
				// with it.
				if (TextUtils.isEmpty(uploadFile.getBigFileUploadUrl())) {
					uploadFile.setBigFileUploadUrl(getURI());
					if (!isSync) {
						mUploadDataHelper.putUploadFileUrl(uploadFile);
					}
					if (!TextUtils.isEmpty(uploadFile.getBigFileUploadUrl())) {
						offset = getOffset();
					}
				} else {
					Log.e("progressUpload",
							"cacheUrl:" + uploadFile.getBigFileUploadUrl());
					offset = getOffset();
				}
				// An empty offset skips the upload; getOffset returns "0" rather than an empty
				// string on API errors or an empty result.
				if (!TextUtils.isEmpty(offset)) {
					mutiUpload(offset);
				}
			} else {// 小文件上传
				normalUpload();
			}
		}

		/**
		 * Fetches the resumable upload URL for the target folder and appends the client type. A
		 * result that is not a UriInfo gives null, which leaves the URL empty and skips the
		 * chunked upload.
		 */
		private String getURI() throws SolrozaOpenAPIException,
				AuthenticationException {
			LogSolroZa.e("UploadManager", "getURI");
			if (isCancel()) {
				throw new CancelException();
			}
			GetUploadUrlTaskRequest guutr = new GetUploadUrlTaskRequest(context,
					uploadFile.getFolderId());
			try {
				request_method = mUploadSyncHelper.initMethod(guutr);
				HttpResult info = mUploadSyncHelper.getResult(guutr,
						request_method);
				if (isCancel()) {
					throw new CancelException();
				}
				if (info == null) {
					throw unknowException;
				} else if (info instanceof UriInfo) {
					String url = ((UriInfo) info).getData();
					url += "&clienttype=android";
					return url;
				}
				return null;
			} catch (IOException | URISyntaxException e) {
				e.printStackTrace();
				throw unknowException;
			}
		}

		private String getOffset() throws CancelException,
				AuthenticationException, UnknowException {
			LogSolroZa.e("UploadManager", "getOffset");
			if (isCancel()) {
				throw new CancelException();
			}
			GetUploadOffsetTaskRequest guotr = new GetUploadOffsetTaskRequest(
					context, uploadFile.getElement().getEnc_size(),
					uploadFile.getBigFileUploadUrl());
			HttpResult info;
			try {
				request_method = mUploadSyncHelper.initMethod(guotr);
				request_method.setHeader("Content-Range", "bytes */"
						+ uploadFile.getElement().getEnc_size());
				info = mUploadSyncHelper.getResult(guotr,
						request_method);
			} catch (IOException | URISyntaxException e) {
				e.printStackTrace();
				throw unknowException;
			} catch (SolrozaOpenAPIException e) {
				e.printStackTrace();
				return "0";
			}
			if (isCancel()) {
				throw new CancelException();
			}
			OffsetInfo offsetInfo = (OffsetInfo) info;
			if (offsetInfo == null)
				return "0";
			return offsetInfo.getData();
		}

		/**
		 * Sends the cache file from the given offset to the resumable URL, with the same metadata
		 * fields as normalUpload; a non-numeric offset falls back to 0. Error handling matches
		 * normalUpload, including the reset of the stored URL and element on an unrecognised 400.
		 */
		private void mutiUpload(String offset) throws SolrozaOpenAPIException,
				AuthenticationException {
			LogSolroZa.e("UploadManager", "mutiUpload offset:" + offset);
			if (isCancel()) {
				throw new CancelException();
			}
			MutiUploadParametersEnc para = new MutiUploadParametersEnc(context,
					uploadFile.getFileSize());
			para.setFile(new File(uploadFile.getEncFilePath()));
			para.setUploadName(uploadFile.getUploadName());
			para.setParentid(uploadFile.getFolderId());
			para.setConvert(true);
			para.setOndup(ondup);
			para.setDigest(uploadFile.getElement().getSrc_digest());
			para.setEncdigest(uploadFile.getElement().getEnc_digest());
			para.setEncfilesize(uploadFile.getElement().getEnc_size());
			try {
				para.setEnckey(Base64.encodeBase64URLSafeString(Hex
						.decodeHex(uploadFile.getElement().getEnc_StorageKey()
								.toCharArray())));
				para.setSharekey(Base64.encodeBase64URLSafeString(Hex
						.decodeHex(uploadFile.getElement().getSharedKey()
								.toCharArray())));
				para.setSecKey(Base64.encodeBase64URLSafeString(Hex
						.decodeHex(uploadFile.getElement().getStorageKey()
								.toCharArray())));
			} catch (DecoderException e) {
				e.printStackTrace();
				throw unknowException;
			}
			MutiUploadTaskRequest mutiUploadTaskRequest = new MutiUploadTaskRequest(
					context, para, uploadFile.getBigFileUploadUrl());
			FileInputStream inputStream = null;
			try {
				LogSolroZa.e("[Upload]", mutiUploadTaskRequest.getRequestURL());
				long off = 0;
				try {
					off = Long.parseLong(offset);
				} catch (NumberFormatException e) {
				}
				// cacheFile.length() is the total used for progress and the content length; it
				// equals the element's enc_size whether the cache was reused or just written.
				FileChannelEntity reqEntity = new FileChannelEntity(
						mutiUploadTaskRequest.getUploadFile(), off, mHandler,
						cacheFile.length(), uploadFile);
				request_method = mUploadSyncHelper.initUploadMethod(
						mutiUploadTaskRequest, reqEntity, uploadFile, off);
				HttpResult info = mUploadSyncHelper.doUploadResult(
						mutiUploadTaskRequest, request_method);
				if (info instanceof FileInfo) {
					success((FileInfo) info);
				} else
					throw unknowException;
			} catch (IOException e) {
				e.printStackTrace();
				if (isCancel()) {
					throw new CancelException();
				}
				e.printStackTrace();
				throw unknowException;
			} catch (SolrozaOpenAPIException e) {
				e.printStackTrace();
				switch (e.getCode()) {
				case 404:
				case 401:
				case 507:
				case 503:
				case 403:
					LogSolroZa.e("UploadManager:upload()", uploadFile.getPath()
							+ " uploading error." + e.getCode());
                    throw e;
				case 400:
					switch (e.getErrorCode()) {
					case "10101":
						throw new FileLockException();
					case "10104":
						throw new FileLengthBeyondLimitException();
					case "10103":
						throw new FileTypeBeyondLimitException();
					default:
						// An unrecognised 400 drops the cached URL, element and cache path, in
						// memory and in the database, so the next attempt encrypts again and asks
						// for a new URL.
						uploadFile.setBigFileUploadUrl("");
						uploadFile.setElement(null);
						uploadFile.setEncFilePath("");
						if (!isSync) {
							mUploadDataHelper.removeUploadFileUrlAndEncElement(uploadFile);
						}
					}
					LogSolroZa.e("UploadManager:upload()", uploadFile.getPath()
							+ " uploading error." + e.getCode());
					throw e;
				case 409:
					LogSolroZa.e("UploadManager:upload()", uploadFile.getPath()
							+ " uploading error." + e.getCode());
                    // 409 ends the task as a success without file details.
                    success(null);
					break;
				default:
					LogSolroZa.e("UploadManager:upload()", uploadFile.getPath()
							+ " uploading error.null");
                    if (isCancel()) {
						throw new CancelException();
					}
					throw e;
				}
			} finally {
				// Aborting after every outcome releases the connection held by this request.
				if (request_method != null) {
					request_method.abort();
				}
				if (inputStream != null)
					try {
						inputStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
			}
		}

		/**
		 * Streams the cache file from position onward and reports progress against enc_size; the
		 * content length is the number of bytes left. Example: enc_size 10,000,000 and position
		 * 4,000,000 give a length of 6,000,000 and an initial report of 40%.
		 */
		class FileChannelEntity extends FileEntity {
			private long position;
			private UpLoadHandler handler;
			private int step = 0;
			private boolean isCancel = false;
			private long enc_size;
			private UploadFile uploadFile;

			public FileChannelEntity(File file, Long position,
					UpLoadHandler handler, long enc_size, UploadFile uploadFile) {
				super(file, "application/octet-stream");
				this.position = position;
				this.handler = handler;
				this.enc_size = enc_size;
				this.uploadFile = uploadFile;
			}

			public void writeTo(OutputStream outstream) throws IOException {
				if (outstream == null) {
					throw new IllegalArgumentException(
							"Output stream may not be null");
				}
				FileInputStream inputStream = null;
				try {
					long num = 0;
					try {
						inputStream = new FileInputStream(this.file);
						long mPosition = this.position;
						if (0 != mPosition) {
							// skip may move fewer bytes than asked, and the count it returns is
							// what the first report and num start from.
							mPosition = inputStream.skip(mPosition);
                            LogSolroZa.e("FileChannelEntity", "the actual number of bytes skipped:" + mPosition);
							if (handler != null) {
								handler.onProcessUpdate(uploadFile,
										(int) (100 * mPosition / enc_size));
							}
						}
						int buffersize = 4096;
						byte[] tmp = new byte[buffersize];
						num = mPosition;
						// progress is reported in 5% steps
						int step1 = 20;
						while (!isCancel) {
							int length = inputStream.read(tmp);
							if (length <= 0) {
								break;
							}
							outstream.write(tmp, 0, length);
							num += length;
							// step counts the 5% steps already reported. With enc_size 1,000,000,
							// step rises to 1 once num reaches 50,000, and the handler sees 5. On
							// a resume, step starts at 0, so each chunk triggers one report until
							// step catches up with the position.
							if (step1 * num / enc_size > step) {
                                step++;
								if (handler != null) {
									handler.onProcessUpdate(uploadFile,
											(int) (100 * num / enc_size));
								}
							}
						}
					} catch (Exception e) {
                        e.printStackTrace();
						if (e instanceof IOException) {
							throw (IOException) e;
						}
					}
				} finally {
					if (inputStream != null)
						inputStream.close();
					// The output stream is closed here as well, so the body is complete when
					// writeTo returns.
					outstream.close();
				}
				// A cancelled entity ends with an unchecked exception, after both streams are
				// closed.
				if (isCancel) {
					throw new RuntimeException("Stub!");
				}
			}

			public boolean isCancel() {
				return isCancel;
			}

			public void setIsCancel(boolean isCancel) {
				this.isCancel = isCancel;
			}

			@Override
			public long getContentLength() {
				return enc_size - position;
			}
		}

		/**
		 * 小文件直接上传
		 * 
		 * @throws SolrozaOpenAPIException
		 * @throws AuthenticationException
		 */
		private void normalUpload() throws SolrozaOpenAPIException,
				AuthenticationException {
			LogSolroZa.e("UploadManager", "normalUpload");
			if (isCancel()) {
				throw new CancelException();
			}
			// Builds one multipart request: each request parameter becomes a UTF-8 text part, and
			// the cache file becomes the "file" part.
			NormalUploadParametersEnc para = new NormalUploadParametersEnc(
					context, uploadFile.getFileSize());
			para.setFile(new File(uploadFile.getEncFilePath()));
			para.setUploadName(uploadFile.getUploadName());
			para.setParentid(uploadFile.getFolderId());
			para.setConvert(true);
			para.setOndup(ondup);
			para.setDigest(uploadFile.getElement().getSrc_digest());
			para.setEncdigest(uploadFile.getElement().getEnc_digest());
			para.setEncfilesize(uploadFile.getElement().getEnc_size());
			try {
				para.setEnckey(Base64.encodeBase64URLSafeString(Hex
						.decodeHex(uploadFile.getElement().getEnc_StorageKey()
								.toCharArray())));
				para.setSharekey(Base64.encodeBase64URLSafeString(Hex
						.decodeHex(uploadFile.getElement().getSharedKey()
								.toCharArray())));
				para.setSecKey(Base64.encodeBase64URLSafeString(Hex
						.decodeHex(uploadFile.getElement().getStorageKey()
								.toCharArray())));
			} catch (DecoderException e) {
				e.printStackTrace();
				throw unknowException;
			}
			NormalUploadTaskRequest normalUploadTaskRequest = new NormalUploadTaskRequest(
					context, para);
			CustomMultipartEntity reqEntity = new CustomMultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY,
					Charset.forName("UTF-8"),
					new CustomMultipartEntity.ProgressListener() {

						// Reports only when progress passes the next multiple of 5 above the last
						// step, and also stores the percentage on uploadFile. Example: enc_size
						// 1,000 and num 60 give 6, which passes 5, so 6 is reported and the next
						// report needs more than 10.
						final long enc_size = uploadFile.getElement()
								.getEnc_size();
						int step = 1;

						@Override
						public void transferred(long num) {
							long progress = 100 * num / enc_size;
							if (progress > step * 5) {
								uploadFile.setProgress((int) progress);
								if (isSync) {
									syncListener.progress(progress);
								} else {
									mHandler.onProcessUpdate(uploadFile,(int) progress);
								}
								step++;
							}
						}
					});
			FileInputStream inputStream = null;
			try {
				LogSolroZa.e("[Upload]", normalUploadTaskRequest.getRequestURL());
				Hashtable<String, String> parameters = normalUploadTaskRequest
						.getParameters();
				if (parameters != null) {
					Enumeration<String> es = parameters.keys();
					while (es.hasMoreElements()) {
						String key = es.nextElement();
						String value = parameters.get(key);
						StringBody vb = new StringBody(value,
								Charset.forName("UTF-8"));
						reqEntity.addPart(key, vb);
					}
				}
				inputStream = new FileInputStream(
						normalUploadTaskRequest.getUploadFile());
				InputStreamBody fileBody = new InputStreamBody(inputStream,
						"application/octet-stream") {

					// The declared length is enc_size, so the cache file must hold exactly that
					// many bytes for the multipart length to be right.
					@Override
					public long getContentLength() {
						return uploadFile.getElement().getEnc_size();
					}
				};
				reqEntity.addPart("file", fileBody);
				// Offset 0: small files are always sent whole.
				request_method = mUploadSyncHelper.initUploadMethod(
						normalUploadTaskRequest, reqEntity, uploadFile, 0);
				HttpResult info = mUploadSyncHelper.doUploadResult(
						normalUploadTaskRequest, request_method);
				if (info instanceof FileInfo) {
					success((FileInfo) info);
				} else
					throw unknowException;
			} catch (IOException e) {
				e.printStackTrace();
				if (isCancel()) {
					throw new CancelException();
				}
				e.printStackTrace();
				throw unknowException;
			} catch (SolrozaOpenAPIException e) {
				e.printStackTrace();
				switch (e.getCode()) {
				case 404:
				case 401:
				case 507:
				case 503:
				case 403:
					LogSolroZa.e("UploadManager:upload()", uploadFile.getPath()
							+ " uploading error." + e.getCode());
                    throw e;
				case 400:
					switch (e.getErrorCode()) {
					case "10101":
						throw new FileLockException();
					case "10104":
						throw new FileLengthBeyondLimitException();
					case "10103":
						throw new FileTypeBeyondLimitException();
					default:
						uploadFile.setBigFileUploadUrl("");
						uploadFile.setElement(null);
						uploadFile.setEncFilePath("");
						if (!isSync) {
							mUploadDataHelper.removeUploadFileUrlAndEncElement(uploadFile);
						}
					}
					LogSolroZa.e("UploadManager:upload()", uploadFile.getPath()
							+ " uploading error." + e.getCode());
					throw e;
				case 409:
					LogSolroZa.e("UploadManager:upload()", uploadFile.getPath()
							+ " uploading error." + e.getCode());
                    success(null);
					break;
				default:
					LogSolroZa.e("UploadManager:upload()", uploadFile.getPath()
							+ " uploading error.null");
                    if (isCancel()) {
						throw new CancelException();
					}
					throw e;
				}
			} finally {
				if (request_method != null) {
					request_method.abort();
				}
				if (inputStream != null)
					try {
						inputStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
			}
		}

		/**
		 * Separates pauses from failures. A pause (a CancelException, or a status already set to
		 * paused) keeps the cache file in handler mode, so a later task whose stored element
		 * matches can skip encryption; sync mode deletes it. A failure deletes the cache, sets
		 * ERROR and the error code on the file, and shows a notification for 507. In handler mode
		 * the task leaves the map before the handler is told, so the callback can start a new
		 * upload.
		 */
		private void error(SolrozaOpenAPIException info) {
			LogSolroZa.e("UploadManager", "error code:" + info.getCode()
					+ " errorCode:" + info.getErrorCode());
			if (info instanceof CancelException || isCancel()) {
				uploadFile.setStatus(UploadManager.TASK_STATUS_PAUSE);
				if (isSync) {	 
					if(cacheFile != null)
						cacheFile.delete();
					syncListener.error(uploadFile, info);
				}else{
					synchronized (uploadLock) {
						uploadFiles.remove(uploadFile.get_id());
					}
					mHandler.onCanncel(uploadFile);
				}
			} else {
				if(cacheFile != null)
					cacheFile.delete();
				uploadFile.setStatus(UploadManager.TASK_STATUS_ERROR);
				uploadFile.setErrorCode(info.getCode());
				if(info.getCode() == 507){
					NotificationUtil.sendUpload507Notify(context, context.getString(R.string.upload_error), context.getString(R.string.upload_error_507));
				}				
				if (isSync) {
					syncListener.error(uploadFile, info);
				}else{
					synchronized (uploadLock) {
						uploadFiles.remove(uploadFile.get_id());
					}
					mHandler.onException(uploadFile, info);
				}
			}
		}

		/**
		 * file is null when the file already existed (existInFolder, or a 409 in rapid or an
		 * upload); otherwise it receives the upload's share flags before being passed on. The
		 * cache is deleted, and in handler mode the map entry is removed before onComplete,
		 * freeing the single slot.
		 */
		private void success(FileInfo file) {
			LogSolroZa.e("UploadManager", "success:" + uploadFile.getUploadName());
			if (file != null) {
				file.setShare(uploadFile.getShare());
				file.setShared(uploadFile.isShared());
			}
			if(cacheFile != null)
				cacheFile.delete();
			if (isSync) {
				syncListener.success(uploadFile, file);
			} else {
				synchronized (uploadLock) {
					uploadFiles.remove(uploadFile.get_id());
				}
				mHandler.onComplete(uploadFile, file);
			}
		}
	}

}
