/*
 * Keeps one process-wide instance of the app's services and controllers, each built on the first
 * call to its getter and returned on every later call. Because construction happens once, the
 * Context and HttpConfig passed in matter only on that first call, and later arguments are
 * ignored. Several getters use the application Context from SolrozaApplication instead of a
 * caller's. The container also holds two share Intents through plain setters and getters. recycle
 * drops the file sync controller so that the next request builds a new one.
 */
package com.jd.solroza.services;

import android.content.Context;
import android.content.Intent;

import com.jd.MultiDownload.download.DownloadController;
import com.jd.hardware.DeviceSpreadService;
import com.jd.hardware.DownloadFileMonitorController;
import com.jd.newdownload.DownloadFileController;
import com.jd.solroza.SolrozaApplication;
import com.jd.solroza.analysis.AnalysisChannelController;
import com.jd.solroza.dmv.DMVController;
import com.jd.solroza.dmv.openapi.services.HttpOpenApiDeleteRequestHandler;
import com.jd.solroza.services.db.DBHelper;
import com.jd.solroza.services.http.HttpConfig;
import com.jd.solroza.services.http.HttpOpenApiRequestHandler;
import com.jd.solroza.services.http.HttpRequestHandler;
import com.jd.solroza.services.http.HttpRequestSyncHandler;
import com.jd.solroza.sync.background.BackgroundSyncController;
import com.jd.solroza.upgrade.UpgradController;
import com.jd.solroza.upload.limit.LimitHelper;
import com.jd.solroza.upload.limit.UploadLimitController;
import com.jd.upload.ResourceSyncHandler;
import com.jd.upload.SyncFileController;
import com.jd.upload.UploadFileController;
import com.jd.upload.UploadSyncHelper;

public class ServiceContainer {
	/**
	 * Set by getInstance on first use. The private constructor keeps other code from creating more
	 * instances.
	 */
	private static ServiceContainer INSTANCE;
	private AnalysisChannelController analysisChannelController;
	private SyncFileController fileSyncController;
	private AppStateService appStateService;
	private HttpOpenApiRequestHandler httpOpenApiHandler;
	private HttpOpenApiDeleteRequestHandler httpOpenApiDeleteHandler;
	private HttpRequestHandler httpHandler;
	private UpgradController upgradController;
	private DeviceSpreadService spreadService;
	private DMVController dmvController;
	/**
	 * Fully qualified because a different UploadFileController from com.jd.upload is also
	 * imported. Each of the two has its own getter.
	 */
	private com.jd.solroza.upload.UploadFileController uploadFileController;
	private DownloadFileController downloadFileController; // 下载(Data)
	private ResourceSyncHandler resourceSyncHandler;
	private BackgroundSyncController backgroundSyncController;
	// 上传下载controller
	private DownloadController downloadController;
	private DBHelper dbHelper;
	// 文件上传
	private UploadSyncHelper mUploadSyncHelper;
	private UploadFileController mUploadFileController;
	private DownloadFileMonitorController mDownloadFileMonitorController;
	
	// 上传限制
	private UploadLimitController uploadLimitController; 
	private LimitHelper limitHelper;



	// 分享intent
	private Intent intent_share_1 = null;
	/**
	 * Both share Intents stay null until a setter stores a reference.
	 */
	private Intent intent_share_2 = null;

	private ServiceContainer() {

	}

	public static ServiceContainer getInstance() {
		// Builds the container on the first call; every later call returns the same object.
		if (INSTANCE == null) {
			INSTANCE = new ServiceContainer();
		}
		return INSTANCE;
	}

	public Intent getIntent_share_1() {
		return intent_share_1;
	}

	public void setIntent_share_1(Intent intent) {
		this.intent_share_1 = intent;
	}

	public Intent getIntent_share_2() {
		return intent_share_2;
	}

	public void setIntent_share_2(Intent intent) {
		this.intent_share_2 = intent;
	}



	public UploadSyncHelper getUploadSyncHelper() {
		// Built with the application Context rather than a caller's, which is why this getter
		// takes no parameter.
		if (mUploadSyncHelper == null)
			mUploadSyncHelper = new UploadSyncHelper(SolrozaApplication.getContext());
		return mUploadSyncHelper;
	}
	public UploadFileController getUploadFileController_2() {
		if (mUploadFileController == null)
			mUploadFileController = new UploadFileController(SolrozaApplication.getContext());
		return mUploadFileController;
	}
	public DownloadFileMonitorController getDownloadFileMonitorController(Context context) {
		if (null == mDownloadFileMonitorController) {
			// The first caller's context is the one given to the controller, and contexts passed
			// later are not used.
			mDownloadFileMonitorController = new DownloadFileMonitorController(context);
		}
		return mDownloadFileMonitorController;
	}
	public UploadLimitController getUploadLimitController(Context context) {
		if (uploadLimitController == null)
			uploadLimitController = new UploadLimitController(context);
		return uploadLimitController;
	}
	

	public LimitHelper getLimitHelper(Context context) {
		if (limitHelper == null)
		{
			limitHelper = new LimitHelper(context);
		}
			
		return limitHelper;
	}

	public HttpRequestHandler getHttpHandler(HttpConfig config, Context context) {
		if (httpHandler == null) {
			// The thread count is written into the caller's config only when the handler is first
			// built. Once the handler exists, config is ignored. For example, the new
			// DefaultHttpConfig passed by PushReceiver has no effect after the first request.
			config.setThreadCount(2); // 设置2个线程,用于并发请求
			httpHandler = new HttpRequestHandler(config, context);
		}
		return httpHandler;
	}

	/**
	 * OpenAPI请求
	 */
	public HttpOpenApiRequestHandler getOpenApiHttpHandler(Context context, HttpConfig config) {
		if (httpOpenApiHandler == null) {
			// OpenAPI requests get one thread and the delete handler below gets two. Both values
			// are set on the passed config before construction.
			config.setThreadCount(1);
			httpOpenApiHandler = new HttpOpenApiRequestHandler(context, config);
		}
		return httpOpenApiHandler;
	}
	
	/**
	 * 记录删除OpenAPI请求
	 */
	public HttpOpenApiDeleteRequestHandler getOpenApiDeleteHttpHandler(Context context, HttpConfig config) {
		if (httpOpenApiDeleteHandler == null) {
			config.setThreadCount(2);
			httpOpenApiDeleteHandler = new HttpOpenApiDeleteRequestHandler(context, config);
		}
		return httpOpenApiDeleteHandler;
	}

	/**
	 * 文件备份用请求
	 */
	public HttpRequestSyncHandler getBacupHttpHandler(Context context) {
		// Unlike the other getters, this returns a new handler on each call and caches nothing.
		return new HttpRequestSyncHandler(context);
	}

	/**
	 * app的状态控制服务
	 */
	public AppStateService getAppStateService() {
		// Takes no Context. The network settings screen and the push code both read and write the
		// address, port and push time through this one instance.
		if (appStateService == null) {
			appStateService = new AppStateService();
		}
		return appStateService;
	}

	/**
	 * 文件同步Controller
	 */
	public SyncFileController getFileSyncController(Context context) {
		if (fileSyncController == null) {
			fileSyncController = new SyncFileController(context);
		}
		return fileSyncController;
	}

	public UpgradController getUpgradeController(Context context) {
		if (upgradController == null) {
			upgradController = new UpgradController(context);
		}
		return upgradController;
	}

	public DMVController getDMVController(Context context) {
		if (dmvController == null) {
			dmvController = new DMVController(context);
		}
		return dmvController;
	}

	public DeviceSpreadService getDeviceSpreadService(Context context) {
		if (spreadService == null) {
			spreadService = new DeviceSpreadService(context);
		}
		return spreadService;
	}

	public com.jd.solroza.upload.UploadFileController getUploadFileController() {
		if (uploadFileController == null)
			uploadFileController = new com.jd.solroza.upload.UploadFileController(SolrozaApplication.getContext());

		return uploadFileController;
	}

	public DownloadFileController getDownloadFileController() {
		if (downloadFileController == null)
			downloadFileController = new DownloadFileController(SolrozaApplication.getContext());

		return downloadFileController;
	}

	public DownloadController getDownloadController() {
		if (downloadController == null)
			downloadController = new DownloadController(SolrozaApplication.getContext());
		return downloadController;
	}
	/**
	 * Despite its name, this returns the cached ResourceSyncHandler.
	 */
	public ResourceSyncHandler getUploadHttpHandler(Context context) {
		if (resourceSyncHandler == null)
		    resourceSyncHandler = new ResourceSyncHandler(context);
		return resourceSyncHandler;
	}

	public BackgroundSyncController getBackgroundSyncController(Context context) {
		if (backgroundSyncController == null) {
			backgroundSyncController = new BackgroundSyncController(context);
		}
		return backgroundSyncController;
	}

	/**
	 * 数据收集控制服务
	 **/
	public AnalysisChannelController getAnalysisChannelController(Context context) {
		if (analysisChannelController == null) {
			analysisChannelController = new AnalysisChannelController(context);
		}
		return analysisChannelController;
	}

	/**
	 * 获得本地数据库操作
	 */
	public DBHelper getDbHelper(Context context) {
		if (dbHelper == null) {
			dbHelper = new DBHelper(context);
		}
		return dbHelper;
	}

	public void recycle() {
		// Only this reference is cleared, and every other service stays cached. The next
		// getFileSyncController call builds a new SyncFileController with the Context it is given.
		fileSyncController = null;

	}
}
