/*
 * Uploads one local file to the cloud as a chain of asynchronous callbacks. handleUpload may first
 * create remote folders (mode 0, via mk), then checks path limits and lock state. It then builds
 * an EncElement by compressing and AES-encrypting the source into a cache file (getElement/init).
 * exist asks the server for copies with the same source digest; a verified copy leads to
 * existInFolder and possibly rapid, otherwise progressUpload sends the cache file in one request
 * or through an upload URI with offset resume. Each path ends in success or error; cancel sets
 * isCancel and cancels the request last stored in controls.
 */
package com.jd.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

import business.solroza.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.solroza.dmv.FolderTask;
import com.jd.solroza.dmv.SharedItemTask;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.dmv.beans.UploadFile;
import com.jd.solroza.dmv.beans.fileLock;
import com.jd.solroza.dmv.openapi.services.FolderContentParameter;
import com.jd.solroza.dmv.openapi.services.FolderContentRequest;
import com.jd.solroza.dmv.openapi.services.FolderContentResult;
import com.jd.solroza.dmv.openapi.services.MyShareItemRequest;
import com.jd.solroza.dmv.openapi.services.ReceivedShareItemRequest;
import com.jd.solroza.dmv.openapi.services.SharedItemRequest;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.db.FileDataHelper;
import com.jd.solroza.services.db.UploadDataHelper;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.IHttpListener;
import com.jd.solroza.services.http.RequestControl;
import com.jd.solroza.upload.limit.BeyondLengthLimitException;
import com.jd.solroza.upload.limit.BeyondTypeLimitException;
import com.jd.upload.interf.UCallBack;
import com.jd.upload.interf.UploadListener;
import com.jd.upload.pojo.CancelErrorInfo;
import com.jd.upload.pojo.EncElement;
import com.jd.upload.pojo.ErrorsInfo;
import com.jd.upload.pojo.ExistInfo;
import com.jd.upload.pojo.FileLengthBeyondLimitErrorInfo;
import com.jd.upload.pojo.FileLockErrorInfo;
import com.jd.upload.pojo.FileTypeBeyondLimitErrorInfo;
import com.jd.upload.pojo.OffsetInfo;
import com.jd.upload.pojo.SyncFileEntity;
import com.jd.upload.pojo.UriInfo;
import com.jd.util.DigestInputStream;
import com.jd.util.EccHelper;
import com.jd.util.FileUtil;
import com.jd.util.LogSolroZa;
import com.jd.util.NotificationUtil;
import com.jd.util.SurLinkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DeflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * 该类用于控制文件的整个上传过程 1.根据摘要是否已存在决定是否秒传 2.大文件生成上传URI 3.根据URI计算offset
 * 4.根据offset从加密缓存文件取数据上传直到上传成功
 */
public class UploadManager2 {
	private final String TAG = "UploadManager2";

	private Context context;
	/**
	 * Holds remote folder name to folder ID mappings filled by mk. mk clears it before returning,
	 * clear() empties it, and the 404 handlers in mk, upload and mutiUpload remove single entries.
	 */
	private ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>();

	/**
	 * Set from getElement in the checkIsLock callback. exist overwrites its keys and digests when
	 * a server copy matches. getOffset, rapid, upload and mutiUpload all read it, so it must be
	 * non-null before any of them runs.
	 */
	private EncElement element = null;
	private String uploadName; //上传到云端的名字
	private String parentID; //关联的父目录ID
	private SyncFileEntity entity; //该对象保存上传服务所需要的Java Bean
	private UploadListener listener = null; //上传回调接口
	private String file_path;//本地需要上传的路径
	private int mode=0; //模式设置：0为需先在云盘中创建对应目录的上传；1为上传到指定目录
	
	/**
	 * Paging offset for existInFolder. It starts at 0 and grows by 200 for each page result
	 * received.
	 */
	int num;
	
	/**
	 * Loop flag for existInFolder, set by the listener callbacks when a page is empty, a match is
	 * found, or a request fails.
	 */
	boolean isFinish;
	
	/**
	 * Result of the folder scan, read in onRequestComplete to choose between success and rapid.
	 */
	boolean isExistInFolder;

	private String privateKey; //用户私钥

	private String ondup = "overwrite"; //重复时覆盖

	/**
	 * Replaced by every callback's cancel(control), so it always refers to the most recently
	 * started request; cancel() aborts only that one.
	 */
	private RequestControl controls; //请求的控制器	
	/**
	 * Written only by cancel(). It is checked between steps and inside both encryption read loops
	 * to stop work early.
	 */
	private boolean isCancel = false; //是否中止位
	
	/**
	 * Only filled in mode 1, by the second constructor's database lookup. Every use is guarded by
	 * a mode check, so it stays null in mode 0.
	 */
	private UploadFile uploadFile = null; //断点续传的数据结构
	private UploadDataHelper mUploadDataHelper; //上传断点续传的数据库辅助类
	private FileDataHelper mFileDataHelper;

	/**
	 * Mode 0 constructor. The cloud name is the local file name, and parentID is resolved later by
	 * mk from the entity's remote folder list. No resume record is loaded.
	 */
	public UploadManager2(Context context, SyncFileEntity entity,
			UploadListener listener) {
		this.context = context;
		this.entity = entity;
		this.uploadName = entity.getFile().getName();
		this.file_path = entity.getFile().getAbsolutePath();
		this.listener = listener;
		this.parentID = null;
		this.ondup = "overwrite";
		this.mode = 0;

		privateKey = ServiceContainer.getInstance().getAppStateService()
				.getAdminPrivateKey(context);
		mUploadDataHelper = ServiceContainer.getInstance()
				.getUploadFileController().getUploadDataHelper();

		mFileDataHelper = ServiceContainer.getInstance()
				.getDMVController(context).getFileHelper();

	}

	/**
	 * Mode 1 constructor for upload into a known folder. isShared and share pick the listing
	 * request used by existInFolder. The resume record for this local path is loaded so that
	 * getElement, progressUpload and getURI can reuse a stored element, cache file and upload URL.
	 */
	public UploadManager2(Context context, SyncFileEntity entity,
			String parentID, String uploadName, boolean isShared, int share,
			UploadListener listener) {
		this.context = context;
		this.entity = entity;
		this.file_path = entity.getFile().getAbsolutePath();
		this.listener = listener;
		this.uploadName = uploadName;

		this.parentID = parentID;

		this.isShared = isShared;
		this.share = share;
	
		this.mode = 1;

		privateKey = ServiceContainer.getInstance().getAppStateService()
				.getAdminPrivateKey(context);
		mUploadDataHelper = ServiceContainer.getInstance()
				.getUploadFileController().getUploadDataHelper();
		uploadFile = mUploadDataHelper.queryUploadFileByLocalPath(file_path);
		mFileDataHelper = ServiceContainer.getInstance()
				.getDMVController(context).getFileHelper();

	}


	/**
	 * Entry point. check() returns false unconditionally, so both modes reach the else branch.
	 * Mode 0 resolves the target folder first, and both modes then continue with checkLimit.
	 */
	public void handleUpload() {
		Log.e(TAG, "mode:" + mode);
		if (mode == 0 && check()) {

			LogSolroZa.i("UploadManager2:handleUpload()", file_path
					+ " has already uploaded on this devices by this user.");

			if (isCancel) {
				handleErrors(-1, "Cancel");
			} else {
				// 已在本设备上传过：跳过上传，告知上层该条数据上传成功
				success(entity, null);
			}
		} else {
			// 如果mode为0：首先要在云盘中创建对应的文件目录，为本地上传做准备
			if (mode == 0) {
				// mk waits for each MkDirTask.begin() result in turn and returns the deepest
				// folder's ID, or null if that folder's ID was not obtained.
				parentID = mk();

				if (parentID == null) {
					handleErrors(-1, "mkdir error");
					return;
				}
			}

			// 检查文件的路径，长度，格式是否合法
			checkLimit();
		}

	}

	/**
	 * The limit helper signals each failure by throwing. A missing file goes through handleErrors
	 * with code -1; length and type violations get their own error infos. Only a passing check
	 * continues to checkIsLock.
	 */
	private void checkLimit() {

		try {
			ServiceContainer.getInstance().getLimitHelper(context)
					.checkFilePathInLimit(file_path);
			checkIsLock();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			handleErrors(-1, "FileNotFoundErrorInfo");
		} catch (BeyondLengthLimitException e) {
			e.printStackTrace();
			error(entity, new FileLengthBeyondLimitErrorInfo());
		} catch (BeyondTypeLimitException e) {
			e.printStackTrace();
			error(entity, new FileTypeBeyondLimitErrorInfo());
		}

	}

	/**
	 * Asks whether uploadName in parentID is locked. Only a fileLock result with state 1 stops the
	 * upload, after the local file record's lock state is updated. Any other result, and any
	 * request error, counts as unlocked and goes on to build the element and call exist.
	 */
	private void checkIsLock() {

		UCallBack uCallBack = new UCallBack() {

			@Override
			public void handleResult(HttpResult result) {
				fileLock mFileLock = null;
				if (result != null && result instanceof fileLock) {
					mFileLock = (fileLock) result;
				}

				if (mFileLock != null && mFileLock.getLockState() == 1) {
					mFileDataHelper.updateLockState(mFileLock.getFileId(),
							mFileLock.getLockState());
					if (isCancel) {
						handleErrors(-1, "Cancel");
					} else {
						error(entity, new FileLockErrorInfo());
					}
				} else {

					// getElement either reuses a stored element or runs the full
					// compress-and-encrypt pass. A null return means init failed or was
					// interrupted by cancel, so the cancel check decides which error is reported.
					element = getElement();
					if (element != null) {
						if (isCancel) {
							handleErrors(-1, "Cancel");
						} else {
							exist();
						}
					} else {
						if (isCancel) {
							handleErrors(-1, "Cancel");
						} else {
							handleErrors(-1, "UploadManager init() error");
						}
					}
				}
			}

			// A failed lock query is handled the same way as an unlocked file.
			@Override
			public void handleError(ErrorsInfo error) {
				element = getElement();
				if (element != null) {
					if (isCancel) {
						handleErrors(-1, "Cancel");
					} else {
						exist();
					}
				} else {
					if (isCancel) {
						handleErrors(-1, "Cancel");
					} else {
						handleErrors(-1, "UploadManager init() error");
					}

				}
			}

			@Override
			public void progress(long progress) {
				listener.progress(progress);
			}

			// Keeps this request's control so cancel() can abort it while it is running.
			@Override
			public void cancel(RequestControl control) {
				controls = control;
			}

		};

		FileIsLockTask mTask = new FileIsLockTask(context, uCallBack,
				uploadName, parentID);
		mTask.begin();

	}

	/**
	 * The compressed, encrypted copy of the source. upload and mutiUpload send this file, not the
	 * source. success always deletes it; error deletes it unless the upload was cancelled.
	 */
	private File cacheFile;

	/**
	 * In mode 1, a stored element is reused only if its cache file still exists with exactly
	 * enc_size bytes. For example, stored enc_size 1,048,592 with a 1,048,592-byte cache file is
	 * reused, while a 500,000-byte or deleted cache file (length 0) forces init. On reuse only
	 * src_size is refreshed from the current source; the digests are not recomputed.
	 */
	public EncElement getElement() {

		EncElement tEncElement = null;
		if (mode == 1 && uploadFile.getElement() != null) {
			tEncElement = uploadFile.getElement();
			cacheFile = new File(uploadFile.getEncFilePath());
			if (cacheFile.isFile() && cacheFile.exists()
					&& cacheFile.length() == tEncElement.getEnc_size()) {
				tEncElement.setSrc_size(entity.getFile().length());
				LogSolroZa.e("UploadManager2", "this file has cache element in db");
			} else {
				tEncElement = init();
			}
		} else {
			tEncElement = init();
		}
		return tEncElement;
	}

	/**
	 * Logs and returns false, so the already-uploaded shortcuts in handleUpload and rapid are not
	 * taken.
	 */
	private boolean check() {
		LogSolroZa.i("UploadManager2:check()", file_path + " start check.");

		return false;

	}

	@SuppressLint("NewApi")
	private EncElement init() {
		LogSolroZa.i("UploadManager2:init()", file_path + " start init.");
		EncElement element = new EncElement();
		CipherInputStream cis = null;
		DigestInputStream dis = null;
		long enc_size = 0l;
		byte[] sharedkeykey = new byte[32];
		byte[] bytes = new byte[4096];
		int length = 0;
		File srcFile = entity.getFile();

		if (mode == 0) {
			cacheFile = new File(FileUtil.getAutoCacheDirectory(context),
					System.currentTimeMillis() + uploadName);
		} else {
			cacheFile = new File(context.getExternalCacheDir(),
					System.currentTimeMillis() + uploadName);
		}
		
		// Removes a leftover file with the same timestamp-and-name path before writing the new
		// ciphertext.
		if (cacheFile != null && cacheFile.exists() && cacheFile.isFile()) {
			cacheFile.delete();
		}

		FileOutputStream fileOutputStream = null;

		// A local copy that shadows the field. It is a fresh database read, used only for the mode
		// 1 save at the end.
		UploadFile uploadFile = mUploadDataHelper
				.queryUploadFileByLocalPath(file_path);

		try {
			fileOutputStream = new FileOutputStream(cacheFile);

			MessageDigest sha1 = MessageDigest.getInstance("SHA1");
			Cipher cipher = Cipher.getInstance("AES");
			String storageKey = SurLinkUtil.generateRandomStorageKey();
			String base64StorageKey = Base64.encodeBase64String(Hex
					.decodeHex(storageKey.toCharArray()));
			String enc_key = EccHelper.getInstance(privateKey).encrypt(
					privateKey, base64StorageKey);

			byte[] key = Hex.decodeHex(storageKey.toCharArray());
			SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

			// 源文件先压缩再加密，写入缓存文件
			dis = new DigestInputStream(new FileInputStream(srcFile));
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			cis = new CipherInputStream(new DeflaterInputStream(dis), cipher);

			// Ends at end of stream or on cancel. enc_size and the SHA-1 cover only encrypted
			// bytes, so they describe the cache file and not the source.
			while ((length = cis.read(bytes)) > 0 && !isCancel) {
				sha1.update(bytes, 0, length);
				enc_size += length;
				fileOutputStream.write(bytes, 0, length);
			}

			// Throwing sends a cancel into the catch below, which sets element to null. Callers
			// then report the cancel through their own isCancel checks.
			if (isCancel) {
				throw new NullPointerException();
			}

			else {
				// src_digest is MD5 hex + SHA-1 hex + the size in hex. For example, a 1000-byte
				// source ends with "3e8". exist matches server entries against this exact string.
				long src_size = dis.getSize();
				String src_digest = dis.getMD5() + dis.getSHA1()
						+ Long.toHexString(src_size);
				String enc_digest = Hex.encodeHexString(sha1.digest());
				byte[] sha512bytes = Hex.decodeHex(dis.getSHA512()
						.toCharArray());

				// 取源文件SHA512摘要中的两段拼成共享密钥的加密密钥
				System.arraycopy(sha512bytes, 16, sharedkeykey, 0, 16);
				// Bytes 16–31 and 48–63 of the 64-byte SHA-512 fill the 32-byte sharedkeykey.
				// Because it depends only on source content, the same file always yields the same
				// value, and exist uses it to decrypt share keys returned by the server.
				System.arraycopy(sha512bytes, 48, sharedkeykey, 16, 16);

				String sharedKey = SurLinkUtil.generateSharedKeyFromStorageKey(
						Hex.encodeHexString(Base64.encodeBase64(Hex
								.decodeHex(storageKey.toCharArray()))),
						sharedkeykey);

				element.setEnc_digest(enc_digest);
				element.setEnc_size(enc_size);
				element.setEnc_StorageKey(enc_key);
				element.setSharedKey(sharedKey);
				element.setSrc_digest(src_digest);
				element.setSrc_size(src_size);
				element.setStorageKey(storageKey);
				element.setSharedkeykey(sharedkeykey);
			}

		} catch (Exception e) {
			element = null;
		} finally {
			// A failure while closing also discards the element, even if encryption itself
			// finished.
			try {

				if (dis != null)
					dis.close();
				if (cis != null)
					cis.close();
				if (fileOutputStream != null)
					fileOutputStream.close();
			} catch (Exception e) {
				element = null;
			}

		}
		// In mode 1 the element is stored as is, possibly null, together with the new cache path,
		// so a later run can reuse it through getElement's length check.
		if (mode == 1) {
			uploadFile.setElement(element);
			uploadFile.setEncFilePath(cacheFile.getAbsolutePath());

			mUploadDataHelper.putUploadFileEncElement(uploadFile);

		}

		return element;
	}

	/**
	 * Scans the target folder 200 entries at a time until a page is empty, a match is found, or a
	 * request fails. Each iteration builds its request from num and is ended by isFinish, so the
	 * listener must update both before the next pass.
	 */
	private void existInFolder() {
		LogSolroZa.i("UploadManager2:existInFolder()", file_path
				+ " start existInFolder.");
		isFinish = false;
		num = 0;

		while (!isFinish) {

			if (isCancel) {
				handleErrors(-1, "Cancel");
				break;
			}

			IHttpListener iHttpListener = new IHttpListener() {

				@Override
				public void onRequestUpdateProgress(int progress) {

				}

				@Override
				public void onRequestStart() {

				}

				@Override
				public void onRequestResult(HttpResult result) {
					// num is advanced before the page is inspected, so requests use offsets 0,
					// 200, 400 and so on.
					num += 200;

					List<FileInfo> fileList = ((FolderContentResult) result)
							.getFileList();
					if (fileList == null || fileList.size() == 0) {
						isFinish = true;
						isExistInFolder = false;
					}

					else {

						for (FileInfo fileInfo : fileList) {
							// A match needs the exact upload name and a server digest that occurs
							// inside the local src_digest string.
							if (fileInfo.getName().equals(uploadName)
									&& element.getSrc_digest().contains(
											fileInfo.getDigest())) {
								isFinish = true;
								isExistInFolder = true;
							}
						}
					}
				}

				@Override
				public void onRequestGetControl(RequestControl control) {

				}

				// A listing error sets the found flag, so onRequestComplete reports success
				// without calling rapid.
				@Override
				public void onRequestError(Exception e) {

					LogSolroZa.i("UploadManager2:existInFolder()",
							"onRequestError.");
					isFinish = true;
					isExistInFolder = true;
				}

				@Override
				public void onRequestComplete() {
					// Found means success with a null result; a finished scan without a match
					// continues with rapid.
					if (isFinish) {
						if (isExistInFolder) {

							// "存在此文件名"

							success(entity, null);
						} else {
							rapid();
						}
					}
				}

				@Override
				public void onRequestCancelled() {

				}
			};

			// isShared takes priority. Otherwise share 0 lists normal folder contents, and shares
			// 1 and 2 list items the user shared or received.
			if (isShared) {

				SharedItemRequest request = new SharedItemRequest(context, parentID, num, 200);
				SharedItemTask task = new SharedItemTask(request, context);
				task.setListener(iHttpListener);
				task.doRequest();

			} else if (share == 0) {

				FolderContentParameter parameter = new FolderContentParameter(
						context);
				parameter.setFolderId(parentID);
				parameter.setFolderOnly(false);
				parameter.setLimit(200);
				parameter.setOffset(num);
				parameter.setReturnType("total");

				FolderContentRequest request = new FolderContentRequest(parameter, context);

				FolderTask task = new FolderTask(context, request);
				task.setListener(iHttpListener);
				task.doRequest();

			} else {

				HttpOpenApiRequest request = null;
				if (share == 1) {
					request = new MyShareItemRequest(context, parentID, num,
							200);
				} else if (share == 2) {
					request = new ReceivedShareItemRequest(context, parentID,
							num, 200);
				}

				SharedItemTask task = new SharedItemTask(request, context);
				task.setListener(iHttpListener);
				task.doRequest();

			}

		}

	}

	@SuppressLint("NewApi")
	private void exist() {
		LogSolroZa.i("UploadManager2:exist()", file_path + " start exist.");
		UCallBack callback = new UCallBack() {

			@Override
			public void handleResult(HttpResult info) {

				List<EncryptKey> infos = new Gson().fromJson(
						((ExistInfo) info).getData(),
						new TypeToken<List<EncryptKey>>() {
						}.getType());

				// Declared outside the loop so the finally block can close the streams opened in
				// each iteration.
				DigestInputStream tmpdis = null;
				InputStream tmpcis = null;
				boolean flag = false;

				for (EncryptKey key : infos) {

					try {

						String sharekey = key.getShareKey();
						String hash = key.getHash();
						String enchash = key.getEnc_hash();
						long size = key.getSize();
						long enc_size = key.getEnc_size();
						String retstoragekey = SurLinkUtil
								.decryptSharedKeyToStorage(
										Hex.encodeHexString(Base64
												.decodeBase64(sharekey)),
										element.getSharedkeykey());

						byte[] buffer = new byte[4096];
						int length = 0;

						long tmpenc_size = 0l;

						String tmpenc_digest = null;
						String tmpsrc_digest = null;
						long tmpsrc_size = 0l;

						MessageDigest tmpsha1 = MessageDigest
								.getInstance("SHA1");
						tmpdis = new DigestInputStream(new FileInputStream(
								entity.getFile()));
						byte[] temp = Base64.decodeBase64(Hex
								.decodeHex(retstoragekey.toCharArray()));
						SecretKeySpec tmpkeySpec = new SecretKeySpec(temp,
								"AES");
						Cipher tmpcipher = Cipher.getInstance("AES");
						tmpcipher.init(Cipher.ENCRYPT_MODE, tmpkeySpec);
						tmpcis = new CipherInputStream(new DeflaterInputStream(
								tmpdis), tmpcipher);

						// 用云端已有的密钥重新加密本地文件，校验摘要与大小是否一致
						while ((length = tmpcis.read(buffer)) > 0 && !isCancel) {
							tmpsha1.update(buffer, 0, length);
							tmpenc_size += length;

						}

						if (isCancel) {
							throw new NullPointerException();
						} else {

							tmpsrc_size = tmpdis.getSize();
							tmpsrc_digest = tmpdis.getMD5() + tmpdis.getSHA1()
									+ Long.toHexString(tmpsrc_size);
							tmpenc_digest = Hex.encodeHexString(tmpsha1
									.digest());

						}

						// All four values must match. A mismatch, or any exception in this
						// iteration (such as unboxing a null size), moves on to the next entry.
						if (tmpsrc_digest.equals(hash)
								&& tmpenc_digest.equals(enchash)
								&& size == tmpsrc_size
								&& enc_size == tmpenc_size) {

							flag = true;

							// The conversions turn the recovered key into the form init wraps.
							// retstoragekey hex-decodes to Base64 text, which decodes to the raw
							// key bytes (the same as temp). Hex encoding and decoding returns
							// those same bytes, and Base64 encoding gives the string passed to
							// EccHelper.
							String base64storgeKey = Base64
									.encodeBase64String(Hex
											.decodeHex(Hex.encodeHexString(Base64
													.decodeBase64(Hex
															.decodeHex(retstoragekey
																	.toCharArray())))
													.toCharArray()));

							String tmpenc_key = EccHelper.getInstance(
									privateKey).encrypt(privateKey,
									base64storgeKey);
							element.setEnc_digest(tmpenc_digest);
							element.setSrc_digest(tmpsrc_digest);
							element.setEnc_StorageKey(tmpenc_key);
							// Stored as hex of the raw key bytes, the same form init stores
							// through Hex.decodeHex(storageKey).
							element.setStorageKey(Hex.encodeHexString(temp));
							element.setSharedKey(Hex.encodeHexString(Base64
									.decodeBase64(sharekey)));
							element.setSrc_size(tmpsrc_size);
							element.setEnc_size(tmpenc_size);

							break;
						}

					} catch (Exception e) {
						if (isCancel) {
							handleErrors(-1, "Cancel");
						}
					} finally {
						try {
							if (tmpcis != null)
								tmpcis.close();
							if (tmpdis != null)
								tmpdis.close();
						} catch (Exception e) {

						}
					}
				}
				// A verified server copy still needs a same-named file in the target folder;
				// existInFolder decides between reporting success and calling rapid.
				if (flag) {

					existInFolder();
				} else {
					if (isCancel) {
						handleErrors(-1, "Cancel");
					} else {
						// 秒传校验未通过，走普通上传
						progressUpload();
					}

				}

			}

			@Override
			public void handleError(ErrorsInfo info) {
				if (isCancel) {
					handleErrors(-1, "Cancel");
				} else {
					ErrorsInfo eInfo = ((ErrorsInfo) info);
					if (eInfo.getCode() == 404) {
						progressUpload();
					} else {
						error(entity, eInfo);
					}
				}
			}

			@Override
			public void progress(long progress) {
				listener.progress(progress);
			}

			@Override
			public void cancel(RequestControl control) {
				controls = control;
			}

		};

		ExistTask task = new ExistTask(context, element.getSrc_digest(),
				callback, parentID);
		task.begin();
	}

	/**
	 * Sends the element's digests, sizes and keys with the file name and ondup through
	 * RapidUploadTask; cacheFile is not passed to it. A result always reaches success(entity,
	 * result), since check() returns false.
	 */
	private void rapid() { 
		LogSolroZa.i("UploadManager2:rapid()", file_path + " start rapid.");

		if (isCancel) {
			handleErrors(-1, "Cancel");
		} else {

			UCallBack uBack = new UCallBack() {
				@Override
				public void handleResult(HttpResult result) {
					if (mode == 0 && check()) {

						LogSolroZa
								.i("UploadManager:rapid()", file_path
										+ " has already uploaded on this devices by this user.");
						success(entity, null);

					} else {

						LogSolroZa.i("UploadManager:rapid()", file_path
								+ " has already exist on the cloud.");
						success(entity, result);
					}
				}

				@Override
				public void handleError(ErrorsInfo error) {

					if (isCancel) {
						handleErrors(-1, "Cancel");
					} else {

						switch (error.getCode()) {
						// For status 400 the codes 10101, 10103 and 10104 map to lock, type and
						// length errors; any other code passes the server error through.
						case 400:
							if (error.getErrorCode().equals("10101")) {
								error(entity, new FileLockErrorInfo());
							} else if (error.getErrorCode().equals("10103")) {
								error(entity, new FileTypeBeyondLimitErrorInfo());
							} else if (error.getErrorCode().equals("10104")) {
								error(entity, new FileLengthBeyondLimitErrorInfo());
							} else {
								LogSolroZa.e("UploadManager:rapid()", file_path
										+ " not exist on the cloud."
										+ error.getCode());
								error(entity, error);
							}
							break;
						case 401:
						case 403:
						case 503:
						case 507:
							LogSolroZa.e("UploadManager:rapid()", file_path
									+ " not exist on the cloud."
									+ error.getCode());
							error(entity, error);
							break;
						// 404 falls back to a real upload of the cache file.
						case 404:
							LogSolroZa.e("UploadManager:rapid()", file_path
									+ " not exist on the cloud.404");
							progressUpload();
							break;
						// 409 counts as success with a null result.
						case 409:
							LogSolroZa.e("UploadManager:rapid()", file_path
									+ " not exist on the cloud.409");
							success(entity, null);
							break;
						default:
							LogSolroZa.e("UploadManager:rapid()", file_path
									+ " not exist on the cloud.null");
							error(entity, null);
							break;
						}
					}
				}

				@Override
				public void progress(long progress) {
					listener.progress(progress);
				}

				@Override
				public void cancel(RequestControl control) {
					controls = control;
				}
			};

			RapidUploadTask task = new RapidUploadTask(context, entity.getFile(),
					parentID, uploadName, element, ondup, uBack);
			task.begin();
		}
	}

	/**
	 * Index 0 of remoteFolders is used directly as the first parent ID; later entries are folder
	 * names whose IDs come from map. Example ["rootId","A","B"]: A is created under rootId, B
	 * under map[A], and map[B] is returned. Because map is cleared before returning, every call
	 * creates each level again, and a single-entry list returns null.
	 */
	public String mk() {

		List<String> remoteFolders = entity.getFileType().getRemoteFolders();
		String remoteFolder;
		for (int i = 1; i < remoteFolders.size(); i++) {
			String remoteFolderParentID;
			if (i != 1) {
				remoteFolderParentID = map.get(remoteFolders.get(i - 1));
			} else {
				remoteFolderParentID = remoteFolders.get(i - 1);
			}
			remoteFolder = remoteFolders.get(i);
			if (TextUtils.isEmpty(map.get(remoteFolder))) {
				MkDirTask mkDirTask = new MkDirTask(context, remoteFolder,
						remoteFolderParentID);
				HttpResult info = mkDirTask.begin();
				// A null or error result stops the walk, so the returned ID for the last folder is
				// null and handleUpload reports a mkdir error.
				if (info == null) {
					LogSolroZa.e(TAG, "创建目录结果为null--path：" + remoteFolder);
					break;
				} else {
					if (info instanceof FolderInfo) {
						LogSolroZa.e(TAG, remoteFolder + ":" + "创建成功");
						map.put(remoteFolder, ((FolderInfo) info).getId());
						FolderInfo folderInfo = (FolderInfo) info;
						// The new folder is saved locally as neither shared nor in a share list.
						folderInfo.setShare(0);
						folderInfo.setShared(false);
						ServiceContainer.getInstance()
								.getDMVController(context).getFolderHelper()
								.insertORupdateFolder(folderInfo);
					} else if (info instanceof ErrorsInfo) {
						LogSolroZa.e(TAG, remoteFolder + ":" + "ErrorsInfo:"
								+ ((ErrorsInfo) info).getCode());
						LogSolroZa.e(TAG, remoteFolder + ":" + "ErrorsInfo:"
								+ ((ErrorsInfo) info).getErrorCode());
						LogSolroZa.e(TAG, remoteFolder + ":" + "ErrorsInfo:"
								+ ((ErrorsInfo) info).getMessage());
						LogSolroZa.e(TAG, remoteFolder + ":" + "remoteFolderParentID:" + remoteFolderParentID);
						// A 404 while creating drops the cached ID of the parent.
						if (((ErrorsInfo) info).getCode() == 404) {
							LogSolroZa.e(TAG, remoteFolderParentID +":" + "404");
							map.remove(remoteFolders.get(i - 1));
						}
						break;
					}

				}
			} else {
				LogSolroZa.e(TAG, remoteFolder + ":" + "已创建");
			}
		}
		String resultId = map.get(remoteFolders.get(remoteFolders.size() - 1));

		map.clear();

		return resultId;
	}

	/**
	 * The 5 MB limit (5,242,880 bytes) applies to the compressed, encrypted cache file, not the
	 * source. For example, a 6 MB source that compresses to 3 MB is sent in one request. In mode 1
	 * a stored upload URL skips getURI and resumes straight from getOffset.
	 */
	private void progressUpload() {
		if (isCancel) {
			handleErrors(-1, "Cancel");
		} else {
			LogSolroZa.i("UploadManager:progressUpload()", file_path
					+ " start uploading.");

			// 大于5MB的文件走分片上传，可复用已保存的上传地址
			if (cacheFile.length() > 5 * 1024 * 1024) {


				if(mode != 0 && !TextUtils.isEmpty(uploadFile.getBigFileUploadUrl())){

					String cacheUrl = uploadFile.getBigFileUploadUrl();
					
					Log.e("progressUpload", "cacheUrl:" + cacheUrl);
					
					getOffset(cacheUrl);
				}
				else{
					getURI();
				}

			} else {
				upload();
			}
		}
	}

	/**
	 * Sends the whole cache file in one NormalUploadTask. Errors use the same status mapping as
	 * rapid, except that 404 ends with an error after dropping the last remote folder name from
	 * map, and cancel is only checked in the default branch.
	 */
	private void upload() {
		LogSolroZa.i("UploadManager:upload()", file_path + " start uploading.");

		UCallBack uBack = new UCallBack() {

			@Override
			public void handleResult(HttpResult result) {
				LogSolroZa.i("UploadManager:upload()", file_path
						+ " uploading success.");
				success(entity, result);
			}

			@Override
			public void handleError(ErrorsInfo error) {

				switch (error.getCode()) {
				case 400:
					if (error.getErrorCode().equals("10101")) {
						error(entity, new FileLockErrorInfo());
					} else if (error.getErrorCode().equals("10103")) {
						error(entity, new FileTypeBeyondLimitErrorInfo());
					} else if (error.getErrorCode().equals("10104")) {
						error(entity, new FileLengthBeyondLimitErrorInfo());
					} else {
						LogSolroZa.e("UploadManager:upload()", file_path
								+ " uploading error." + error.getCode());
						error(entity, error);
					}
					break;
				case 401:
				case 403:
				case 503:
				case 507:
					LogSolroZa.e("UploadManager:upload()", file_path
							+ " uploading error." + error.getCode());
					error(entity, error);
					break;
				case 404:
					LogSolroZa.e("UploadManager:upload()", file_path
							+ " uploading error.404");
					List<String> remoteFolders = entity.getFileType()
							.getRemoteFolders();
					map.remove(remoteFolders.get(remoteFolders.size() - 1));
					error(entity, error);
					break;
				case 409:
					LogSolroZa.e("UploadManager:upload()", file_path
							+ " uploading error.409");
					success(entity, null);
					break;
				default:
					LogSolroZa.e("UploadManager:upload()", file_path
							+ " uploading error.null");
					if (isCancel) {
						handleErrors(-1, "Cancel");
					} else {
						error(entity, null);
					}
					break;
				}

			}

			@Override
			public void progress(long progress) {
				listener.progress(progress);
			}

			@Override
			public void cancel(RequestControl control) {
				controls = control;
			}
		};

		NormalUploadTask task = new NormalUploadTask(context, uploadName, cacheFile,
				parentID, ondup, element, uBack);
		task.begin();

	}

	/**
	 * Requests an upload URI for parentID and appends "&clienttype=android". In mode 1 the URI is
	 * persisted before getOffset, so an interrupted upload can resume there. Errors are mapped by
	 * error code only, with no status switch.
	 */
	private void getURI() {
		LogSolroZa.i("UploadManager:getURI()", file_path + " start getURI.");

		UCallBack uBack = new UCallBack() {

			@Override
			public void handleResult(HttpResult result) {
				LogSolroZa.i("UploadManager:getURI()", file_path
						+ " getURI success.");
				String uri = ((UriInfo) result).getData();
				uri += "&clienttype=android";
				if (mode==1) {
					uploadFile.setBigFileUploadUrl(uri);
					mUploadDataHelper.putUploadFileUrl(uploadFile);
				}
				getOffset(uri);
			}

			@Override
			public void handleError(ErrorsInfo error) {
				LogSolroZa.e("UploadManager:getURI()", file_path
						+ " getURI error.");

				if (error.getErrorCode().equals("10101")) {
					error(entity, new FileLockErrorInfo());
				} else if (error.getErrorCode().equals("10103")) {
					error(entity, new FileTypeBeyondLimitErrorInfo());
				} else if (error.getErrorCode().equals("10104")) {
					error(entity, new FileLengthBeyondLimitErrorInfo());
				} else {

					if (isCancel) {
						handleErrors(-1, "Cancel");
					} else {
						error(entity, error);
					}

				}
			}

			@Override
			public void progress(long progress) {
				listener.progress(progress);
			}

			@Override
			public void cancel(RequestControl control) {
				controls = control;
			}
		};

		URITask task = new URITask(context, parentID, uBack);
		task.begin();
	}

	/**
	 * Sends cacheFile from the given offset. Retries do not resend from the start; they ask
	 * getOffset again, which calls back into this method with a fresh offset. Both retry branches
	 * share the times counter with getOffset.
	 */
	private void mutiUpload(final String uri, long offset) {

		if (isCancel) {
			handleErrors(-1, "Cancel");
		} else {
			LogSolroZa.i("UploadManager:mutiUpload()", file_path
					+ " start uploading.");
			MutiUploadTask task = new MutiUploadTask(context, uri, uploadName,
					cacheFile, offset, parentID, ondup, element, new UCallBack() {

						@Override
						public void handleResult(HttpResult result) {

							LogSolroZa.i("UploadManager:mutiUpload()", file_path
									+ " uploading success.");
							success(entity, result);
						}

						@Override
						public void handleError(final ErrorsInfo error) {
							switch (error.getCode()) {

							case 400:

								if (isCancel) {
									handleErrors(-1, "Cancel");
								} else if (error.getErrorCode().equals("10101")) {
									error(entity, new FileLockErrorInfo());
								} else if (error.getErrorCode().equals("10103")) {
									error(entity, new FileTypeBeyondLimitErrorInfo());
								} else if (error.getErrorCode().equals("10104")) {
									error(entity, new FileLengthBeyondLimitErrorInfo());
								} else {
									// times > 2 means three retries have already been used. In
									// mode 1 the stored URL, element and cache path are cleared,
									// so the next attempt starts from a new URI and a fresh
									// encryption.
									if (times > 2) {
										
										if (mode==1) {
											uploadFile.setBigFileUploadUrl("");
											uploadFile.setElement(null);
											uploadFile.setEncFilePath("");
											mUploadDataHelper
													.removeUploadFileUrlAndEncElement(uploadFile);
										}
										LogSolroZa.e("UploadManager:mutiUpload()",
												file_path
														+ " uploading error > 3.");
										ErrorsInfo eInfo = new ErrorsInfo();
										eInfo.setCode(-2);
										eInfo.setErrorCode("muti upload getoffset more than 3");
										eInfo.setMessage("muti upload getoffset more than 3");
										eInfo.setStatus(null);
										eInfo.setMoreInfoUrl(null);
										eInfo.setErrors(null);
										error(entity, eInfo);

									} else {
										LogSolroZa.e("UploadManager:mutiUpload()",
												file_path
														+ " uploading error < 3.");
									// 等待一段时间后重新获取offset续传
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {
												// The wait grows with times: 20 s, 40 s, then 60 s
												// before the first, second and third retry. It runs
												// on a new thread so the callback does not block.
												Thread.sleep((times + 1) * 20000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											times++;
											getOffset(uri);

										}
									}).start();
									}
								}
								break;
							case 401:
							case 403:
							case 503:
							case 507:
								LogSolroZa.e("UploadManager:mutiUpload()", file_path
										+ " uploading error." + error.getCode());
								error(entity, error);
								break;
							case 404:
								LogSolroZa.e("UploadManager:mutiUpload()", file_path
										+ " uploading error404.");
								List<String> remoteFolders = entity.getFileType()
										.getRemoteFolders();
								map.remove(remoteFolders
										.get(remoteFolders.size() - 1));
								error(entity, error);
								break;
							case 409:
								LogSolroZa.e("UploadManager:mutiUpload()", file_path
										+ " uploading error409.");
								success(entity, null);
								break;
							default:
								// Unlike the 400 branch, other statuses retry at once without
								// waiting.
								if (isCancel) {
									handleErrors(-1, "Cancel");
								} else if (times > 2) {
									LogSolroZa
											.e("UploadManager:mutiUpload()", file_path
													+ " uploading error > 3.");
									ErrorsInfo eInfo = new ErrorsInfo();
									eInfo.setCode(-2);
									eInfo.setErrorCode("muti upload getoffset more than 3");
									eInfo.setMessage("muti upload getoffset more than 3");
									eInfo.setStatus(null);
									eInfo.setMoreInfoUrl(null);
									eInfo.setErrors(null);
									error(entity, eInfo);

								} else {
									LogSolroZa.e("UploadManager:mutiUpload()", file_path
											+ " uploading error < 3.");
									times++;
									getOffset(uri);
								}
								break;
							}
						}

						@Override
						public void progress(long progress) {
							listener.progress(progress);
						}

						@Override
						public void cancel(RequestControl control) {
							controls = control;
						}
					});

			task.begin();
		}
	}

	/**
	 * Retry counter shared by getOffset and mutiUpload. Nothing in this class resets it, so all
	 * retries for this instance come from one budget of three.
	 */
	private int times = 0;

	/**
	 * Sends the cache file's enc_size and the upload URI to OffsetTask. The returned data string
	 * is parsed as the byte count already received and passed to mutiUpload. Unlike upload and
	 * mutiUpload, a 404 here ends the upload without changing map; other unmapped statuses retry
	 * at once until times exceeds 2.
	 */
	private void getOffset(final String uri) {
		LogSolroZa.i("UploadManager:getOffset()", file_path + " start getOffset.");
		long length = element.getEnc_size();
		OffsetTask task = new OffsetTask(context, length, uri, new UCallBack() {
			@Override
			public void handleResult(HttpResult result) {

				String offset = ((OffsetInfo) result).getData();
				LogSolroZa.i("UploadManager:getOffset()", file_path
						+ " offset:" + offset);
				mutiUpload(uri, Long.valueOf(offset));
			}

			@Override
			public void handleError(ErrorsInfo error) {

				switch (error.getCode()) {
				case 400:
					if (error.getErrorCode().equals("10101")) {
						error(entity, new FileLockErrorInfo());
					} else if (error.getErrorCode().equals("10103")) {
						error(entity, new FileTypeBeyondLimitErrorInfo());
					} else if (error.getErrorCode().equals("10104")) {
						error(entity, new FileLengthBeyondLimitErrorInfo());
					} else {
						LogSolroZa.e("UploadManager:getOffset()", file_path
								+ " getOffset error." + error.getCode());
						error(entity, error);
					}
					break;
				case 401:
				case 403:
				case 404:
				case 503:
				case 507:
					LogSolroZa.e("UploadManager:getOffset()", file_path
							+ " getOffset error." + error.getCode());
					error(entity, error);
					break;
				default:
					if (isCancel) {
						handleErrors(-1, "Cancel");
					} else if (times > 2) {
						LogSolroZa.e("UploadManager:getOffset()", file_path
								+ " getOffset error > 2.");
						error(entity, error);
					} else {
						LogSolroZa.e("UploadManager:getOffset()", file_path
								+ " getOffset error < 2.");
						times++;
						getOffset(uri);
					}
					break;
				}

			}

			@Override
			public void progress(long progress) {
				listener.progress(progress);
			}

			@Override
			public void cancel(RequestControl control) {
				controls = control;
			}
		});
		task.begin();

	}

	/**
	 * A "Cancel" message becomes a CancelErrorInfo with no code or message set here, so error()
	 * keeps the cache file. Any other message becomes a plain ErrorsInfo with the given code.
	 */
	private void handleErrors(int code, String message) {
		LogSolroZa.e("UploadManager","handleErrors:" + message);
		ErrorsInfo error = new ErrorsInfo();
		
		if (message.equals("Cancel")) {
			error = new CancelErrorInfo();
		} else {
			error.setCode(code);
			error.setMessage(message);
		}


		error(entity, error);
	}

	/**
	 * The cache file is deleted before notifying the listener. In mode 1 the stored encFilePath
	 * then points to a missing file, and getElement would re-encrypt on a later run.
	 */
	private void success(SyncFileEntity entity, HttpResult result) {
		this.cacheFile.delete();

		listener.success(entity, result);
	}

	private void error(SyncFileEntity entity, ErrorsInfo result) {
		// A 507 status also posts a notification before the listener is told.
		if (result!=null&&result instanceof ErrorsInfo && result.getCode()==507) {
			NotificationUtil.sendUpload507Notify(context, context.getString(R.string.upload_error), context.getString(R.string.upload_error_507));
		}
		
		// 取消时保留缓存文件，便于续传
		if (!(result instanceof CancelErrorInfo) && cacheFile!=null) {
			this.cacheFile.delete();
		}
		listener.error(entity, result);
	}

	/**
	 * Set only by the mode 1 constructor; existInFolder uses them to pick the listing request.
	 */
	private boolean isShared = false;
	private int share = 0;

	/**
	 * Sets the flag first, so steps not currently inside a request stop at their next check, then
	 * aborts the request last recorded in controls, if any.
	 */
	public void cancel() {
		Log.e("UploadManager", "cancel");
		isCancel = true;
		if (null != controls) {
			Log.e("UploadManager", "null != controls");
			this.controls.cancel();
		}
	}

	public void clear() {
		map.clear();
	}

	/**
	 * Gson target for the items in the exist response. Gson fills it by field name, so these names
	 * must match the JSON keys. The sizes are boxed and are unboxed in exist, where a missing
	 * value throws inside the per-entry try and that entry is skipped.
	 */
	class EncryptKey {
		private String hash;
		private String vtag;
		private Long enc_size;
		private String shareKey;
		private String enc_hash;
		private Long size;

		public String getHash() {
			return hash;
		}

		public void setHash(String hash) {
			this.hash = hash;
		}

		public String getVtag() {
			return vtag;
		}

		public void setVtag(String vtag) {
			this.vtag = vtag;
		}

		public void setEnc_size(Long enc_size) {
			this.enc_size = enc_size;
		}

		public String getShareKey() {
			return shareKey;
		}

		public void setShareKey(String shareKey) {
			this.shareKey = shareKey;
		}

		public String getEnc_hash() {
			return enc_hash;
		}

		public void setEnc_hash(String enc_hash) {
			this.enc_hash = enc_hash;
		}

		public Long getSize() {
			return size;
		}

		public void setSize(Long size) {
			this.size = size;
		}

		public Long getEnc_size() {
			return this.enc_size;
		}
	}

}
