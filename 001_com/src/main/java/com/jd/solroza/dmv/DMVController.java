/*
 * Connects the app's screens to the cloud file service and to the local cache tables. Each
 * operation builds a request object and sends it through the service container's HTTP handler. It
 * then writes the server's answer into the file, folder, download or upload tables and reports to
 * the caller's Handler with Messages whose arg1 holds one of the MSG_ constants. Listing a folder
 * runs a paging task on its own thread: it may fetch permissions first, then requests 200 items at
 * a time until a page of another size arrives, and finally replaces the folder's cached children
 * in one synchronized step. Download bookkeeping and batch operations walk the cached folder tree
 * recursively on background threads, and broadcast their messages as Bundles when no Handler is
 * given. Path helpers turn the cached parent chain into local storage paths and return null for
 * any path that resolves outside its base directory.
 */
package com.jd.solroza.dmv;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import business.solroza.R;
import business.solroza.dmv.dao.Sort;

import com.google.gson.Gson;
import com.jd.cache.CacheManager;
import com.jd.download.DownloadFile;
import com.jd.download.DownloadFolder;
import com.jd.solroza.dmv.beans.FileFather;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.dmv.beans.Parent;
import com.jd.solroza.dmv.beans.ParentInfo;
import com.jd.solroza.dmv.beans.PermissionInfo;
import com.jd.solroza.dmv.beans.SuccessResult;
import com.jd.solroza.dmv.openapi.services.BulkCopyRequest;
import com.jd.solroza.dmv.openapi.services.BulkMoveRequest;
import com.jd.solroza.dmv.openapi.services.CipherStorageKeyRequest;
import com.jd.solroza.dmv.openapi.services.ClearRequest;
import com.jd.solroza.dmv.openapi.services.CopyParameters;
import com.jd.solroza.dmv.openapi.services.CopyRequest;
import com.jd.solroza.dmv.openapi.services.CreateFolderParameter;
import com.jd.solroza.dmv.openapi.services.CreateFolderRequest;
import com.jd.solroza.dmv.openapi.services.DeleteRequest;
import com.jd.solroza.dmv.openapi.services.DeleteResult;
import com.jd.solroza.dmv.openapi.services.FolderContentParameter;
import com.jd.solroza.dmv.openapi.services.FolderContentRequest;
import com.jd.solroza.dmv.openapi.services.FolderContentResult;
import com.jd.solroza.dmv.openapi.services.FolderCountRequest;
import com.jd.solroza.dmv.openapi.services.FolderCountResult;
import com.jd.solroza.dmv.openapi.services.LockRequest;
import com.jd.solroza.dmv.openapi.services.MailShareLinkRequest;
import com.jd.solroza.dmv.openapi.services.MoveParameters;
import com.jd.solroza.dmv.openapi.services.MoveRequest;
import com.jd.solroza.dmv.openapi.services.MyShareItemRequest;
import com.jd.solroza.dmv.openapi.services.PermissionRequest;
import com.jd.solroza.dmv.openapi.services.ReceivedShareItemRequest;
import com.jd.solroza.dmv.openapi.services.RecoverRequest;
import com.jd.solroza.dmv.openapi.services.RecycleRequest;
import com.jd.solroza.dmv.openapi.services.RenameRequest;
import com.jd.solroza.dmv.openapi.services.SharePermissionRequest;
import com.jd.solroza.dmv.openapi.services.ShareRequest;
import com.jd.solroza.dmv.openapi.services.ShareResult;
import com.jd.solroza.dmv.openapi.services.ShareSetParameterRequest;
import com.jd.solroza.dmv.openapi.services.SharedItemRequest;
import com.jd.solroza.dmv.openapi.services.SharedRecycleItemRequest;
import com.jd.solroza.dmv.openapi.services.UnLockRequest;
import com.jd.solroza.dmv.services.CheckPrintDocParameters;
import com.jd.solroza.dmv.services.CheckPrintDocRequest;
import com.jd.solroza.dmv.ui.FileViewerActivity;
import com.jd.solroza.services.AppStateService;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.SolrozaException;
import com.jd.solroza.services.SolrozaOpenAPIException;
import com.jd.solroza.services.db.DownLoadFileDataHelper;
import com.jd.solroza.services.db.DownLoadFolderDataHelper;
import com.jd.solroza.services.db.FileDataHelper;
import com.jd.solroza.services.db.FolderDataHelper;
import com.jd.solroza.services.db.FolderIdCreatDataHelper;
import com.jd.solroza.services.db.UploadDataHelper;
import com.jd.solroza.services.http.DefaultHttpConfig;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.IHttpListener;
import com.jd.solroza.services.http.RequestControl;
import com.jd.solroza.settings.B2_0_SettingsActivity;
import com.jd.solroza.sync.background.BackgroundSyncServices;
import com.jd.upload.SyncFileController;
import com.jd.util.FileUtil;
import com.jd.util.LogSolroZa;
import com.jd.util.StringUtil;
import com.jd.util.SurLinkUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance keeps the Context it was given and uses it for requests, database helpers,
 * broadcasts and Activity launches. Request methods return at once and report through the caller's
 * Handler, so those callers must pass a non-null handler. The operateMroe, download-folder and
 * openFile paths fall back to sendIntent when the handler is null.
 */
public class DMVController {
    public static final String TAG = "DMVController";
    private Context context;
    /**
     * Each helper wraps one local table. All are created once in the constructor and reused by
     * every request callback and background task in this class.
     */
    private FileDataHelper fileHelper;
    private FolderDataHelper folderHelper;
    private FolderIdCreatDataHelper folderIdCreatHelper;
    private DownLoadFileDataHelper downLoadFileHelper;
    private DownLoadFolderDataHelper downLoadFolderHelper;
    private UploadDataHelper uploadDataHelper;
    private CacheManager cacheManager;
    
    /**
     * 当前请求的控制，cancel()时取消
     */
	private RequestControl control;
	
	/**
     * 每次获取一次目录(文件夹和文件的数量)
     */
	public static final int limit = 200;
	
	/**
	 * 存下载时的控制
	 */
	private Map<String,RequestControl> downLoadControlMap;
	
	boolean isAllFoldersFetched = false;
    boolean isAllFilesFetched = false;
    
    /**
     * Stays false until setBackgroundSyncEnabled(true) is called. startBackgroundSync starts the
     * sync service only when this is true.
     */
    private boolean backgroundSyncEnabled = false;
	/** handler 信息常量定义 **/

	/** 获取到具体的分享文件内容 **/
	 public static final int MSG_FETCHED_FILES_WITH_TOAST = 2000;
	 /** 获取到具体的分享文件内容,不带Toast提示 **/
	 public static final int MSG_FETCHED_FILES = 1000;
	 /** 第二步完成，解析share url**/
	 public static final int MSG_GETTED_SHARE_INFO = 1002;
	 /** 最先做动画 **/
	 public static final int MSG_SHOW_WAIT = 1003;
	 /** 移除最外层（Activity新建出来时就会动画的进度条） **/
	 public static final int MSG_REMOVE_WAIT = 1004;
	 /** 结束动画 **/
	 public static final int MSG_DISMISS_WAIT = 1005;
	 /** 显示错误信息 **/
	 public static final int MSG_SHOW_ERROR = 1006;
	 /** 显示升级警告 **/
	 public static final int MSG_SHOW_UPGRADE_CONFIRM = 1007;
	 /** 浏览器打开文件出错 **/
	 public static final int MSG_OPENFILE_ERROR = 1008;
	 /** 结束retrieve share filename 的动画 **/
	 public static final int MSG_DISMISS_RETRIEVING = 1009;
	 /**
	  * goto完成后发送
	  */
	 public static final int MSG_GO_COMPLETE = 1010;
	 /** 添加完成，记得finish **/
	 public static final int MSG_ADD_COMPLETE = 1011;
	 /**  添加出错**/
	 public static final int MSG_ADD_ERROR = 1012;
	 /** 添加分享文件/文件夹完成，也要finish**/
	 public static final int MSG_SHARE_ADD_COMPLETE = 1013;
	 /** 只弹出Toast提示*/
	 public static final int MSG_ADD_TOAST= 1014;
	 
	 public static final int MSG_ADD_ERROR2= 1015;
	 
	 /** 下载任务开始的提示*/
    public static final int MSG_DOWNLOAD = 1016;
    /** 下载完成、出错、被取消后，发消息给下载管理的Activity，将动画去掉*/
    public static final int MSG_DISMISS_DOWNLOAD = 1017;
    /** 下载任务在进行中的提示修改*/
    public static final int MSG_DOWNLOAD_UPDATE = 1018;
    /** 获到共享后的操作*/
	public static final int MSG_SHARE_GET = 1019;
	/** 取消下载的提示*/
    public static final int MSG_DOWNLOAD_CANCELED = 1020;
    /** 将下载文件表中的一行删除*/
    public static final int MSG_DOWNLOAD_DELETE = 1021;
    /** 当前页面的文件夹及文件的本地路径有变换时通知UI进行刷新
     * 刷新的情况包括：创建文件夹以及重命名操作。总之只要涉及到本地路径变化的可能性的操作都进行刷新*/
    public static final int MSG_LOCAL_FILE_CHANGE = 1024;
    /** 没有打开文件的软件*/
 	 public static final int MSG_NO_APP_OPENFILE = 1022;
 	 /**
 	  * 移动成功
 	  */
 	 public static final int MSG_MOVE_SUCCESS = 10124;
 	 /**
 	  * 移动成功，但已有该文件
 	  */
 	 public static final int MSG_MOVE_EXIST = 10125;

    /**
     * Passed as doWhat to setShareLinkPermission, so that on failure the download flag is reported
     * inverted. SET_SHARELINK_PASSWORD_PERMISSION does the same for the password flag.
     */
    private static final int SET_SHARELINK_DOWNLOAD_PERMISSION = 1;

    private static final int SET_SHARELINK_PASSWORD_PERMISSION = 2;
    
    /**
     * 设置下载 预览的请求编码
     */
     public static final int MSG_SET_SHARELINK_PERMISSION_SUCCESS = 1044;
    
    /**
     * 上传任务的删除
     */
    public static final int MSG_UPLOAD_DELETE = 1023;
    
    /**
     * Sent by mailShareLink when the server result can be cast to DeleteResult; any other outcome
     * becomes MSG_SHOW_ERROR.
     */
    public static final int MSG_SHARE_MAIL = 1090;
    
    public static final int MSG_CREATE_FOLDER_OVER = 2005;
    
    public static final int MSG_DELETE_FOLDER_OVER  = 2001;
    
    public static final int MSG_DELETE_FILE_OVER = 2002;
    
    public static final int MSG_RENAME_FOLDER_OVER = 2003;
    
    public static final int MSG_RENAME_FILE_OVER =2004;
    
    public static final int MSG_MOVE_OVER = 2006;
    
    public static final int MSG_COPY_OVER = 2007;
    
    /**
     * Sent by the listing tasks after a finished refresh when toasts were requested, with arg2
     * holding the string resource to show.
     */
    public static final int MSG_SHOW_TOAST = 2008;

    /** 错误的额外数据参数名 **/
	 public static final String BUNDLE_DATA_ERROR = "BUNDLE_DATA_ERROR_TITLE";
	 public static final String BUNDLE_DATA_ERROR_MESSAGE = "BUNDLE_DATA_ERROR_MESSAGE";
	 public static final String BUNDLE_DATA_LIST_INDEX = "BUNDLE_DATA_LIST_INDEX";
	 public static final String BUNDLE_DATA_ITEM_LOCATION = "BUNDLE_DATA_ITEM_LOCATION";
	 public static final String BUNDLE_DATA_SHARE_INFO = "BUNDLE_DATA_SHARE_INFO";
    
    
    //删除远程文件
 	public static final int DELETE_FILES_FROM_CLOUD = 6;
 	//删除下载的文件夹
 	public static final int DELETE_DOWNLOAD_FOLDER = 1;
 	
 	//下载dmv中的文件
 	public static final int DOWNLOAD_DOWNLOAD_FOLDER = 2;
 	
 	//取消下载
 	public static final int CANCEL_DOWNLOAD_FOLDER = 3;
 	
 	//下载某版本文件
 	public static final int DOWNLOAD_DOWNLOAD_FILES_VERSION = 7;


	/**
	 * Creates every table helper up front and takes the shared CacheManager instance. The download
	 * control map starts empty and is only read by the cancel methods.
	 */
	public DMVController(Context context) {
		this.context = context;
		
		fileHelper = new FileDataHelper(context);
		folderHelper = new FolderDataHelper(context);
		folderIdCreatHelper = new FolderIdCreatDataHelper(context);
		downLoadFileHelper = new DownLoadFileDataHelper(context);
		downLoadFolderHelper = new DownLoadFolderDataHelper(context);
		uploadDataHelper = new UploadDataHelper(context);
		cacheManager = CacheManager.getInstance(context);
		downLoadControlMap = new HashMap<String, RequestControl>();
	}
	
	public void destroy(){
	}
	
	/**
	 * Reads the cached subfolders of info by its id and share. This is the same query as
	 * getCurrentPageFolder, so the caller picks which folder is listed by the id it puts in info.
	 */
	public List<FolderInfo> getSharedRecycleFolder(FolderInfo info,Sort sort){
		return folderHelper.queryFolderBydFullPath(info.getId(), info.getShare() , sort);
	}
	
	public List<FolderInfo> getCurrentPageFolder(FolderInfo info,Sort sort){
		return folderHelper.queryFolderBydFullPath(info.getId(), info.getShare() , sort);
	}
	
	/**
	 * The root variant adds info.isShared() as an extra filter. DMVSharedRecycleRootItemTask
	 * relies on this after pointing info at the root directory id.
	 */
	public List<FolderInfo> getCurrentPageRootFolder(FolderInfo info,Sort sort){
		return folderHelper.queryFolderBydFullPath(info.getId(), info.getShare() ,info.isShared(), sort);
	}
	
	/**
	 * The recycle folder of a shared folder is looked up in app state by the folder's id. When
	 * nothing is stored (null or empty), an empty mutable list is returned and the file table is
	 * not queried.
	 */
	public List<FileInfo> getSharedRecycleFile(FolderInfo info,Sort sort){
		String recycle_id = ServiceContainer.getInstance().getAppStateService().getSharedRecycleFolder(context, info.getId());
		if(TextUtils.isEmpty(recycle_id)){
			return new ArrayList<FileInfo>();
		}else{
			return fileHelper.queryFileBydFullPath(recycle_id, info.getShare() , sort);
		}
	}
	
	public List<FileInfo> getCurrentPageFile(FolderInfo info,Sort sort){
		return fileHelper.queryFileBydFullPath(info.getId(), info.getShare() , sort);
	}
	
	public List<FileInfo> getCurrentPageRootFile(FolderInfo info,Sort sort){
		return fileHelper.queryFileBydFullPath(info.getId(), info.getShare(),info.isShared() , sort);
	}
	
	/**
	 * Download pages read the separate download tables, keyed only by folder id and sort, with no
	 * share filter.
	 */
	public List<FileInfo> getDownPageFile(FolderInfo info,Sort sort){
		return downLoadFileHelper.queryALL_PROJECTIONBydFullPath(info.getId(), sort);
	}
	
	public List<FolderInfo> getDownPageFolder(FolderInfo info,Sort sort){
		return downLoadFolderHelper.queryALL_PROJECTIONBydFullPath(info.getId(), sort);
	}
	
	/**
	 * Fills info's permissions from the cached row for its id and share. If no row exists, a
	 * PermissionInfo built with true is used instead. The object passed in is the one changed and
	 * returned.
	 */
	public FolderInfo getFolderPermissionInfo(FolderInfo info){
		List<FolderInfo> infos = folderHelper.queryFolderPermissionInfoBydId(info.getId(), info.getShare());
		if(infos==null||infos.size()==0){
			info.setPermissionInfo(new PermissionInfo(true));
		}else{
			info.setPermissionInfo(infos.get(0).getPermissionInfo());
		}
		return info;
	}
	
	public FolderInfo queryFolderByFolderIdFolderName(String folderID,int share,String folderName){
		return folderHelper.queryFolderByFolderIdFolderName(folderID, share, folderName);
	}
	
	public List<FolderInfo> getCurrentPageFoldersByID(String folderID,int share,Sort sort){
		return folderHelper.queryFolderBydFullPath(folderID, share , sort);
	}
	
	public List<FileInfo> getCurrentPageFileByID(String folderID,int share,Sort sort){
		return fileHelper.queryFileBydFullPath(folderID, share , sort);
	}
	
	
	public List<FileInfo> getDownRootFile(Sort sort){
		return downLoadFileHelper.queryALL_PROJECTIONByDownLoadRoot( sort);
	}
	
	public List<FolderInfo> getDownRootFolder(Sort sort){
		return downLoadFolderHelper.queryALL_PROJECTIONByDownLoadRoot(sort);
	}
	
	//锁定文件，并更新fileHelper中的锁状态
	public void lockFile(String parentId,final String fileId,final Handler handler){
		// The request is sent and the method returns. The callbacks below run as the HTTP handler
		// reports progress, and the local lock flag changes only after the server answers.
		LockRequest request = new LockRequest(context, parentId , fileId);
		ServiceContainer.getInstance().getOpenApiHttpHandler(this.context, new DefaultHttpConfig()).doRequest(request, new CallBack(handler){

			@Override
			public void onRequestStart() {
				Message msg = new Message();
				msg.arg1 = MSG_SHOW_WAIT;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestResult(HttpResult result) {
				FileInfo info = (FileInfo)result;
				// The lock flag is taken from the returned FileInfo rather than assumed, and
				// stored as 1 for locked or 0 for unlocked.
				fileHelper.updateLockState(info.getId(), info.isLock() ? 1 : 0);
			}

			@Override
			public void onRequestComplete() {
				Message msg = new Message();
				msg.arg1 = MSG_FETCHED_FILES_WITH_TOAST;
				msg.arg2 = R.string.b2_0_file_lock_success;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestError(Exception e) {
				SolrozaException solrozaException = new SolrozaException(R.string.default_error_name, R.string.b2_0_file_lock_failure);
				if( e instanceof SolrozaOpenAPIException || e instanceof SolrozaException){
					
                    // A 400 answer with error code 10101 is treated as success: the file is marked
                    // locked locally and the normal completion message is sent, skipping the error
                    // path. Other app or API errors keep their own message in place of the generic
                    // lock-failure text.
                    if(e instanceof SolrozaOpenAPIException && ((SolrozaOpenAPIException)e).getCode() == 400 && ((SolrozaOpenAPIException)e).getErrorCode().equals("10101")){
                        fileHelper.updateLockState(fileId, 1);
                        onRequestComplete();
                        return;
                    }else{
                        solrozaException.setMsgString(e.getMessage());
                    }
                }
				super.onRequestError(solrozaException);
			}
			
		});
	}
	
	//解锁文件，并更新fileHelper中的锁状态
	public void unLockFile(String parentId,final String fileId,final Handler handler){
		UnLockRequest request = new UnLockRequest(context, parentId, fileId);
		ServiceContainer.getInstance().getOpenApiHttpHandler(this.context, new DefaultHttpConfig()).doRequest(request, new CallBack(handler){

			@Override
			public void onRequestStart() {
				Message msg = new Message();
				msg.arg1 = MSG_SHOW_WAIT;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestResult(HttpResult result) {
				FileInfo info = (FileInfo)result;
				fileHelper.updateLockState(info.getId(), info.isLock() ? 1 : 0);
			}

			@Override
			public void onRequestComplete() {
				Message msg = new Message();
				msg.arg1 = MSG_FETCHED_FILES_WITH_TOAST;
				msg.arg2 = R.string.b2_0_file_unlock_success;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestError(Exception e) {
				SolrozaException solrozaException = new SolrozaException(R.string.default_error_name, R.string.b2_0_file_unlock_failure);
				if( e instanceof SolrozaOpenAPIException || e instanceof SolrozaException){
                    // Handles 10101 the same way lockFile does, except that the local flag becomes
                    // 0. A 400 with 10105 maps to the no-unlock-permission text instead of the
                    // server message.
                    if(e instanceof SolrozaOpenAPIException && ((SolrozaOpenAPIException)e).getCode() == 400 && ((SolrozaOpenAPIException)e).getErrorCode().equals("10101")){
                        fileHelper.updateLockState(fileId, 0);
                        onRequestComplete();
                        return;
                    }else if(e instanceof SolrozaOpenAPIException && ((SolrozaOpenAPIException)e).getCode() == 400 && ((SolrozaOpenAPIException)e).getErrorCode().equals("10105")){
                        solrozaException.setMsgString(context.getString(R.string.b2_0_file_no_unlock_permission));
                    }else{
                        solrozaException.setMsgString(e.getMessage());
                    }
                }
				super.onRequestError(solrozaException);
			}
			
		});
	}
	
	public void createFolder(final String parentId,final String dirName,final int share,final boolean isShared,final Handler handler){
		// The name is checked before any request. An invalid name produces MSG_SHOW_ERROR with the
		// folder-name error and makes no network call.
		if(!FileUtil.checkFolderName(dirName)){
		    Message msg = new Message();
            msg.arg1 = DMVController.MSG_SHOW_ERROR;
            Bundle data = new Bundle();
            data.putSerializable(DMVController.BUNDLE_DATA_ERROR, new SolrozaException(R.string.default_error_name, R.string.b2_0_folder_name_is_not_valid));
            msg.setData(data);
            handler.sendMessage(msg);
		}else{
		    CreateFolderParameter parameter = new CreateFolderParameter(context);
	        parameter.setName(dirName);
	        // The parent is given by id with type "folder". The creation time is the current time
	        // formatted as a UTC ISO date.
	        parameter.setParent(new Parent(parentId, "folder"));
	        parameter.setType("folder");
	        parameter.setCreateTime(StringUtil.getUTCISODate(System.currentTimeMillis()));
	        CreateFolderRequest request = new CreateFolderRequest(parameter, isShared, this.context);
	        ServiceContainer.getInstance().getOpenApiHttpHandler(this.context, new DefaultHttpConfig()).doRequest(request, new CallBack(handler){

	            @Override
	            public void onRequestStart() {
	                Message msg = new Message();
	                msg.arg1 = MSG_SHOW_WAIT;
	                handler.sendMessage(msg);
	            }

	            @Override
	            public void onRequestResult(HttpResult result) {
	                FolderInfo info = (FolderInfo)result;
	                // The caller's share value is set on the returned folder before it is
	                // inserted, so later queries by parent id and share find it in the right list.
	                info.setShare(share);
	                folderHelper.insert(info);
	            }

	            @Override
	            public void onRequestComplete() {
	                Message msg = new Message();
	                msg.arg1 = DMVController.MSG_FETCHED_FILES_WITH_TOAST;
	                msg.arg2 = R.string.create_folder_success;
	                handler.sendMessage(msg);
	            }

	            @Override
	            public void onRequestError(Exception e) {
	                SolrozaException solrozaException = new SolrozaException(R.string.default_error_name, R.string.error_message_create_folder);
	                if( e instanceof SolrozaOpenAPIException || e instanceof SolrozaException){
	                    solrozaException.setMsgString(e.getMessage());
	                }
	                super.onRequestError(solrozaException);
	            }
	        });
		}
	}
	
	
	/**
	 * Returns the locally cached child count. The overload that takes a Handler refreshes this
	 * count from the server instead.
	 */
	public int getFolderCount(FolderInfo folderInfo){
		return folderHelper.getFolderCount(folderInfo.getId());
	}
	
	/**
	 * Builds the download target path for a file: external storage, a fixed downloads directory,
	 * the account, one directory per ancestor, then the file name. Missing directories are created
	 * along the way. Returns null when storage is not mounted, when any level resolves outside the
	 * account directory, or when anything throws, because the catch swallows every exception.
	 */
	public String getDownLoadFilePath(final FileInfo info,boolean isVersion){
		String path = null;
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// The per-account directory is the base that every later isWithin check compares
				// against.
				StringBuilder path2 = new StringBuilder(Environment.getExternalStorageDirectory().toString()).append(File.separator)
						.append("SolroZa_Business_DownLoads").append(File.separator).append(ServiceContainer.getInstance().getAppStateService().getUserAccount(context));
				File file = new File(path2.toString());
				if (!file.exists()) {
					file.mkdirs();

					// Monitoring is started only for a directory this call has just created with
					// mkdirs.
					SyncFileController.monitor.startMonitoringFileChanges(file.getPath(), ServiceContainer.getInstance().getFileSyncController(context));
				}
				// Each ancestor level appends a cached folder's name and is checked with isWithin
				// before the directory is created. A name such as ".." is therefore rejected
				// before anything is made on disk.
				String[] allParentId = getParentNames(info.getParent().getId(), info.getShare());
				for (int i = 0; i < allParentId.length; i++) {
					FolderInfo folderInfo = folderHelper.queryFolderByDirId(allParentId[i],info.getShare());
					path2.append(File.separator).append(folderInfo.getName());

					File file1 = new File(path2.toString());
					if (!isWithin(file, file1)) {
						return null;
					}
					if (!file1.exists()) {
						file1.mkdirs();

						SyncFileController.monitor.startMonitoringFileChanges(file1.getPath(), ServiceContainer.getInstance().getFileSyncController(context));
					}
				}
				String name;
				String extName;
				// Version downloads get a suffix before the extension. For example, report.pdf at
				// version 3 becomes report_Version3.pdf. A name without a dot gets the suffix at
				// the end, and a null version is written as _Version1.
				if(isVersion){
					String original_name = info.getName();
					
					if (original_name.contains(".")) {
						name = original_name.substring(0, original_name.lastIndexOf("."));
						extName = original_name.substring(original_name.lastIndexOf("."), original_name.length());
					} else {
						name = original_name;
						extName = "";
					}
					if(info.getVersion() != null){
						path2.append(File.separator).append(name).append("_Version").append(info.getVersion()).append(extName);
					}else{
						path2.append(File.separator).append(name).append("_Version1").append(extName);
					}
					
				}else {
					path2.append(File.separator).append(info.getName());
				}
				// The final path, including the file name, is checked again because the name
				// itself could point outside the base.
				if (!isWithin(file, new File(path2.toString()))) {
					return null;
				}
				path = path2.toString();
			}
		} catch (Exception e) {
		}
		return path;
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. A
	 * separator is added to the base before the prefix test, so /data/user2 does not count as
	 * inside /data/user, and the base is not inside itself. An IOException while resolving either
	 * path yields false.
	 */
	private static boolean isWithin(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Picks the listing task by share: any non-zero share uses DMVShareTask and zero uses
	 * DMVMyCloudTask. Each call starts a new thread and returns at once; results arrive on the
	 * handler as MSG_FETCHED_FILES.
	 */
	public void fetchCurrentPage(final FolderInfo folderInfo , final Handler handler, boolean isBackground,boolean isShowToast){
		if(folderInfo.getShare() != 0){
			new Thread(new DMVShareTask(context, handler,folderInfo,isBackground,isShowToast)).start();
		}else{
			new Thread(new DMVMyCloudTask(context, handler,folderInfo,isBackground,isShowToast)).start();
		}
	}
	
	public void fetchSharedCurrentPage(final FolderInfo folderInfo, final Handler handler, boolean isBackground,boolean isShowToast) {
	    new Thread(new DMVSharedTask(context, handler,folderInfo,isBackground,isShowToast)).start();
    }
	
	/**
	 * Refreshes the shared recycle root on a new thread. DMVSharedRecycleRootItemTask sends the
	 * permission and recycle requests for each root folder.
	 */
	public void fetchSharedRecycleRootPage(final FolderInfo folderInfo, final Handler handler, boolean isBackground,boolean isShowToast) {
	    new Thread(new DMVSharedRecycleRootItemTask(context, handler,folderInfo,isBackground,isShowToast)).start();
    }
	
	/**
	 * Requests a share link for an item and posts MSG_SHARE_GET with the ShareResult under
	 * BUNDLE_SHARE_RESULT_KEY. The isDocment flag in the bundle is the inverse of type.
	 */
	public void requestShareUrl(String sourceID, final String parentId, final String shareFolderRootId, final boolean type, boolean isShare, final Handler handler, String storageKey,String version) {
		ShareRequest request = new ShareRequest(context, sourceID, parentId, shareFolderRootId, storageKey, version, type, isShare );
		ServiceContainer.getInstance().getOpenApiHttpHandler(this.context, new DefaultHttpConfig()).doRequest(request, new IHttpListener() {
			@Override
			public void onRequestStart() {
				Message msg = handler.obtainMessage();
				msg.arg1 = MSG_SHOW_WAIT;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestResult(HttpResult result) {
				ShareResult shareResult = (ShareResult) result;
				AppStateService appStateService = ServiceContainer.getInstance().getAppStateService();
				String keys = appStateService.getAdminPrivateKey(context);
				try {
					// The share password comes back encrypted and is decrypted with the admin
					// private key from app state. If decryption throws, the error is logged and
					// the encrypted value is left in place.
					shareResult.setPassword(SurLinkUtil.decryptStorageKey(keys, shareResult.getPassword()));
				} catch (Exception e) {
					e.printStackTrace();
					LogSolroZa.e("DMVController:requestShareUrl", "share password error" + e.getMessage());
				}
				Bundle bundle = new Bundle();
				bundle.putBoolean("isDocment",  !type);
				bundle.putSerializable("BUNDLE_SHARE_RESULT_KEY", shareResult);
				Message message = handler.obtainMessage();
				message.arg1 = MSG_SHARE_GET;
				message.setData(bundle);
				handler.sendMessage(message);
			}

			@Override
			public void onRequestGetControl(RequestControl control) {
			
			}
			
			@Override
			public void onRequestUpdateProgress(int num) {
			
			}

			@Override
			public void onRequestError(Exception e) {
				try {
					SolrozaOpenAPIException exception = (SolrozaOpenAPIException) e;
					// A 409 answer is handled as success. Its message is parsed as ShareResult
					// JSON, its password decrypted the same way, and MSG_SHARE_GET is posted. Any
					// other code, or a failed cast or parse, posts MSG_SHOW_ERROR with no error
					// bundle.
					if (exception.getCode() == 409) {
						String jsonResult = exception.getMessage();
						Gson gson = new Gson();
						ShareResult shareResult = gson.fromJson(jsonResult, ShareResult.class);
						AppStateService appStateService = ServiceContainer.getInstance().getAppStateService();
						String keys = appStateService.getAdminPrivateKey(context);
						try {
							shareResult.setPassword(SurLinkUtil.decryptStorageKey(keys, shareResult.getPassword()));
						} catch (Exception e1) {
							e1.printStackTrace();
							LogSolroZa.e("DMVController:requestShareUrl", "share password error" + e1.getMessage());
						}
						Bundle bundle = new Bundle();
						bundle.putBoolean("isDocment",  !type);
						bundle.putSerializable("BUNDLE_SHARE_RESULT_KEY", shareResult);
						Message message = handler.obtainMessage();
						message.arg1 = MSG_SHARE_GET;
						message.setData(bundle);
						handler.sendMessage(message);
					} else {
						Message msg = handler.obtainMessage();
						msg.arg1 = MSG_SHOW_ERROR;
						handler.sendMessage(msg);
					}

				} catch (Exception e1) {
					Message msg = handler.obtainMessage();
					msg.arg1 = MSG_SHOW_ERROR;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onRequestComplete() {
				Message msg = handler.obtainMessage();
				msg.arg1 = MSG_DISMISS_WAIT;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestCancelled() {
			}
		});
	}
	
	/**
	 * 设置 分享连接的 下载权限
	 * @param shareLinkId  连接id
	 * @param isDownload   是否支持下载
	 * @param isPassword   是否需要 输入密码预览
	 * @param isPreview  是否支持 预览
	 * @param randomKey  加密的随机key
	 * @param handler  显示的handler
	 */
	public void setShareLinkDownloadPermission(String shareLinkId, boolean isDownload, boolean isPassword, boolean isPreview, String randomKey,
			Handler handler) {
		setShareLinkPermission(SET_SHARELINK_DOWNLOAD_PERMISSION, shareLinkId, isDownload, isPassword, isPreview, randomKey, handler);

	}

	/**
	 * 设置 分享连接的 密码权限
	 * @param shareLinkId  连接id
	 * @param isDownload   是否支持 下载 
	 * @param isPassword   是否需要输入 密码预览
	 * @param isPreview  是否支持 预览
	 * @param randomKey       加密的随机key
	 * @param handler  显示的handler
	 */
	public void setShareLinkPasswordPermission(String shareLinkId, boolean isDownload, boolean isPassword, boolean isPreview,String randomKey, Handler handler) {
		setShareLinkPermission(SET_SHARELINK_PASSWORD_PERMISSION, shareLinkId, isDownload,isPassword, isPreview, randomKey, handler);
	}
	
	
	/**
	 * 设置分享的类型 
	 * @param doWhat  将要做的事情 
	 * @param shareLinkId  连接id
	 * @param isDownload  是否支持 下载 
	 * @param isPassword  是否 需要密码
	 * @param isPreview  是否 支持 预览 
	 * @param randomKey 加密的随机key
	 * @param handler  显示的handler
	 */
	
	public void setShareLinkPermission(final int doWhat, String shareLinkId, final boolean isDownload, final boolean isPassword, final boolean isPreview,
			String randomKey, final Handler handler) {
		// All three flags are sent together; doWhat only decides which flag is inverted in the
		// failure message.
		SharePermissionRequest request = new SharePermissionRequest(context, shareLinkId, isDownload, isPassword, isPreview, randomKey);
		ServiceContainer.getInstance().getOpenApiHttpHandler(this.context, new DefaultHttpConfig()).doRequest(request, new IHttpListener() {
			@Override
			public void onRequestUpdateProgress(int num) {

			}

			@Override
			public void onRequestStart() {
				Message msg = handler.obtainMessage();
				msg.arg1 = MSG_SHOW_WAIT;
				handler.sendMessage(msg);

			}

			@Override
			public void onRequestResult(HttpResult result) {
				// On success the result simply echoes the requested flags as 1 or 0; nothing is
				// read from the server response.
				ShareResult shareResult = new ShareResult();
				shareResult.setIsDownload(isDownload ? 1 : 0);
				shareResult.setIsPassword(isPassword ? 1 : 0);
				shareResult.setIsPreview(isPreview ? 1 : 0);
				Message msg = handler.obtainMessage();
				msg.arg1 = MSG_SET_SHARELINK_PERMISSION_SUCCESS;
				Bundle bundle = new Bundle();
				bundle.putSerializable("BUNDLE_SHARE_RESULT_KEY", shareResult);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestGetControl(RequestControl control) {

			}

			@Override
			public void onRequestError(Exception e) {
				SolrozaException solrozaException = new SolrozaException(R.string.default_error_name, R.string.default_error_string);
				if (e instanceof SolrozaOpenAPIException) {
					SolrozaOpenAPIException soae = (SolrozaOpenAPIException) e;

					// A 400 answer replaces the generic text with the openapi 400 message. Other
					// API codes keep the generic text, while plain app errors keep their own
					// message.
					if (soae.getCode() == 400) {
						solrozaException.setMsgString(context.getString(R.string.error_message_openapi_400));
					}
				} else if (e instanceof SolrozaException) {
					solrozaException.setMsgString(e.getMessage());
				}
				Message msg = handler.obtainMessage();
				msg.arg1 = MSG_SHOW_ERROR;
				Bundle data = new Bundle();
				ShareResult shareResult = new ShareResult();
				// On failure, the flag being changed is reported inverted so the screen can
				// restore its previous value. With SET_SHARELINK_DOWNLOAD_PERMISSION and
				// isDownload true, isDownload is sent as 0. The other flag keeps its requested
				// value, and isPreview is never inverted.
				if (doWhat == SET_SHARELINK_DOWNLOAD_PERMISSION) {
					shareResult.setIsDownload(isDownload ? 0 : 1);
				} else {
					shareResult.setIsDownload(isDownload ? 1 : 0);
				}
				if (doWhat == SET_SHARELINK_PASSWORD_PERMISSION) {
					shareResult.setIsPassword(isPassword ? 0 : 1);
				} else {
					shareResult.setIsPassword(isPassword ? 1 : 0);
				}
				shareResult.setIsPreview(isPreview ? 1 : 0);
				data.putSerializable("BUNDLE_SHARE_RESULT_KEY", shareResult);
				data.putSerializable(BUNDLE_DATA_ERROR, solrozaException);
				msg.setData(data);
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestComplete() {
				Message msg = handler.obtainMessage();
				msg.arg1 = MSG_DISMISS_WAIT;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestCancelled() {

			}
		});
	}
	
	/**
	 * 设置 分享连接的 相关参数
	 * @param id                   file 或者folder的id
	 * @param exprieTime           分享的超时时间
	 * @param password             分享的密码
	 * @param shareLink            分享的连接
	 * @param state                分享的安全级别 
	 * @param handler              显示的handler
	 */
	public void setShareParameters(final String id, final String exprieTime, final String password, final String shareLink, final boolean state,
			final Handler handler) {
		// Only the id, expiry time and state are sent to the server. The password and shareLink
		// are copied into the success result and not sent.
		ServiceContainer.getInstance().getOpenApiHttpHandler(this.context, new DefaultHttpConfig()).doRequest(new ShareSetParameterRequest(context, id, exprieTime, state), new IHttpListener() {
			@Override
			public void onRequestStart() {
				Message msg = handler.obtainMessage();
				msg.arg1 = MSG_SHOW_WAIT;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestResult(HttpResult result) {
				Message msg = handler.obtainMessage();
				try {
					msg.arg1 = MSG_GETTED_SHARE_INFO;
					Bundle bundle = new Bundle();
					// The result is rebuilt from the caller's values, with state as 1 or 0, and
					// posted as MSG_GETTED_SHARE_INFO.
					ShareResult shareResult = new ShareResult();
					shareResult.setPassword(password);
					shareResult.setExpireTime(exprieTime);
					shareResult.setId(id);
					shareResult.setShareLink(shareLink);
					shareResult.setState(state ? 1 : 0);
					bundle.putSerializable("BUNDLE_SHARE_RESULT_KEY", shareResult);
					msg.setData(bundle);
				} catch (Exception e) {
					msg.arg1 = MSG_SHOW_ERROR;
				}
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestGetControl(RequestControl control) {
				
			}
			
			@Override
			public void onRequestUpdateProgress(int num) {
				
			}

			@Override
			public void onRequestError(Exception e) {
				SolrozaException solrozaException = new SolrozaException(R.string.default_error_name, R.string.default_error_string);
				if (e instanceof SolrozaOpenAPIException) {
					SolrozaOpenAPIException soae = (SolrozaOpenAPIException) e;
					
					// Uses the same error mapping as setShareLinkPermission, but puts no flag data
					// in the bundle.
					if (soae.getCode() == 400) {
						solrozaException.setMsgString(context.getString(R.string.error_message_openapi_400));
					}
				} else if (e instanceof SolrozaException) {
					solrozaException.setMsgString(e.getMessage());
				}
				Message msg = handler.obtainMessage();
				msg.arg1 = MSG_SHOW_ERROR;
				Bundle data = new Bundle();
				data.putSerializable(BUNDLE_DATA_ERROR, solrozaException);
				msg.setData(data);
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestComplete() {
				Message msg = handler.obtainMessage();
				msg.arg1 = MSG_DISMISS_WAIT;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestCancelled() {
			}
		});
	}
	
	/**
	 * 通过邮件发送分享连接
	 * @param mailAddress          收件地址
	 * @param message              邮件内容
	 * @param handler              显示的handler
	 */
	public void mailShareLink(final String mailAddress , final String message, final Handler handler) {
		// Success is decided by whether the result can be cast to DeleteResult. Every failure
		// posts MSG_SHOW_ERROR without details.
		ServiceContainer.getInstance().getOpenApiHttpHandler(this.context, new DefaultHttpConfig()).doRequest(new MailShareLinkRequest(mailAddress,message), new IHttpListener() {
			@Override
			public void onRequestStart() {
				Message msg = handler.obtainMessage();
				msg.arg1 = MSG_SHOW_WAIT;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestResult(HttpResult result) {
				Message msg = handler.obtainMessage();
				try {
					DeleteResult deleteResult = (DeleteResult)result;
					msg.arg1 = MSG_SHARE_MAIL;
				} catch (Exception e) {
					msg.arg1 = MSG_SHOW_ERROR;
				}
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestGetControl(RequestControl control) {
				
			}
			
			@Override
			public void onRequestUpdateProgress(int num) {
				
			}

			@Override
			public void onRequestError(Exception e) {
				Message msg = handler.obtainMessage();
				msg.arg1 = MSG_SHOW_ERROR;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestComplete() {
				Message msg = handler.obtainMessage();
				msg.arg1 = MSG_DISMISS_WAIT;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestCancelled() {
			}
		});
	}
	
	
	
	//开始自动备份
	public void startBackgroundSync(){
        // Nothing starts unless setBackgroundSyncEnabled(true) was called on this instance. In
        // that case BackgroundSyncServices is started with a plain Intent.
        if(!backgroundSyncEnabled){
            // 系统设置了不需要自动备份
            LogSolroZa.w("[DMVController]", "[startBackgroundSync]:Backup Server is not allowed");
        }else{
            Intent i = new Intent(context,BackgroundSyncServices.class);
            context.startService(i);
        }
    }
	
	/**
	 * Asks the server whether the document can be viewed online, using the plain HTTP handler
	 * instead of the open-API one. Only a non-null result with success true opens the viewer;
	 * anything else posts MSG_SHOW_ERROR.
	 */
	public void browseForWeb(final FileInfo info,final Handler handler) {
		CheckPrintDocParameters param = new CheckPrintDocParameters(context);
		param.setDocId(info.getId());
		CheckPrintDocRequest request = new CheckPrintDocRequest(context, param);
		ServiceContainer.getInstance().getHttpHandler(new DefaultHttpConfig(), context).doRequest(request, new CallBack(handler){

			@Override
			public void onRequestStart() {
				Message msg = new Message();
				msg.arg1 = MSG_SHOW_WAIT;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestResult(HttpResult result) {
				SuccessResult success = (SuccessResult)result;
				if(success!=null&&success.getSuccess()){
					// The Activity is started from the handler's thread via post.
					// FLAG_ACTIVITY_NEW_TASK is set because the stored context may not be an
					// Activity.
					handler.post(new Runnable(){
						@Override
						public void run() {
							Intent i= new Intent(context,FileViewerActivity.class);
					        i.putExtra("DOC_ID", info.getId());
					        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					        context.startActivity(i);
						}
					});
				}else{
					Message msg = new Message();
					msg.arg1 = MSG_SHOW_ERROR;
					handler.sendMessage(msg);
				}
			}

			// Overridden as empty, so this request does not replace the control that cancel() acts
			// on.
			@Override
			public void onRequestGetControl(RequestControl control) {
			}

			@Override
			public void onRequestComplete() {
				Message msg = new Message();
				msg.arg1 = MSG_DISMISS_WAIT;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestCancelled() {
			}
			
        });
	}
	
	
	/**
	 * Fetches the encrypted storage key for an item. Only when i equals CANCEL_DOWNLOAD_FOLDER
	 * does it go on to call requestShareUrl, as a non-share request, with the returned key and
	 * version. For other values it stops after the key arrives. onRequestComplete sends nothing,
	 * so no MSG_DISMISS_WAIT comes from this request itself.
	 */
	public void getCipherStoragekey(Context context,final Handler handler,final String id,final String parentId, final String targetID,final String shareFolderRootId, final boolean type,final int i){
		final CipherStorageKeyRequest request = new CipherStorageKeyRequest(context, id, parentId, type);
		ServiceContainer.getInstance().getOpenApiHttpHandler(context, new DefaultHttpConfig()).doRequest(request, new IHttpListener() {
			

			@Override
			public void onRequestUpdateProgress(int num) {
				
			}
			
			@Override
			public void onRequestStart() {
				Message msg = new Message();
                msg.arg1 =DMVController.MSG_SHOW_WAIT;
                handler.sendMessage(msg);
			}
			
			@Override
			public void onRequestResult(HttpResult result) {
				CipherStorageKeyRequest.CipherStorageKeyResult info = (CipherStorageKeyRequest.CipherStorageKeyResult)result;
				switch(i) {
				case CANCEL_DOWNLOAD_FOLDER:
					requestShareUrl(id, parentId, shareFolderRootId, type, false, handler, info.getCiphertextkey(), info.getVersion());
					break;
				}
			}
			
			@Override
			public void onRequestGetControl(RequestControl control) {
				
			}
			
			@Override
			public void onRequestError(Exception e) {
				Message msg = new Message();
				msg.arg1 = MSG_SHOW_ERROR;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onRequestCancelled() {
				
			}
			
			@Override
			public void onRequestComplete() {
				
			}
		});
	}
	
	/**
	 * Fetches the server's counts for a folder and stores their sum as the cached count; for
	 * example, 4 documents and 2 folders store 6. Completion posts MSG_FETCHED_FILES without a
	 * toast.
	 */
	public void getFolderCount(final Context context,final Handler handler,final String folderId){
		final FolderCountRequest folderCountRequest = new FolderCountRequest(context,folderId);
		ServiceContainer.getInstance().getOpenApiHttpHandler(context, new DefaultHttpConfig()).doRequest(folderCountRequest,new CallBack(handler) {
			@Override
			public void onRequestStart() {
				Message msg = new Message();
				msg.arg1 = MSG_SHOW_WAIT;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onRequestResult(HttpResult result) {
			    FolderCountResult ff = (FolderCountResult) result ;
				folderHelper.updateFolderCount(folderId,ff.getDocCount()+ff.getFolderCount());
			}
			
			@Override
			public void onRequestComplete() {
				Message msg = Message.obtain() ;
			       msg.arg1 =MSG_FETCHED_FILES ;
			       handler.sendMessage(msg) ;
			}
			
			@Override
			public void onRequestError(Exception e) {
				SolrozaException solrozaException = new SolrozaException(R.string.default_error_name, R.string.default_error_string);
				if( e instanceof SolrozaOpenAPIException || e instanceof SolrozaException){
				    solrozaException.setMsgString(e.getMessage());
				}
				super.onRequestError(solrozaException);
			}
		});
	}
	
	/**
	 * Moves several items in one request. The share comes from the first item: an empty list
	 * throws before any request, and every source row is deleted under that first item's share.
	 */
	public void bulkMove(final Context context,final Handler handler,final List<FileFather> srcs,final String srcFolderId,final FolderInfo destFolder,final boolean type){
	    final BulkMoveRequest request = new BulkMoveRequest(context, srcs, srcFolderId, destFolder.getId(), type);
	    final int share = srcs.get(0).getShare();
	    ServiceContainer.getInstance().getOpenApiHttpHandler(context, new DefaultHttpConfig()).doRequest(request,new CallBack(handler) {
            @Override
            public void onRequestStart() {
                Message msg = new Message();
                msg.arg1 = MSG_SHOW_WAIT;
                handler.sendMessage(msg);
            }
            
            @Override
            public void onRequestResult(HttpResult result) {
               // Only the files in the returned list are inserted, each given the destination
               // folder's share and shared flags, after all source rows have been removed from the
               // cache.
               ArrayList<FileInfo> ffs = ((FolderContentResult)result).getFileList() ;
                for(FileFather file : srcs){
                    fileHelper.deleteFile(file.getId(), share);
                }
               
                for(FileInfo file : ffs){
                    file.setShare(destFolder.getShare());
                    file.setShared(destFolder.isShared());
                    fileHelper.insert(file);
                }
            }
            
            @Override
            public void onRequestComplete() {
                Message msg = Message.obtain() ;
               msg.arg1 =MSG_FETCHED_FILES_WITH_TOAST ;
               msg.arg2 = R.string.move_success ;
               handler.sendMessage(msg) ;
            }
            
            @Override
            public void onRequestError(Exception e) {
                SolrozaException solrozaException = new SolrozaException(R.string.default_error_name, R.string.default_error_string);
                if( e instanceof SolrozaOpenAPIException || e instanceof SolrozaException){
                    solrozaException.setMsgString(e.getMessage());
                }
                super.onRequestError(solrozaException);
            }
        });
	}
	
	
	/**
	 * Moves one item; type true means a folder. The destination is sent as a folder reference, and
	 * the storage key is passed through to the request.
	 */
	public void move(final Context context,final Handler handler,final String srcFileId,String srcFolderId,final boolean type, final int share,final FolderInfo destFolder,String storageKey){
	    MoveParameters parameter = new MoveParameters(context);
        parameter.setId(destFolder.getId());
        parameter.setType("folder") ;
        MoveRequest request = new MoveRequest(context, srcFileId, srcFolderId, type,storageKey,parameter);
        ServiceContainer.getInstance().getOpenApiHttpHandler(context, new DefaultHttpConfig()).doRequest(request,new CallBack(handler) {
            @Override
            public void onRequestStart() {
                Message msg = new Message();
                msg.arg1 = MSG_SHOW_WAIT;
                handler.sendMessage(msg);
            }
            
            @Override
            public void onRequestResult(HttpResult result) {
               // The cached source row is deleted under the caller's share and replaced by the
               // server's copy, which carries the destination's share and shared flags. The item
               // thus leaves the old list and appears in the new one.
               if(type){
                   FolderInfo folder = (FolderInfo) result ;
                   folderHelper.deleteDir(srcFileId,share);
                   folder.setShare(destFolder.getShare());
                   folder.setShared((destFolder.isShared()));
                   folderHelper.insert(folder);
               }else{
                   FileInfo file = (FileInfo) result ;
                   fileHelper.deleteFile(srcFileId,share);
                   file.setShare(destFolder.getShare());
                   file.setShared(destFolder.isShared());
                   fileHelper.insert(file);
               }
            }
            
            @Override
            public void onRequestComplete() {
                Message msg = Message.obtain() ;
               msg.arg1 =MSG_FETCHED_FILES_WITH_TOAST ;
               msg.arg2 = R.string.move_success ;
               handler.sendMessage(msg) ;
            }
            
            @Override
            public void onRequestError(Exception e) {
                SolrozaException solrozaException = new SolrozaException(R.string.default_error_name, R.string.default_error_string);
                if( e instanceof SolrozaOpenAPIException || e instanceof SolrozaException){
                    solrozaException.setMsgString(e.getMessage());
                }
                super.onRequestError(solrozaException);
            }
        });
	}
	
	/**
	 * Copies several items in one request. Unlike bulkMove, the source rows stay; only the
	 * returned files are added under the destination's share and shared flags.
	 */
	public void bulkCopy(final Context context,final Handler handler,final List<FileFather> srcs,final String srcFolderId,final FolderInfo destFolder,final boolean type){
        final BulkCopyRequest request = new BulkCopyRequest(context, srcs, srcFolderId, destFolder.getId(), type);
        srcs.get(0).getShare() ;
        ServiceContainer.getInstance().getOpenApiHttpHandler(context, new DefaultHttpConfig()).doRequest(request, new CallBack(handler) {
            @Override
            public void onRequestStart() {
                Message msg = new Message();
                msg.arg1 = MSG_SHOW_WAIT;
                handler.sendMessage(msg);
            }
            
            @Override
            public void onRequestResult(HttpResult result) {
               ArrayList<FileInfo> ffs = ((FolderContentResult)result).getFileList() ;
               for(FileInfo file : ffs){
                    file.setShare(destFolder.getShare());
                    file.setShared(destFolder.isShared());
                    fileHelper.insert(file);
               }
               
            }
            
            @Override
            public void onRequestComplete() {
                Message msg = Message.obtain() ;
               msg.arg1 =MSG_FETCHED_FILES_WITH_TOAST ;
               msg.arg2 = R.string.copy_success ;
               handler.sendMessage(msg) ;
            }
            
            @Override
            public void onRequestError(Exception e) {
                SolrozaException solrozaException = new SolrozaException(R.string.default_error_name, R.string.default_error_string);
                if( e instanceof SolrozaOpenAPIException || e instanceof SolrozaException){
                    solrozaException.setMsgString(e.getMessage());
                }
                super.onRequestError(solrozaException);
            }
        });
    }
	
	
	/**
	 * Copies one item; type true means a folder. A copied folder is cached with the destination's
	 * share and shared flags. A copied file gets the destination's flags and then the caller's
	 * share, which wins because it is set last.
	 */
	public void copy(final Context context,final Handler handler,String sourceID,final FolderInfo destFolder,String sourceParentId,final boolean type,final int share,String storageKey){
	    CopyParameters parameter = new CopyParameters(context);
        parameter.setId(destFolder.getId());
        parameter.setType("folder") ;
        CopyRequest request = new CopyRequest(context, sourceID, sourceParentId, parameter, type,storageKey) ;
        ServiceContainer.getInstance().getOpenApiHttpHandler(context, new DefaultHttpConfig()).doRequest(request,new CallBack(handler) {
            @Override
            public void onRequestStart() {
                Message msg = new Message();
                msg.arg1 = MSG_SHOW_WAIT;
                handler.sendMessage(msg);
            }
            
            @Override
            public void onRequestResult(HttpResult result) {
               if(type){
                   FolderInfo folderInfo = (FolderInfo)result ;
                   folderInfo.setShare(destFolder.getShare());
                   folderInfo.setShared(destFolder.isShared());
                   folderHelper.insert(folderInfo);
               }else{
                   FileInfo file = (FileInfo)result;
                   file.setShare(destFolder.getShare());
                   file.setShared(destFolder.isShared());
                   file.setShare(share);
                   fileHelper.insert(file);
               }
            }
            
            @Override
            public void onRequestComplete() {
                Message msg = Message.obtain() ;
               msg.arg1 =MSG_FETCHED_FILES_WITH_TOAST ;
               msg.arg2 = R.string.copy_success ;
               handler.sendMessage(msg) ;
            }
            
            @Override
            public void onRequestError(Exception e) {
                SolrozaException solrozaException = new SolrozaException(R.string.default_error_name, R.string.default_error_string);
                if( e instanceof SolrozaOpenAPIException || e instanceof SolrozaException){
                    solrozaException.setMsgString(e.getMessage());
                }
                super.onRequestError(solrozaException);
            }
        });
	}
	
	/**
	 * Builds the content URL from the resource server address. For id f1, version 2 and parent p
	 * it gives <server>api/v1/files/security/version/f1/2/content?parentId=p&clienttype=android.
	 * Without isVersion both version parts are left out. No slash is added between the server
	 * address and api/v1.
	 */
	public StringBuilder  getURL(final FileInfo info, boolean isVersion,String rootShareFolderID){
		StringBuilder baseUrl = new StringBuilder();
		baseUrl.append(ServiceContainer.getInstance().getAppStateService().getResourceServer(context)).append("api/v1/files/security/");
		if(isVersion){
			baseUrl.append("version/");
		}
		baseUrl.append(info.getId());
		if(isVersion){
			baseUrl.append("/").append(info.getVersion());
		}
		baseUrl.append("/content");
		baseUrl.append("?parentId=").append(info.getParent().getId());
		baseUrl.append("&clienttype=android");
		return baseUrl;
	}
	
	/**
	 * Splits the name at the last dot, so a.b.txt gives name a.b and extension .txt. The version
	 * suffix goes between them: version 4 gives a.b_Version4.txt, and a null version gives
	 * _Version1. A name without a dot keeps no extension.
	 */
	public String getFileName(final FileInfo info , boolean isVersion){
		String name;
		String extName;
		if (info.getName().contains(".")) {
			name = info.getName().substring(0, info.getName().lastIndexOf("."));
		} else {
			name = info.getName();
		}
		if(info.getName().contains(".")){
			extName = info.getName().substring(info.getName().lastIndexOf("."), info.getName().length());
		}else{
			extName = "";
		}
		if(isVersion){
			if(info.getVersion() != null){
				name = name + "_Version" + info.getVersion();
			}else{
				name = name + "_Version1";
			}
		}
		
		if(!"".equals(extName)){
			name = name+extName;
		}
		return name;
	}
	
	
	/**
	 * Builds the local folder for a file: base, account, then a bucket chosen by share (1 gives
	 * myShare, 2 gives receivedShare) or otherwise by the shared flag (shared or root), then one
	 * directory per ancestor name. Returns null when storage is not mounted or the result resolves
	 * outside the account directory. Nothing is created on disk.
	 */
	public String getSavePath(FileInfo info) {
		String path = null;
	    String[] allParentName = getParentNames(info.getParent().getId() , info.getShare());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			StringBuilder path2 = new StringBuilder(Environment.getExternalStorageDirectory().toString()).append(File.separator)
					.append("SolroZa_Business_DownLoads").append(File.separator).append(ServiceContainer.getInstance().getAppStateService().getUserAccount(context)).append(File.separator);
			String basePath = path2.toString();
			if(info.getShare() == 1){
				path2.append("myShare");
				
			}else if(info.getShare() == 2){
				path2.append("receivedShare");
				
			}else if(info.isShared()){
				path2.append("shared");
			}else{
				path2.append("root");
			}
			for (int i = 0; i < allParentName.length; i++) {
				
				path2.append(File.separator).append(allParentName[i]);
			}
			if (isWithin(new File(basePath), new File(path2.toString()))) {
				path = path2.toString();
			}
		}
		return path;
	}
	/**
	 * Appends the file name to getSavePath. Returns null when there is no save path or when the
	 * name would resolve outside it, for example a name of ../x.
	 */
	public String getABSSavePath(FileInfo info){
		String savePsth = getSavePath(info) ;
		if(TextUtils.isEmpty(savePsth)){
			return null ;
		}else if(!isWithin(new File(savePsth), new File(savePsth, info.getName()))){
			return null ;
		}else{
			return savePsth+File.separator+info.getName() ;
		}
	}
	
	/**
	 * Returns the file's path inside the cloud, such as /A/B/report.pdf, built only from cached
	 * folder names.
	 */
	public String getCurrentPath(FileInfo info){
		String[] allParentName = getParentNames(info.getParent().getId(), info.getShare());
		StringBuilder path = new StringBuilder();
		for (int i = 0; i < allParentName.length; i++) {
			path.append(File.separator).append(allParentName[i]);
		}
		path.append(File.separator).append(info.getName());
		return path.toString();
	}
	
	/**
	 * Lists the parent and its ancestors but not the folder's own name. Folder C under A/B gives
	 * /A/B, and a top-level folder gives an empty string.
	 */
	public String getCurrentPath(FolderInfo info){
		String[] allParentName = getParentNames(info.getParent().getId(), info.getShare());
		StringBuilder path = new StringBuilder();
		for (int i = 0; i < allParentName.length; i++) {
			path.append(File.separator).append(allParentName[i]);
		}
		return path.toString();
	}
	
	/**
	 * Applies doWhat to each item on one background thread after posting MSG_SHOW_WAIT. Folders
	 * support DELETE_FILES_FROM_CLOUD, DELETE_DOWNLOAD_FOLDER and DOWNLOAD_DOWNLOAD_FOLDER; files
	 * support only the first two. An empty list returns without sending any message.
	 */
	public void operateMroe(final List<FileFather> infos , final Handler handler, final int doWhat){ 
		if(infos.size() == 0){
			return;
		}
		Message msg ;
		// With no handler, the message is broadcast through sendIntent instead of sent to a
		// Handler.
		if(handler != null){
			msg = handler.obtainMessage();
		}else{
			msg = new Message();
		}
        msg.arg1 = DMVController.MSG_SHOW_WAIT;
        if(handler != null){
        	msg.sendToTarget();
        }else{
        	sendIntent(msg2Bundle(msg));
        }
        new Thread(new Runnable(){
			@Override
			public void run() {
				for(FileFather fileFather : infos){
					if(fileFather instanceof FolderInfo){
						String rootShareFolderID = null ;
						// The share root id is looked up only for shared folders and is used only
						// by the download branch.
						if(fileFather.isShared()){
							rootShareFolderID = getFolderSharedID(fileFather.getParent().getId(),fileFather.getShare()) ;
						}
						FolderInfo info = (FolderInfo)fileFather;
						switch(doWhat){
							case DELETE_FILES_FROM_CLOUD:
								recycle(info,handler);
								break;
							// Each of these two calls starts its own background walk of the cached
							// subtree, so cancelling and deleting rows run at the same time rather
							// than one after the other.
							case DELETE_DOWNLOAD_FOLDER:
								cancelDownLoadByFolderId(info,handler);
								deleteFromDownLoadFolderDB(info, handler);
								break;
							// Records the selected folder as a root download row, then walks its
							// cached subtree on this thread, adding a download row for every
							// subfolder.
							case DOWNLOAD_DOWNLOAD_FOLDER:
								downloadFolder(info,handler,true);
								loadFolderData(info, handler, rootShareFolderID, DOWNLOAD_DOWNLOAD_FOLDER);
								break;
						}
					}else{
						FileInfo info = (FileInfo)fileFather;
						switch(doWhat){
							case DELETE_FILES_FROM_CLOUD:
								recycle(info,handler);
								break;
							case DELETE_DOWNLOAD_FOLDER:
								cancelDownLoadById(info.getId());
								deleteFromDownLoadFileDB(info, handler);
								break;
						}
					}
				}
				// Only the download branch closes the wait indicator here. The other branches end
				// through their own request callbacks or background walks.
				if(doWhat == DOWNLOAD_DOWNLOAD_FOLDER){
					Message msg ;
					if(handler != null){
						msg = handler.obtainMessage();
					}else{
						msg = new Message();
					}
			        msg.arg1 = MSG_DISMISS_WAIT;
			        if(handler != null){
			        	msg.sendToTarget();
			        }else{
			        	sendIntent(msg2Bundle(msg));
			        }
				}
			}
        }).start();
        
	}
	
	/**
	 * Single-folder form of the download branch of operateMroe. The root row is inserted on the
	 * calling thread, and the subtree walk, which ends with MSG_DISMISS_WAIT, runs on a new
	 * thread.
	 */
	public void downLoadFolder(final FolderInfo info,final Handler handler){
		String rootShareFolderID = null ;
		if(info.isShared()){
			rootShareFolderID = getFolderSharedID(info.getParent().getId(),info.getShare()) ;
		}
		Message msg = new Message();
		msg.arg1 = DMVController.MSG_SHOW_WAIT;
		handler.sendMessage(msg);
		downloadFolder(info,handler,true);
		getDownloadFileFromFolder(info,handler,rootShareFolderID,DOWNLOAD_DOWNLOAD_FOLDER);
	}

	/**
	 * Walks a folder's cached subtree on a new thread. Files go through addToList, each subfolder
	 * gets the doWhat action, and loadFolderData then recurses into it. The closing message is
	 * MSG_FETCHED_FILES for DELETE_DOWNLOAD_FOLDER and MSG_DISMISS_WAIT otherwise, and is
	 * broadcast when there is no handler.
	 */
	private void getDownloadFileFromFolder(final FolderInfo info,final Handler handler,final String rootShareFolderID,final int doWhat) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (info != null) {
					//操作文件
					List<FileInfo> fileList = getCurrentPageFile(info,null);
					if (fileList != null) {
						addToList(fileList,false,handler,doWhat);
					}
					
					//操作文件夹
					List<FolderInfo> folderList = getCurrentPageFolder(info,null);
					if(folderList!=null){
						for(FolderInfo folder : folderList){
							switch(doWhat){
								case DELETE_FILES_FROM_CLOUD:
									break;
								case DELETE_DOWNLOAD_FOLDER:
									deleteFromDownLoadFolderDB(folder.getDownloadFolder().id);
									break;
								case DOWNLOAD_DOWNLOAD_FOLDER:
									downloadFolder(folder,handler,false);
									break;
							}
							loadFolderData(folder, handler, rootShareFolderID, doWhat);
						}
					}
				}
				Message msg = handler != null ? handler.obtainMessage() : new Message();
				if (doWhat == DELETE_DOWNLOAD_FOLDER) {
					msg.arg1 = MSG_FETCHED_FILES;
				}else {
					msg.arg1 = MSG_DISMISS_WAIT;
				}
				if (handler != null) {
					msg.sendToTarget();
				} else {
					sendIntent(msg2Bundle(msg));
				}
			}
		}).start();
	}

	/**
	 * Depth-first recursion over the cached tree. The folder's files are handled first, then each
	 * subfolder is handled and descended into before its next sibling, so the recursion depth
	 * equals the nesting depth of the folders.
	 */
	private void loadFolderData(FolderInfo folder, final Handler handler, final String rootShareFolderID, final int doWhat) {
		//文件
		List<FileInfo> tmpList = getCurrentPageFile(folder,null);
		if (tmpList != null) {
			addToList(tmpList,false,handler,doWhat);
		}
		//先处理子文件及文件夹，再递归处理以子文件夹为根的下一层
		List<FolderInfo> folderList = getCurrentPageFolder(folder,null);
		if (folderList != null) {
			for (FolderInfo info : folderList) {
				switch(doWhat){
					case DELETE_FILES_FROM_CLOUD:
						break;
					case DELETE_DOWNLOAD_FOLDER:
						deleteFromDownLoadFolderDB(info.getDownloadFolder().id);
						break;
					case DOWNLOAD_DOWNLOAD_FOLDER:
						downloadFolder(info,handler,false);
						break;
				}
				loadFolderData(info, handler, rootShareFolderID, doWhat);
			}
		}
	}
	
	/**
	 * Only CANCEL_DOWNLOAD_FOLDER, which cancels each file's transfer, and DELETE_DOWNLOAD_FOLDER,
	 * which removes each file's download row, act on files. The cloud-delete and download cases do
	 * nothing here.
	 */
	private void addToList(final List<FileInfo> list,final boolean is_download_root,final Handler handler,int doWhat) {
		for (FileInfo file : list) {
			switch(doWhat){
				case DELETE_FILES_FROM_CLOUD:
					break;
				case CANCEL_DOWNLOAD_FOLDER:
					cancelDownLoadById(file.getId());
					break;
				case DOWNLOAD_DOWNLOAD_FOLDER:
					break;
				case DELETE_DOWNLOAD_FOLDER:
					deleteFromDownLoadFileDB(file,handler);
					break;
			}
		}
	}
	
	/**
	 * Builds the download record for a folder and stores it both on the FolderInfo and in the
	 * download folder table. The total comes from the cached file count, progress starts at zero,
	 * and downloadState is set to 4. parent_is_root is true only for the folder the caller picked
	 * and false for subfolders found during the walk.
	 */
	private void downloadFolder(final FolderInfo info,final Handler handler,final boolean is_download_root){
		LogSolroZa.e("DMVController", "downloadFolder:"+info.getId());
		DownloadFolder downFolder = new DownloadFolder();
		downFolder.totalNum = info.getFileCount().intValue();
		downFolder.downloadNum = 0L ;
		downFolder.isCancel = false;
		downFolder.folderID = info.getId();
		downFolder.downloadState=4 ;
		downFolder.downloadName = info.getName();
		downFolder.isVersion = false ;
		downFolder.isShared = info.isShared();
		downFolder.parent_is_root = is_download_root;
		info.setDownloadFolder(downFolder) ;
		downLoadFolderHelper.insert(info);
		
	}
	public void openFileFromLocal(final Handler handler,final DownloadFile downloadFile,boolean isVersion){
		Log.e("tag", "openFileFromLocal:"+downloadFile.savePath+File.separator+downloadFile.downloadName);
		openFile(handler, downloadFile,isVersion);
	}
	
	/**
	 * Opens a downloaded file only while this app owns the top task; otherwise it does nothing and
	 * sends no message. A successful open caches non-version paths in memory and adds the file to
	 * the download monitor. On failure it posts MSG_OPENFILE_ERROR with the DownloadFile if the
	 * file is missing, or MSG_NO_APP_OPENFILE if the file exists but could not be opened.
	 */
	public void openFile(final Handler handler,final DownloadFile downloadFile,boolean isVersion){
		File file = new File(downloadFile.savePath+File.separator+downloadFile.downloadName);
		// Reads the top Activity of the most recent task so its package can be compared with this
		// application's package.
		ComponentName cn = ((ActivityManager.RunningTaskInfo)((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0)).topActivity;
        String currentPackageName = cn.getPackageName();
		if(!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getApplicationContext().getPackageName())){
			Message msg = new Message();
			boolean success = FileUtil.openFile(context, file);
			if (success) {
				if (file != null) {
					try {
						if (!isVersion && !TextUtils.isEmpty(downloadFile.savePath)) {
							cacheManager.addPathToMemory(downloadFile.savePath, file);
						}
					} catch (Exception exception) {
					}
					ServiceContainer.getInstance().getDownloadFileMonitorController(context).addFile2Observer(file.getAbsolutePath());
				}
			} else {
				if (!file.exists()) {
					msg.arg1 = DMVController.MSG_OPENFILE_ERROR;
					Bundle data = new Bundle();
					data.putSerializable(DMVController.BUNDLE_DATA_ERROR, downloadFile);
					msg.setData(data);
					if (handler != null) {
						handler.sendMessage(msg);
					} else {
						sendIntent(msg2Bundle(msg));
					}
				} else {
					msg.arg1 = DMVController.MSG_NO_APP_OPENFILE;
					Bundle data = new Bundle();
					data.putSerializable(DMVController.BUNDLE_DATA_ERROR, new SolrozaException(R.string.default_error_name, R.string.error_message_open_file_fail));
					msg.setData(data);
					if (handler != null) {
						handler.sendMessage(msg);
					} else {
						sendIntent(msg2Bundle(msg));
					}
				}
			}
		}
	}
	
	/**
	 * Files and folders are both checked with checkFolderName; only the error text differs. An
	 * invalid name posts MSG_SHOW_ERROR and makes no request.
	 */
	public void rename(final String name ,final FileFather ff,final Handler handler){
		final boolean isFolder = ff instanceof FolderInfo ;
		if(!FileUtil.checkFolderName(name)){
			Message msg = new Message();
			msg.arg1 = DMVController.MSG_SHOW_ERROR;
			Bundle data = new Bundle();
			data.putSerializable(DMVController.BUNDLE_DATA_ERROR, new SolrozaException(R.string.default_error_name, isFolder?R.string.b2_0_folder_name_is_not_valid : R.string.b2_0_file_name_is_not_valid));
			msg.setData(data);
			handler.sendMessage(msg);	
		}else{
			RenameRequest request = new RenameRequest(ff.getId(), name, ff.getParent().getId(), isFolder, context);
	        ServiceContainer.getInstance().getOpenApiHttpHandler(context, new DefaultHttpConfig()).doRequest(request, new CallBack(handler){
	
	            @Override
	            public void onRequestStart() {
	                Message msg = new Message();
	                msg.arg1 = DMVController.MSG_SHOW_WAIT;
	                handler.sendMessage(msg);
	            }
	
	            @Override
	            public void onRequestResult(HttpResult result) {
	            	// The server's copy replaces the cached row but keeps the original item's
	            	// shared flag. If the cast or update throws, the base CallBack reports a
	            	// rename error instead.
	            	try{
		                if(isFolder){
		                    FolderInfo info = (FolderInfo) result ;
		                    info.setShared(ff.isShared()) ;
		                    folderHelper.updateFolderInfo(info);
		                }else{
		                	FileInfo info = (FileInfo) result ;
		                    info.setShared(ff.isShared());
		                    fileHelper.updateFileInfo(info);
		                }
	                }catch(Exception exception){
	                	super.onRequestError(new SolrozaException(R.string.default_error_name, isFolder? R.string.error_message_rename_folder : R.string.error_message_rename_file));
	                }
	            }
	
	            @Override
	            public void onRequestComplete() {
	                Message msg = new Message();
	                msg.arg1 = DMVController.MSG_FETCHED_FILES_WITH_TOAST;
	                msg.arg2 = isFolder?R.string.rename_folder_success:R.string.rename_file_success;
	                handler.sendMessage(msg);
	            }
	
	            @Override
	            public void onRequestError(Exception e) {
	            	SolrozaException solrozaException = new SolrozaException(R.string.default_error_name, isFolder? R.string.error_message_rename_folder : R.string.error_message_rename_file);
					if( e instanceof SolrozaOpenAPIException){
						SolrozaOpenAPIException soae = (SolrozaOpenAPIException)e;
						// A 409 answer is shown with the same-name message for the item's kind;
						// other API errors keep the server message.
						if(soae.getCode() == 409){
							solrozaException.setMsgString(isFolder ? context.getString(R.string.b2_0_has_same_name_folder):context.getString(R.string.b2_0_has_same_name_file));
						}else{
							solrozaException.setMsgString(e.getMessage());
						}
					}else if(e instanceof SolrozaException){
						solrozaException.setMsgString(e.getMessage());
					}
					super.onRequestError(solrozaException);
	            }
	        });
		}
	}
	
	
	/**
	 * Empties a recycle folder on the server, then removes its cached child folders and files. The
	 * completion message is sent directly from the result callback, and a local failure reports
	 * the empty-recycle error.
	 */
	public void clear(final String Id ,final int share, final Handler handler){
		ClearRequest request = new ClearRequest(Id,context);
		ServiceContainer.getInstance().getOpenApiDeleteHttpHandler(this.context, new DefaultHttpConfig()).doRequest(request, new CallBack(handler){
			@Override
			public void onRequestStart() {
				Message msg = new Message();
				msg.arg1 = DMVController.MSG_SHOW_WAIT;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onRequestResult(HttpResult result) {
				try{
				    folderHelper.deleteFolderByParentId(Id, share,false);
				    fileHelper.deleteFileByParentId(Id, share, false);
				    onRequestComplete();
				}catch(Exception exception){
					super.onRequestError(new SolrozaException(R.string.default_error_name, R.string.emptyRecycleError));
				}
			}
			@Override
			public void onRequestComplete() {
				Message msg = new Message();
				msg.arg1 = DMVController.MSG_FETCHED_FILES;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onRequestError(Exception e) {
				SolrozaException solrozaException = new SolrozaException(R.string.default_error_name, R.string.emptyRecycleError);
				if( e instanceof SolrozaOpenAPIException || e instanceof SolrozaException){
					solrozaException.setMsgString(e.getMessage());
				}
				super.onRequestError(solrozaException);
			}
		});
	}
	/**
	 * For a shared folder the share root is resolved from the folder's own id; the file overload
	 * below starts from the file's parent instead.
	 */
	public void recycle(final FolderInfo info ,final Handler handler){
	    String shareRootID = null ;
	    if(info.isShared()){
	        shareRootID = getFolderSharedID(info.getId(),info.getShare());
	    }
	    recycle(info.getId(), true, info.getParent().getId(),shareRootID, info.getShare() , handler);
	}
	public void recycle(final FileInfo info ,final Handler handler){
	    String shareRootID = null ;
	    if(info.isShared()){
	        shareRootID = getFolderSharedID(info.getParent().getId(),info.getShare());
	    }
	    recycle(info.getId(), false, info.getParent().getId(),shareRootID, info.getShare(), handler);
	}
	/**
	 * Recycles several items from one task. RecyleMroeTask decides which single closing message is
	 * posted.
	 */
	public void recycleMore(final List<FileFather> infos,final Handler handler){
		new Thread(new RecyleMroeTask(infos, handler)).start();
	}
	
	/**
	 * Moves an item to the server recycle bin. On success, a folder's whole cached subtree is
	 * removed before the folder's own row, or the file's row is removed. The success toast is then
	 * posted from the result callback.
	 */
	public  void recycle(final String Id ,final boolean isFolder ,final String parentId,final String sharedID,final int share, final Handler handler){
	    RecycleRequest request = new RecycleRequest(Id, isFolder, parentId, context);
        ServiceContainer.getInstance().getOpenApiDeleteHttpHandler(this.context, new DefaultHttpConfig()).doRequest(request, new CallBack(handler){
            @Override
            public void onRequestStart() {
                Message msg = new Message();
                msg.arg1 = DMVController.MSG_SHOW_WAIT;
                handler.sendMessage(msg);
            }
            
            @Override
            public void onRequestResult(HttpResult result) {
                try{
                    if(isFolder){
                        deleteFolderAll(Id,share);
                        folderHelper.deleteDir(Id,share);
                    }else{
                        fileHelper.deleteFile(Id,share) ;
                    }
                    onRequestComplete();
                }catch(Exception exception){
                    super.onRequestError(new SolrozaException(R.string.default_error_name, isFolder? R.string.recyclefolderError : R.string.recyclefileError));
                }
            }
            @Override
            public void onRequestComplete() {
                Message msg = new Message();
                msg.arg1 = DMVController.MSG_FETCHED_FILES_WITH_TOAST;
                msg.arg2 = isFolder ? R.string.delete_folder_success : R.string.delete_file_success;
                handler.sendMessage(msg);
            }
            
            @Override
            public void onRequestError(Exception e) {
                SolrozaException solrozaException = new SolrozaException(R.string.default_error_name, isFolder? R.string.recyclefolderError : R.string.recyclefileError);
                if( e instanceof SolrozaOpenAPIException || e instanceof SolrozaException){
                    solrozaException.setMsgString(e.getMessage());
                }
                super.onRequestError(solrozaException);
            }
        });
	}
	
	public void recover(final FolderInfo info ,final Handler handler){
		recover(info.getId(), info.getParent().getId(),true,info.isShared(),handler);
	}
	public void recover(final FileInfo info ,final Handler handler){
		recover(info.getId(), info.getParent().getId(),false,info.isShared(),handler);
	}
	/**
	 * Restores an item from the recycle bin. The server's copy is written back to the cache with
	 * the caller's shared flag, and MSG_FETCHED_FILES is posted from the result callback.
	 */
	private void recover(final String Id ,final String parentId,final boolean isFolder,final boolean isShare, final Handler handler){
		RecoverRequest request = new RecoverRequest(Id, parentId, isFolder, context);
		ServiceContainer.getInstance().getOpenApiDeleteHttpHandler(this.context, new DefaultHttpConfig()).doRequest(request, new CallBack(handler){
			@Override
			public void onRequestStart() {
				Message msg = new Message();
				msg.arg1 = DMVController.MSG_SHOW_WAIT;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onRequestResult(HttpResult result) {
				try{
					if(isFolder){
						FolderInfo info = (FolderInfo)result;
						if(isShare){
							info.setShared(true);
						}else{
							info.setShared(false);
						}
						folderHelper.updateFolderInfo(info);
					}else{
					    FileInfo info = (FileInfo)result;
					    if(isShare){
                            info.setShared(true);
                        }else{
                            info.setShared(false);
                        }
						fileHelper.updateFileInfo(info);
					}
					onRequestComplete();
				}catch(Exception exception){
					super.onRequestError(new SolrozaException(R.string.default_error_name, isFolder? R.string.recoverfolderError : R.string.recoverfileError));
				}
			}
			
			@Override
			public void onRequestComplete() {
				Message msg = new Message();
				msg.arg1 = DMVController.MSG_FETCHED_FILES;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onRequestError(Exception e) {
				SolrozaException solrozaException = new SolrozaException(R.string.default_error_name, isFolder? R.string.recoverfolderError : R.string.recoverfileError);
				if( e instanceof SolrozaOpenAPIException || e instanceof SolrozaException){
					solrozaException.setMsgString(e.getMessage());
				}
				super.onRequestError(solrozaException);
			}
		});
	}
	
	
	public void delete(final FolderInfo info ,final Handler handler){
		delete(info.getId(), info.getShare(),info.getParent().getId(),true,handler);
	}
	
	public void delete(final FileInfo info ,final Handler handler){
		delete(info.getId(), info.getShare() ,info.getParent().getId(),false,handler);
	}
	
	/**
	 * Deletes an item and removes it from the cache the same way recycle does, but completes with
	 * MSG_FETCHED_FILES and no toast. Failures reuse the recycle error texts.
	 */
	private void delete(final String Id,final int share ,final String parentId,final boolean isFolder, final Handler handler){
	    DeleteRequest request = new DeleteRequest(Id, parentId, isFolder, context);
        ServiceContainer.getInstance().getOpenApiDeleteHttpHandler(this.context, new DefaultHttpConfig()).doRequest(request, new CallBack(handler){
            @Override
            public void onRequestStart() {
                Message msg = new Message();
                msg.arg1 = DMVController.MSG_SHOW_WAIT;
                handler.sendMessage(msg);
            }
            
            @Override
            public void onRequestResult(HttpResult result) {
                try{
                    if(isFolder){
                        deleteFolderAll(Id,share);
                        folderHelper.deleteDir(Id,share);
                    }else{
                    	fileHelper.deleteFile(Id,share);
                    }
                    onRequestComplete();
                }catch(Exception exception){
                    super.onRequestError(new SolrozaException(R.string.default_error_name, isFolder? R.string.recyclefolderError : R.string.recyclefileError));
                }
            }
            @Override
            public void onRequestComplete() {
                Message msg = new Message();
                msg.arg1 = DMVController.MSG_FETCHED_FILES;
                handler.sendMessage(msg);
            }
            
            @Override
            public void onRequestError(Exception e) {
                SolrozaException solrozaException = new SolrozaException(R.string.default_error_name, isFolder? R.string.recyclefolderError : R.string.recyclefileError);
                if( e instanceof SolrozaOpenAPIException || e instanceof SolrozaException){
                    solrozaException.setMsgString(e.getMessage());
                }
                super.onRequestError(solrozaException);
            }
        });
	}

	/**
	 * Removes the folder's own download row now. The rows of its subfolders and files are removed
	 * on a background walk that ends with MSG_FETCHED_FILES.
	 */
	public void deleteFromDownLoadFolderDB(FolderInfo info,final Handler handler){
		deleteFromDownLoadFolderDB(info.getDownloadFolder().id);
		getDownloadFileFromFolder(info, handler, null, DMVController.DELETE_DOWNLOAD_FOLDER);
	}
	
	public void deleteFromDownLoadFolderDB(int _id){
		try {
			downLoadFolderHelper.deleteByid(_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes the file's download row and posts MSG_DOWNLOAD_DELETE with the file id as obj. Every
	 * exception is printed and swallowed. With a null handler the row is still deleted, but the
	 * failed send is caught, so no message goes out.
	 */
	public void deleteFromDownLoadFileDB(FileInfo info,final Handler handler){
		try {
			downLoadFileHelper.deleteByid(info.getDownloadFile().id);
			Message msg = new Message();
			msg.arg1 = DMVController.MSG_DOWNLOAD_DELETE;
			msg.obj = info.getId();
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void gotoSettings(){
        Intent intent = new Intent(context,B2_0_SettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
        context.startActivity(intent);
    }
	
	/**
	 * The stored context must be an Activity, because the settings screen is started for a result
	 * with request code 1550 and the fromFirst extra set.
	 */
	public void gotoSettings_2(){
        Intent intent = new Intent(context,B2_0_SettingsActivity.class);
        intent.putExtra("fromFirst", true);
        ((Activity)context).startActivityForResult(intent,1550);
    }
	
	/**
	 * Cancels only the last request whose CallBack received a control; requests that use plain
	 * listeners never set it.
	 */
	public void cancel(){
		if(control!=null){
			control.cancel();
		}
	}
	
	/**
	 * Cancels the transfer registered under this id in downLoadControlMap; an unknown id does
	 * nothing.
	 */
	public void cancelDownLoadById(String id){
		if(downLoadControlMap!=null){
			RequestControl requestControl = downLoadControlMap.get(id);
			if(requestControl!=null){
				requestControl.cancel();
			}
		}
	}
	
	/**
	 * Posts MSG_SHOW_WAIT, then cancels every file transfer in the folder's cached subtree on a
	 * background walk that ends with MSG_DISMISS_WAIT.
	 */
	public void cancelDownLoadByFolderId(final FolderInfo info,final Handler mhandler){
		if(downLoadControlMap!=null){
			Message msg = new Message();
			msg.arg1 = MSG_SHOW_WAIT;
			if(mhandler != null){
				mhandler.sendMessage(msg);
			}else{
				sendIntent(msg2Bundle(msg));
			}
			getDownloadFileFromFolder(info, mhandler, null,DMVController.CANCEL_DOWNLOAD_FOLDER);
		}
	}
	
	public void setBackgroundSyncEnabled(boolean backgroundSyncEnabled) {
        this.backgroundSyncEnabled = backgroundSyncEnabled;
    }
	
	public List<FileInfo> queryFileByFolderIdFileName(String folder_Id,int share,String file_name){
		return fileHelper.queryFileByFolderIdFileName(folder_Id , file_name , share);
	}
	
	public FileInfo queryFileByPId_Name(String folder_Id,int share,String file_name){
	    return fileHelper.queryFileByPId_Name(folder_Id, file_name,share);
	}
	
	/**
	 * 设置上传文件信息
	 * 
	 * @param ParentId
	 * @param file_local_path
	 * @param modifyTimestamp
	 */
	public void addUploadedFileInfo(String ParentId, String file_local_path, long modifyTimestamp) {
		// Records that a local file was uploaded into a folder, keyed by its path and modification
		// time with the current account added to the key.
		folderIdCreatHelper.insert(ParentId, file_local_path, modifyTimestamp,ServiceContainer.getInstance().getAppStateService().getUserAccount(context));
	}
	
	public int queryCountFromCreate(String file_Path, String folder_id) {
		return folderIdCreatHelper.queryCountFromCreate(file_Path, folder_id, ServiceContainer.getInstance().getAppStateService().getUserAccount(context));
	}

	public boolean queryUploadFileState(String file_Path, long modifyTimestamp) {
		return folderIdCreatHelper.queryUploadFileState(file_Path,modifyTimestamp, ServiceContainer.getInstance().getAppStateService().getUserAccount(context));
	}
	
	public FolderInfo queryFolderById(String id,int share){
		return folderHelper.queryFolderByDirId(id, share);
	}
	public void addFile(FileInfo fileInfo){
		fileHelper.insert(fileInfo);
	}
	
	public void addFiles(List<FileInfo> fileInfos){
		fileHelper.bulkInsert(fileInfos);
	}
	
	public void addFolders(List<FolderInfo> folderInfos){
		folderHelper.bulkInsert(folderInfos);
	}
	
	/**
	 * Deletes only rows that are cached for the item's id and share; items that are not cached are
	 * skipped.
	 */
	public void deleteDBFile(List<FileInfo> fileInfos){
		for(FileInfo fileInfo : fileInfos){
			if(fileHelper.queryFilebyFileId(fileInfo.getId(),fileInfo.getShare())!=null){
				fileHelper.deleteFile(fileInfo.getId(),fileInfo.getShare());
			}
		}
	}
	public void deleteDBFile(FileInfo fileInfo){
		if(fileHelper.queryFilebyFileId(fileInfo.getId(),fileInfo.getShare())!=null){
				fileHelper.deleteFile(fileInfo.getId(),fileInfo.getShare());
		}
	}
	public void deleteDBFolder(List<FolderInfo> folderInfos){
		for(FolderInfo folderInfo : folderInfos){
			if(folderHelper.queryFolderByDirId(folderInfo.getId(),folderInfo.getShare())!=null){
				folderHelper.deleteDir(folderInfo.getId(),folderInfo.getShare());
			}
		}
	}
	public void deleteAllDownLoadFolder(){
		downLoadFolderHelper.deleteAll();
	}
	
	public void deleteAllDownLoadFile(){
		downLoadFileHelper.deleteAll();
	}
	
	public void deleteAllFileAFolder(){
		folderHelper.deleteAll();
		fileHelper.deleteAll();
	}
	
	/**
	 * Clears every table this controller holds a helper for, six in all.
	 */
	public void deleteALL(){
		folderHelper.deleteAll();
		fileHelper.deleteAll();
		folderIdCreatHelper.deleteAll();
		downLoadFileHelper.deleteAll();
		downLoadFolderHelper.deleteAll();
		uploadDataHelper.deleteAll();
	}
	
	public List<FileInfo> queryImageFile(String parentID,int share,Sort sort) {
        return fileHelper.queryImageFile(parentID,share,sort);
    }

    public FileInfo queryFilebyFileId(String fileId,int share) {
        return fileHelper.queryFilebyFileId(fileId,share);
    }
    
    public void handleUpdateFolderData(List<FolderInfo> folderList){
    	folderHelper.handleUpdateFolderData(folderList);
    }
    
    public void handleUpdateFileData(List<FileInfo> fileList){
    	fileHelper.handleUpdateFileData(fileList);
    }
    
    /**
     * Replaces a folder's cached children with a freshly fetched listing. Old files and folders
     * under the parent id, share and shared flag are deleted before the new ones are inserted. The
     * folder count becomes their sum; for example, 3 folders and 5 files give 8. Synchronized on
     * the controller so two listing tasks cannot interleave their delete and insert steps.
     */
    private synchronized void updateFolder(FolderInfo info,ArrayList<FolderInfo> folderInfos,ArrayList<FileInfo> fileInfos){
    	Log.e("DMVController", "start updateFolder info.getid:"+info.getId());
    	fileHelper.deleteFileByParentId(info.getId(),info.getShare(),info.isShared());
		fileHelper.bulkInsert(fileInfos);
		folderHelper.deleteFolderByParentId(info.getId(),info.getShare(),info.isShared());
		folderHelper.bulkInsert(folderInfos);
		info.setFileCount(folderInfos.size()+fileInfos.size());
		folderHelper.updateFolderCount(info);
		Log.e("DMVController", "end updateFolder info.getid:"+info.getId());
    }
    
    public void updateFolderPermission(FolderInfo folderInfo){
    	folderHelper.updateFolderPermissions(folderInfo);
    }
    
    public void updateFolderCount(FolderInfo folderInfo){
    	folderHelper.updateFolderCount(folderInfo);
    }
    
    public void updateFileSvgState(String docID , int share , int metaV){
    	fileHelper.updateFileSvgState(docID, share, metaV);
    }

    public void updateFileVersion(FileInfo fileInfo) { fileHelper.updateFileVersion(fileInfo);}

    public List<FileInfo> querySearchListImageFile(String search_word, int share, Sort sort) {
        return fileHelper.querySearchListImageFile(search_word, share, sort);
    }
    
    public FolderInfo queryFolderbyCategory(String category ,int share){
    	return folderHelper.queryFolderbyCategory(category,share);
    }

	public List<List<FileInfo>> SearchFileByName(String file_name, int share, Sort sort, String folderID) {
		return fileHelper.SearchFileByName(file_name, share,sort, folderID);
	}

	public List<List<FolderInfo>> SearchFolderByName(String folder_name, int share, Sort sort, String folderID) {
		return folderHelper.SearchFolderByName(folder_name, share, sort, folderID);
	}
	
	/**
	 * Walks up the cached parent chain from parentFolderId until it reaches the folder whose
	 * parent is the root directory, then returns that top-level folder, queried again. Starting at
	 * B in root/A/B returns A. Returns null when a folder in the chain is not cached.
	 */
	public FolderInfo getBaseRootFolderInfo(String parentFolderId,int share){
	    FolderInfo info = null ;
	    String rootID = ServiceContainer.getInstance().getAppStateService().getRootDirId(context) ;
	    while((info == null || !rootID.equals(info.getParent().getId()))){
	        info = ServiceContainer.getInstance().getDMVController(context).queryFolderById(info==null?parentFolderId:info.getParent().getId(),share);
	        if(info == null || rootID.equals(info.getParent().getId())){
	            break ;
	        }
	    }
	    return info == null?null:ServiceContainer.getInstance().getDMVController(context).queryFolderById(info.getId(),share) ;
	}

	/**
	 * Collects folder names from parentFolderId up to the top-level folder and reverses them into
	 * root-first order. With root/A/B and parentFolderId B the result is [A, B]. The root itself
	 * is never included, and an uncached id or the root id gives an empty array.
	 */
	public String[] getParentNames(String parentFolderId,int share) {
		ArrayList<String> arrayList = new ArrayList<String>();
		FolderInfo info = null;
		String rootID = ServiceContainer.getInstance().getAppStateService().getRootDirId(context) ;
	    while((info == null || !rootID.equals(info.getParent().getId()))){
	        info = ServiceContainer.getInstance().getDMVController(context).queryFolderById(info==null?parentFolderId:info.getParent().getId(),share);
	        if(info == null || info.getId().equals(rootID)){
	            break ;
	        }
			arrayList.add(info.getName());
	        if(info == null || rootID.equals(info.getId())){
	            break ;
	        }
	    }
	    Collections.reverse(arrayList);
		String [] ids = new String[arrayList.size()] ;
		arrayList.toArray(ids);
	    return ids;
	}
	
	/**
	 * Only items whose top-level folder has category rd cannot be moved. An uncached chain or a
	 * missing category allows the move.
	 */
	public boolean canMove(String parentId,int share){
	    FolderInfo info = getBaseRootFolderInfo(parentId, share);
	    return info == null||info.getCategory()==null||!info.getCategory().equals("rd");
	}

	/**
	 * Returns the id of the shared root found by getRSharedFolderInfo, or null when none is found.
	 */
	public String getFolderSharedID(String id,int share) {
	    FolderInfo info = getRSharedFolderInfo(id);
	    return info==null?null:info.getId();
	}
	
	/**
	 * Looks the file up in the cache, then resolves the shared root from its parent folder. A file
	 * that is not cached is logged and yields null.
	 */
	public String getFileSharedID(String id,int share) {
	    FileInfo fileInfo = ServiceContainer.getInstance().getDMVController(context).queryFilebyFileId(id, share) ;
	    if(fileInfo == null){
	        LogSolroZa.e("DMVController", "\u93c1\u7248\u5d41\u6434\u64b2\u8151\u93c3\u72b3\ue11d\u93c2\u56e6\u6b22id\u951b\u5c7d\u7d13\u752f\u54e5\u6d30\u8930\u6633d:"+id);
	        return null ;
	    }else{
            FileFather info = getRSharedFolderInfo(fileInfo.getParent().getId());
            return info==null?null:info.getId();
	    }
	}
	
	/**
	 * The root directory id short-circuits to a new FolderInfo with the localized cloud title,
	 * marked shared. Any other id is looked up as a shared folder, stepping to each parent in
	 * turn, until a folder's parent id equals the id just queried; that folder is returned. A
	 * missing folder on the way is logged and yields null.
	 */
	public FolderInfo getRSharedFolderInfo(String id) {
	    FolderInfo info = null;

        String rootSID = ServiceContainer.getInstance().getAppStateService().getRootDirId(context) ;
        if(rootSID == null || !rootSID.equals(id)){
            while (true) {
                info = ServiceContainer.getInstance().getDMVController(context).folderHelper.querySharedFolderByDirId(id);
                if (info == null) {
                    LogSolroZa.e("DMVController", "\u93c1\u7248\u5d41\u6434\u64b2\u8151\u93c3\u72b3\ue11d\u9429\ue1bc\u7d8did\u951b\u5c7d\u7d13\u752f\u54e5\u6d30\u8930\u6633d:" + id);
                    return null;
                } else if (info != null && id.equals(info.getParent().getId())) {
                    break;
                } else {
                    id = info.getParent().getId();
                }
            }
            return info;
        }else{
            info = new FolderInfo() ;
            info.setId(rootSID );
            info.setName(context.getString(R.string.b2_0_our_cloud));
            info.setShared(true);
            return info ;
        }
	}
	
	/**
	 * Removes a folder's cached descendants but not the folder itself. Direct child files and
	 * folders are deleted first, then each child folder id is processed the same way. Deleting a
	 * child's row before recursing still works, because its own children are found by parent id.
	 */
	public void deleteFolderAll(String id,int share){
		List<FolderInfo> folderList = folderHelper.queryFolderBydFullPath(id,share,null) ;
		List<FileInfo> fileList = fileHelper.queryFileBydFullPath(id,share,null);
		fileHelper.deleteFiles(fileList);
		folderHelper.deleteFolders(folderList);
		int folderListSize =folderList.size() ;
		for(int i=0;i<folderListSize;i++){
			deleteFolderAll(folderList.get(i).getId(),folderList.get(i).getShare());
		}
	}
	
	/**
	 * Broadcasts a message for callers without a Handler, using the download state change action
	 * with the bundle stored under msg.
	 */
	public void sendIntent(Bundle bundle){
		Intent intent = new Intent("com.jd.solroza.download.state.change");			
		intent.putExtra("msg", bundle);
		Log.e("fa", "2");
		context.sendBroadcast(intent);
		Log.e("fa", "1");
	}
	
	/**
	 * Flattens a Message into arg1, obj and data. obj is cast to DownloadFile, so it must be null
	 * or a DownloadFile.
	 */
	public Bundle msg2Bundle(Message message){
		Bundle bundle = new Bundle();
		bundle.putInt("arg1", message.arg1);
		bundle.putSerializable("obj", (DownloadFile)message.obj);
		bundle.putBundle("data", message.getData());
		return bundle;
	}

	public UploadDataHelper getUploadDataHelper() {
		return uploadDataHelper;
	}

	public FileDataHelper getFileHelper() {
		return fileHelper;
	}

	public FolderDataHelper getFolderHelper() {
		return folderHelper;
	}

	public DownLoadFileDataHelper getDownLoadFileHelper() {
		return downLoadFileHelper;
	}

	public DownLoadFolderDataHelper getDownLoadFolderHelper() {
		return downLoadFolderHelper;
	}
    
    /**
     * Base for the folder listing tasks. run posts the wait message unless running in the
     * background, then calls freshPermission, whose completion calls freshList. freshListListener
     * keeps requesting pages until operateResult marks the listing finished, and then afterFresh
     * stores everything. offset, isFinish and the collected lists are never reset, so each
     * instance lists one folder once.
     */
    abstract class DMVListTask implements Runnable{
        protected Context context;
        protected Handler handler;
        protected FolderInfo info;
        protected boolean isBackground;
        protected boolean isShowToast;
        /**
         * Number of items already received; it is sent as the offset of the next page.
         */
        protected int offset  = 0;
        protected boolean isFinish= false;
        protected PermissionInfo permissionInfo = null;
        protected ArrayList<FolderInfo> folderInfos;
        protected ArrayList<FileInfo> fileInfos;

        public DMVListTask(){
            isFinish= false;
            folderInfos = new ArrayList<FolderInfo>();
            fileInfos = new ArrayList<FileInfo>();
        }
        
        protected void onFreshListOver(){
            afterFresh();
        }
        
        protected void getLockState(){
            
        }

        /**
         * Shared by every page request of this task, so its result and completion callbacks see
         * the same offset and lists.
         */
        protected IHttpListener freshListListener = new IHttpListener() {
			@Override
			public void onRequestUpdateProgress(int num) {
				
			}
            @Override
            public void onRequestStart() {
                
            }

            @Override
            public void onRequestResult(HttpResult result) {
                operateResult(result);
            }

            @Override
            public void onRequestGetControl(RequestControl control) {

            }

            @Override
            public void onRequestError(Exception e) {
                // A failed page marks the task finished and notifies the handler with arg2 111,
                // which differs from the 112 sent after a full refresh.
                isFinish = true ;
                if(handler != null){
                    Message msg = new Message();
                    msg.arg1 = MSG_FETCHED_FILES;
                    msg.arg2 = 111;
                    msg.obj  = true ;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onRequestComplete() {
                // Drives the paging: each completed page either ends the listing or requests the
                // next one, so pages are fetched strictly one after another.
                if(isFinish){
                    onFreshListOver();
                }else{
                    // 还有下一页，继续请求
                    Log.e("DMVListTask", "onRequestComplete");
                    freshList();
                }
            }

            @Override
            public void onRequestCancelled() {
                
            }
        };
        
        protected abstract void freshList() ;
        
        /**
         * Adds a page to the collected lists, tags each item with the listed folder's share,
         * shared flag and a parent reference, and advances offset by the page size. The listing
         * ends when both lists are null or a page holds a count other than limit. For example, 450
         * items arrive as 200, 200 and 50, while exactly 400 need a third, empty page to finish.
         */
        protected void operateResult(HttpResult result){
            Log.e("DMVController", "operateResult");
            List<FileInfo> fileList = ((FolderContentResult)result).getFileList();
            List<FolderInfo> folderList = ((FolderContentResult)result).getFolderList();
            if(fileList == null && folderList == null){
                isFinish = true ;
            }else{
                int resultSize = 0 ;
                
                if(fileList!=null){
                    resultSize+=fileList.size() ;
                    for(FileInfo object : fileList){
                        object.setDelete(false);
                        object.setShare(info.getShare());
                        object.setShared(info.isShared());
                        object.setParent(new ParentInfo(info.getId(),info.getName()));
                    }
                    
                    fileInfos.addAll(fileList) ;
                }
                if(folderList!=null){
                	
                    resultSize+=folderList.size() ;
                    for(FolderInfo object : folderList){
                        object.setDelete(false);
                        object.setShare(info.getShare());
                        object.setShared(info.isShared());
                        object.setParent(new ParentInfo(info.getId(),info.getName()));
                    }
                    
                    folderInfos.addAll(folderList);
                }
                offset+=resultSize ;
                if(resultSize!=limit){
                    isFinish = true ;
                }
            }
        }
        
        @Override
        public void run() {
            Log.e("DMVController", "run");
            beforeFresh();
            
            freshPermission();
            
        }
        
        protected void beforeFresh(){
            Log.e("DMVController", "beforeFresh");
            if((!isBackground)&&handler!=null){
                Message msg = new Message();
    			msg.arg1 = DMVController.MSG_SHOW_WAIT;
    			handler.sendMessage(msg);
    		}
        }
        
        /**
         * Only a finished listing is written. updateFolder replaces the cached children, then an
         * optional refresh toast and MSG_FETCHED_FILES with arg2 112 are posted.
         */
        protected void afterFresh(){
            Log.e("DMVController", "afterFresh--isFinish\u951b\ufffd"+isFinish);
            if(isFinish){    
                updateFolder(info, folderInfos, fileInfos);
                if(isShowToast&&handler != null){
	                Message msg1 = new Message();
					msg1.arg1 =MSG_SHOW_TOAST ;
					msg1.arg2 = R.string.b2_0_main_refresh;
					handler.sendMessage(msg1) ;
                }
                if(handler != null){
	                Message msg = new Message();
    				msg.arg1 = DMVController.MSG_FETCHED_FILES;
    				msg.arg2 = 112;
    				msg.obj = true ;
    				handler.sendMessage(msg);
                }
            }
        }
        
        /**
         * Fetches the folder's permissions before listing. A result that is not a PermissionInfo
         * leaves the default chosen by the subclass constructor, and the permissions are saved to
         * the cache either way. Completion starts the first page request.
         */
        protected void freshPermission(){
            Log.e("DMVController", "freshPermission");
            PermissionRequest permissionRequest = new PermissionRequest(context,info.getId());
            ServiceContainer.getInstance().getOpenApiHttpHandler(this.context, new DefaultHttpConfig()).doRequest(permissionRequest, new IHttpListener() {
            	@Override
            	public void onRequestUpdateProgress(int num) {
            		
            	}
                @Override
                public void onRequestStart() {
                    
                }
    
                @Override
                public void onRequestResult(HttpResult result) {
                   if(result!=null&&result instanceof PermissionInfo){
                       permissionInfo = (PermissionInfo)result ;
                   }
                   info.setPermissionInfo(permissionInfo);
                   updateFolderPermission(info);
                }
    
                @Override
                public void onRequestGetControl(RequestControl control) {
    
                }
    
                @Override
                public void onRequestError(Exception e) {
                	// A failed permission request ends the task early with the same 111 message as
                	// a failed page.
                	isFinish = true ;
                    if(handler != null){
                        Message msg = new Message();
                        msg.arg1 = MSG_FETCHED_FILES;
                        msg.arg2 = 111;
                        msg.obj  = true ;
                        handler.sendMessage(msg);
                    }
                }
    
                @Override
                public void onRequestComplete() {  
                    Log.e("freshPermission", "onRequestComplete");
                    freshList();
                }
    
                @Override
                public void onRequestCancelled() {
                    
                }
            });
        }
    }
    
    /**
     * Lists a shared folder with SharedItemRequest. Permissions default to PermissionInfo(false)
     * until the server answers.
     */
    class DMVSharedTask extends DMVListTask{
        
        public DMVSharedTask(Context context, Handler handler,
    			FolderInfo info, boolean isBackground,boolean isShowToast) {
            super();
    		this.context = context;
    		this.handler = handler;
    		this.info = info;
            this.isBackground = isBackground;
            this.isShowToast = isShowToast;
            permissionInfo = new PermissionInfo(false);
    	}

        protected void freshList(){
            Log.e("DMVController", "freshList");
            SharedItemRequest request = new SharedItemRequest(context, info, offset, limit);
            SharedItemTask task = new SharedItemTask(request, context);
            task.setListener(freshListListener);
            task.doRequest();
        }
    }
    
    /**
     * Lists a folder in the user's own cloud. freshPermission is overridden to go straight to
     * freshList, so no permission request is made, and pages use FolderContentRequest with
     * returnType total.
     */
    class DMVMyCloudTask extends DMVSharedTask{

        public DMVMyCloudTask(Context context, Handler handler, FolderInfo info,
                boolean isBackground,boolean isShowToast) {
            super(context, handler, info, isBackground,isShowToast);
            permissionInfo = new PermissionInfo(true);
        }

        protected void freshPermission(){
            freshList();
        }
        
        protected void freshList(){
            Log.e("DMVController", "freshList");
            FolderContentParameter parameter = new FolderContentParameter(context);
            parameter.setFolderId(info.getId());
            parameter.setFolderOnly(false);
            parameter.setLimit(limit);
            parameter.setOffset(offset);
            parameter.setReturnType("total");
            FolderContentRequest request = new FolderContentRequest(parameter, context);
            FolderTask task = new FolderTask(context, request);
            task.setListener(freshListListener);
            task.doRequest();
        }
       
        
    }
    
    /**
     * Share 1 pages through MyShareItemRequest and share 2 through ReceivedShareItemRequest, both
     * with the task's offset and limit.
     */
    class DMVShareTask extends DMVSharedTask{

        public DMVShareTask(Context context, Handler handler, FolderInfo info,
                boolean isBackground,boolean isShowToast) {
            super(context, handler, info, isBackground,isShowToast);
        }

        protected void freshList(){
            HttpOpenApiRequest request = null ;
            if(info.getShare() == 1){
                request =  new MyShareItemRequest(context, info, offset, limit);
            }else if(info.getShare() == 2){
                request =  new ReceivedShareItemRequest(context, info, offset, limit);
            }
            SharedItemTask task = new SharedItemTask(request, context);
            task.setListener(freshListListener);
            task.doRequest();
        }
    }
    
    /**
     * Builds the shared recycle root. It lists the shared root with a DMVSharedTask that has no
     * handler and reads the cached shared root folders. For each of those it requests permissions
     * and then the recycle folder, filing the results under the SHARED_TRASHDIR_ID parent.
     */
    class DMVSharedRecycleRootItemTask implements Runnable{

    	private Context context;
    	private Handler handler;
    	private FolderInfo info;
    	private int num = 0;
    	private int count = 0;
    	private boolean isFinish;
        boolean isBackground;
        boolean isShowToast;

        public DMVSharedRecycleRootItemTask(Context context, Handler handler,
    			FolderInfo info, boolean isBackground,boolean isShowToast) {
    		this.context = context;
    		this.handler = handler;
    		this.info = info;
    		this.isFinish = false ;
    		this.num = 0;
            this.isBackground = isBackground;
            this.isShowToast = isShowToast;
    	}

        @Override
        public void run() {
            if(!isBackground){
                Message msg = new Message();
                msg.arg1 = MSG_SHOW_WAIT;
                handler.sendMessage(msg);
            }
            // info is pointed at the root directory id for the root listing and later set to
            // SHARED_TRASHDIR_ID, so this task changes the caller's FolderInfo.
            info.setId(ServiceContainer.getInstance().getAppStateService().getRootDirId(context));
            
            // freshList is called directly rather than run, so no wait message or permission
            // request happens, and the results are not sent to any handler.
            new DMVSharedTask(context, null, info, isBackground, isShowToast).freshList();
            List<FolderInfo> folderList = getCurrentPageRootFolder(info,null) ;
            info.setId("SHARED_TRASHDIR_ID");
            final int size = folderList.size() ;
            // With no cached shared root folders, the task ends at once with MSG_FETCHED_FILES and
            // arg2 111.
            if(size == 0){
            	Log.e("DMVSharedRecycleRootItemTask", "over");
            	Message msg = new Message();
            	msg.arg1 = DMVController.MSG_FETCHED_FILES;
            	msg.arg2 = 111;
            	msg.obj  = true ;
            	handler.sendMessage(msg);
            }else{
            	// Old entries under the trash parent are cleared first, so only folders returned
            	// by this run remain.
            	folderHelper.deleteFolderByParentId(info.getId(),0,true);
	            for(int i = 0 ;i<size;i++){
	            	final FolderInfo folderInfo = folderList.get(i) ;
	    	    	PermissionRequest permissionRequest = new PermissionRequest(context,folderInfo.getId());
	    	    	PermissionTask permissionTask = new PermissionTask(permissionRequest, context) ;
	    	    	permissionTask.setListener(new IHttpListener() {
	    	    		@Override
		            	public void onRequestUpdateProgress(int num) {
		            		
		            	}
		                @Override
		                public void onRequestStart() {
		                	LogSolroZa.e("DMVController", "folderId:"+folderInfo.getId()+"PermissionRequest start");
		                	if(!isBackground&&handler != null){
	                            Message msg = new Message();
								msg.arg1 = MSG_SHOW_WAIT;
	                            handler.sendMessage(msg);
	                        }
		                }
		    
		                @Override
		                public void onRequestResult(HttpResult result) {
		                	// Falls back to PermissionInfo(false) when the result is not a
		                	// PermissionInfo, and saves the permissions on the cached root folder.
		                	PermissionInfo permissionInfo = new PermissionInfo(false) ;
		                   if(result!=null&&result instanceof PermissionInfo){
		                       permissionInfo = (PermissionInfo)result ;
		                   }
		                   LogSolroZa.e("DMVController", "folderId:"+folderInfo.getId()+"[[isRecover:"+permissionInfo.isRecover());
		                   LogSolroZa.e("DMVController", "folderId:"+folderInfo.getId()+"[[isRemove:"+permissionInfo.isRemove());
		                   folderInfo.setPermissionInfo(permissionInfo);
		                   updateFolderPermission(folderInfo);
		                }
		    
		                @Override
		                public void onRequestGetControl(RequestControl control) {
		    
		                }
		    
		                @Override
		                public void onRequestError(Exception e) {
		                }
		    
		                @Override
		                public void onRequestComplete() {  
		                	// After the permission step, the folder's recycle folder is requested;
		                	// num stays 0 throughout this task.
		                	SharedRecycleItemRequest request = new SharedRecycleItemRequest(context,folderInfo,num);
		        	    	SharedrecycleTask task = new SharedrecycleTask(request, context);
		        	    	task.setListener(new IHttpListener() {
		        	    		@Override
		        	            	public void onRequestUpdateProgress(int num) {
		        	            		
		        	            	}
		        	                @Override
		        	                public void onRequestStart() {
		        	                	LogSolroZa.e("DMVController", "folderId:"+folderInfo.getId()+"SharedRecycleItemRequest start");
		        	                }
		        	    
		                            @Override
		        	                public void onRequestResult(HttpResult result) {
		        	                	FolderInfo recycledFolder = (FolderInfo)result;
		        	                	// Only a result with a non-empty name is stored. It
		        	                	// replaces any row with the same id under share 0 and is
		        	                	// filed under the SHARED_TRASHDIR_ID parent with the
		        	                	// listing's shared flag.
		        	                	if(!TextUtils.isEmpty(recycledFolder.getName())){
		        	            			recycledFolder.setParent(new ParentInfo("SHARED_TRASHDIR_ID", "")) ;
			    		        	        folderHelper.deleteDir(recycledFolder.getId(), 0);
			    		        	        recycledFolder.setShared(info.isShared());
			    		        	        recycledFolder.setShare(0);
			    		        	        folderHelper.insert(recycledFolder);
		        	                	}
		        	                	// Results and errors both count toward size, so the task
		        	                	// finishes once every root folder has answered either way;
		        	                	// for example, 3 folders with one failure still reach a
		        	                	// count of 3.
		        	                	count++;
		        	                	if(count == size){
		        	                		isFinish = true ;
		        	                	}
		        	                }
		        	    
		        	                @Override
		        	                public void onRequestGetControl(RequestControl control) {
		        	    
		        	                }
		        	    
		        	                @Override
		        	                public void onRequestError(Exception e) {
		        	                	count++;
		        	                	if(count == size){
		        	                		isFinish = true ;
		        	                	}
		        	                }
		        	                
		        	                @Override
		        	                public void onRequestCancelled() {
		        	    
		        	                }

									@Override
									public void onRequestComplete() {
										// Only the callback that follows the last answer sends the
										// final MSG_FETCHED_FILES.
										if(isFinish){
											Log.e("DMVSharedRecycleRootItemTask", "over");
											Message msg = new Message();
											msg.arg1 = DMVController.MSG_FETCHED_FILES;
											msg.arg2 = 111;
											msg.obj  = true ;
											handler.sendMessage(msg);
										}
									}
		        	            });
		        	    	task.doRequest();
		                }
		    
		                @Override
		                public void onRequestCancelled() {
		                    
		                }
		            });
	    	    	permissionTask.doRequest();
	            }
            }
        }

    }
    
    
    /**
     * Recycles each item with its own request, all started from run without waiting for one
     * another, and posts a single closing message once every request has answered.
     */
    class RecyleMroeTask implements Runnable{
    	private List<FileFather> infos;
    	private Handler handler;
    	private int successNum = 0 ;
    	private int errorNum = 0 ;
    	
		public RecyleMroeTask(List<FileFather> infos, Handler handler) {
			this.infos = infos;
			this.handler = handler;
		}

		/**
		 * Synchronized so two callbacks cannot both see the final count. Each counter method
		 * returns true only for the call that makes successes plus errors equal the item count.
		 */
		private synchronized boolean countSuccess() {
			successNum++ ;
			return successNum+errorNum == infos.size();
		}

		private synchronized boolean countError() {
			errorNum++ ;
			return successNum+errorNum == infos.size();
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.arg1 = DMVController.MSG_SHOW_WAIT;
			handler.sendMessage(msg);
			for(final FileFather info : infos){
				final boolean isFolder = info instanceof FolderInfo;
				final String id = info.getId();
				String parentid = info.getParent().getId();
				final int share = info.getShare() ;
				RecycleRequest request = new RecycleRequest(id, isFolder, parentid, context);
		        ServiceContainer.getInstance().getOpenApiDeleteHttpHandler(context, new DefaultHttpConfig()).doRequest(request, new CallBack(handler){
		            @Override
		            public void onRequestStart() {
		            }
		            
		            @Override
		            public void onRequestResult(HttpResult result) {
		                try{
		                    if(isFolder){
		                        deleteFolderAll(id,share);
		                        folderHelper.deleteDir(id,share);
		                    }else{
		                    	fileHelper.deleteFile(id,share);
		                    }
		                }catch(Exception exception){
		                    super.onRequestError(new SolrozaException(R.string.default_error_name, R.string.recycleMoreError));
		                }
		            }
		            // Each completed request counts as a success. When it is the last answer, the
		            // success toast is posted even if some items failed.
		            @Override
		            public void onRequestComplete() {
		                if(countSuccess()){
			                Message msg = new Message();
			                msg.arg1 = DMVController.MSG_FETCHED_FILES_WITH_TOAST;
			                msg.arg2 = R.string.delete_more_success;
			                handler.sendMessage(msg);
		                }
		            }
		            
		            @Override
		            public void onRequestError(Exception e) {
		            	// When the last answer is an error, the error is shown only if nothing
		            	// succeeded. With 2 successes and a final failure, the success toast is
		            	// posted instead.
		            	if(countError()){
		            		if(successNum==0){
				                SolrozaException solrozaException = new SolrozaException(R.string.default_error_name, R.string.recycleMoreError);
				                if( e instanceof SolrozaOpenAPIException || e instanceof SolrozaException){
				                    solrozaException.setMsgString(e.getMessage());
				                }
				                super.onRequestError(solrozaException);
		            		}else{
		            			Message msg = new Message();
			                    msg.arg1 = DMVController.MSG_FETCHED_FILES_WITH_TOAST;
			                    msg.arg2 = R.string.delete_more_success;
			                    handler.sendMessage(msg);
		            		}
		            	}
		            }
		        });
			}
		}

    }
    
    /**
     * Base listener for most requests. It ignores progress, start, result and completion, records
     * each RequestControl for cancel(), and turns errors into MSG_SHOW_ERROR with the exception
     * stored under BUNDLE_DATA_ERROR.
     */
    class CallBack implements IHttpListener{
        private Handler handler;
        public CallBack(Handler handler) {
            this.handler = handler;
        }
        @Override
        public void onRequestUpdateProgress(int num) {
        	
        }
        @Override
        public void onRequestStart() {
        }

        @Override
        public void onRequestGetControl(RequestControl control) {
            DMVController.this.control = control;
        }

        @Override
        public void onRequestResult(HttpResult result) {
        }

        @Override
        public void onRequestError(Exception e) {
        	// App exceptions are logged with their message resource text and sent as they are. Any
        	// other exception is logged and replaced by SolrozaException(0), so the receiver
        	// always gets an app exception.
        	if( e instanceof SolrozaException || e instanceof SolrozaOpenAPIException){
        		LogSolroZa.e("[DMVController]","[CallBack]:"+context.getText(((SolrozaException)e).getErrorMsgId()).toString());
        	}else{
        		LogSolroZa.e("[DMVController]", "[CallBack]:"+e.getMessage());
        		 e=  new SolrozaException(0);
        	}
           
            Message msg = new Message();
			msg.arg1 = DMVController.MSG_SHOW_ERROR;;
            Bundle data = new Bundle();
            data.putSerializable(DMVController.BUNDLE_DATA_ERROR, e);
            msg.setData(data);
            handler.sendMessage(msg);
        }

        @Override
        public void onRequestComplete() {
        }

        @Override
        public void onRequestCancelled() {
        	
        }
        

    }
    
    

}
