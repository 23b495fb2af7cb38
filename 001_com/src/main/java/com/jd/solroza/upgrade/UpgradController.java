/*
 * Checks the server for a newer build, downloads the package into the app's external files
 * directory, and starts its installation. checkVersion or checkVersionXml sends a request through
 * the shared listener, which stores the reply in upgradeInfo. Unless the reply's code is 70, the
 * listener opens StartInstallActivity. forceUpgrade, sendNotification and install all read
 * upgradeInfo, so a check must have delivered a result before any of them is called. forceUpgrade
 * reports download progress to a Handler the caller supplies. sendNotification instead drives a
 * status-bar progress bar from a runnable that polls count and downloadState once per second on
 * the background processor thread.
 */
package com.jd.solroza.upgrade;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import business.solroza.R;

import com.jd.hardware.FileMonitorServices;
import com.jd.solroza.AppConfig;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.DefaultHttpConfig;
import com.jd.solroza.services.http.DownloadAsyncUpgradeTask;
import com.jd.solroza.services.http.DownloadListener;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.IHttpListener;
import com.jd.solroza.services.http.RequestControl;
import com.jd.solroza.upgrade.check.CheckUpgradeParameters;
import com.jd.solroza.upgrade.check.CheckUpgradeRequest;
import com.jd.solroza.upgrade.check.CheckUpgradeResult;
import com.jd.solroza.upgrade.check.CheckUpgradeXmlRequest;
import com.jd.solroza.upgrade.ui.StartInstallActivity;
import com.jd.util.T;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 
 * <b>application:</b> 负责升级的控制类<br>
 * 
 */
public class UpgradController {
	/**
	 * 日志标示
	 */
	public static final String TAG = "UC";
	/**
	 * 全局上下文
	 */
	private Context context;
	/**
	 * 线程
	 */
	private UpgradeProcessor processor;
	/**
	 * 处理器
	 */
	private UpgradeHandler upgradeHandler;
	/**
	 * 升级信息
	 */
	private CheckUpgradeResult upgradeInfo;
	
	
	/**
	 * Last progress value (0 to 100) written by the notification download's listener and read by
	 * the polling runnable on another thread; volatile so each tick sees the latest value.
	 */
	private volatile int count;
	
	/**
	 * 下载状态 0 下载中, 1 完成, -1 失败或取消
	 */
	private volatile int downloadState;
	
	/**
	 * 管理通知 栏
	 */
	private NotificationManager mNotificationManager;  
	/**
	 * 通知 
	 */
	private Notification notification;
	/**
	 * 通知 包含进度条
	 */
	private RemoteViews remoteviews;
	
	/**
	 * 构造方法
	 */
	public UpgradController(Context context) {
		super();
		this.context = context;
		processor = new UpgradeProcessor();
		// The thread must be started before getLooper is called, because HandlerThread returns no
		// looper for a thread that is not running, and the handler needs a looper.
		processor.start();
		upgradeHandler = new UpgradeHandler(processor.getLooper());
	}
	
	/**
	 * Message codes sent to the caller's handler by forceUpgrade; only MSG_PROGRESS carries data,
	 * the percent in arg1.
	 */
	public static final int MSG_SHOW_WAIT = 1000;
	public static final int MSG_SHOW_ERROR = 1001;
	public static final int MSG_FORCE_DOWNLOAD_COMPLETE = 1002;
	public static final int MSG_PROGRESS = 1003;
	
	/**
	 * Shared by both check requests; every callback except onRequestResult is empty, so a failed
	 * or cancelled check shows nothing to the user.
	 */
	private IHttpListener listener = new IHttpListener() {
		
		@Override
		public void onRequestUpdateProgress(int loadedSize) {
			
		}
		
		@Override
		public void onRequestStart() {
			
		}
		
		@Override
		public void onRequestGetControl(RequestControl control) {
			
		}
		
		@Override
		public void onRequestCancelled() {
			
		}
		
		@Override
		public void onRequestError(Exception e) {
			
		}
		
		@Override
		public void onRequestResult(HttpResult result) {
			// The cast means both request types must deliver a CheckUpgradeResult, otherwise a
			// ClassCastException is thrown here.
			upgradeInfo = (CheckUpgradeResult) result;
			Log.i(TAG, "upgrade info "+" code= "+upgradeInfo.getCode()+" pakage name ="+upgradeInfo.getFile());
			int code = upgradeInfo.getCode();
			Log.d("upgrade", "upgrade"+code);
			// Any code other than 70 opens the install screen and passes the code as the
			// UPGRAGE_TYPE extra; with code 70 nothing further happens.
			if(code!=70){
					Intent intent = new Intent(context, StartInstallActivity.class);
					// If the activity is already on top, it is reused instead of a second copy
					// being stacked.
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("UPGRAGE_TYPE", code);
					context.startActivity(intent);
			}
			
		}
		
		@Override
		public void onRequestComplete() {
			
		}
	};
	
	/**
	 * 处理器 类
	 * 
	 */
	@SuppressLint("HandlerLeak")
	private class UpgradeHandler extends Handler{
		/**
		 * Defines no handleMessage; it is only used to post the notification runnable onto the
		 * processor thread.
		 */
		public UpgradeHandler(Looper looper) {
			super(looper);
		}
		
	}
	
	/**
	 * 升级处理类
	 * 
	 *
	 */
	private class UpgradeProcessor extends HandlerThread{
		
		UpgradeProcessor(){
			super("UPGRADE_PROCESSOR");
		}
	}
	
	
	/**
	 * 
	 * 检查更新
	 * 
	 */
	public void checkVersion(){
		PackageManager nPackageManager = context.getPackageManager();
		try  {
		     // Only versionName is used; it is sent as the version parameter together with the
		     // fixed type "solroza_business".
		     PackageInfo nPackageInfo = nPackageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		     CheckUpgradeParameters param = new CheckUpgradeParameters(context);
		     param.setType("solroza_business");
		     param.setVersion(nPackageInfo.versionName);
		     ServiceContainer.getInstance()
		     				.getHttpHandler(new DefaultHttpConfig(), context)
		     				.doRequest(new CheckUpgradeRequest(param, context), listener);
		     Log.i(TAG, "Current version is "+nPackageInfo.versionName);
		 }catch (PackageManager.NameNotFoundException e) {
		     Log.e(TAG, e.getMessage());
		     e.printStackTrace();
		 }
	}

	/**
	 * 检查XML文件
	 * 
	 */
	public void checkVersionXml(){
		PackageManager nPackageManager = context.getPackageManager();
		try  {
			final PackageInfo nPackageInfo = nPackageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			// Sends only the current version name; the result goes to the same listener as
			// checkVersion.
			ServiceContainer.getInstance()
			.getHttpHandler(new DefaultHttpConfig(), context)
			.doRequest(new CheckUpgradeXmlRequest(nPackageInfo.versionName, context), listener);
			Log.i(TAG, "Current version is "+nPackageInfo.versionName);
		}catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * 强制升级
	 */
	public void forceUpgrade(final Handler handler){
		// Any earlier copy is deleted so the download starts from an empty file; the else branch
		// below runs only if that delete left the file in place.
		File file = new File(context.getExternalFilesDir(null),upgradeInfo.getFile());
		if(file.exists()){
			file.delete();
		}
		if(!file.exists()){
			DownloadAsyncUpgradeTask updateAsyncTask = new DownloadAsyncUpgradeTask(file, new DownloadListener() {
				
				@Override
				public void onStart() {
					handler.sendEmptyMessage(MSG_SHOW_WAIT);
				}
				
				@Override
				public void onProcessUpdate(int progress) {
					Message msg = handler.obtainMessage(MSG_PROGRESS);
					msg.arg1 = progress;
					handler.sendMessage(msg);
				}
				
				@Override
				public void onException(Exception ex) {
					// On failure every file in the external files directory is removed, not only
					// the partial download, and MSG_SHOW_ERROR is sent whether or not the cleanup
					// throws.
					try {
						File directory  = context.getExternalFilesDir(null);
						if(directory.listFiles()!=null){
							for(File file:directory.listFiles()){
								if(file.exists()){
									file.delete();
								}
							}
						}
						handler.sendEmptyMessage(MSG_SHOW_ERROR);
					} catch (Exception e) {
						handler.sendEmptyMessage(MSG_SHOW_ERROR);
					}
					
				}
				
				@Override
				public void onComplete(File file) {
					handler.sendEmptyMessage(MSG_FORCE_DOWNLOAD_COMPLETE);
				}
				
				@Override
				public void onCanncel() {
					
				}
			});
			
			String http = ServiceContainer.getInstance().getAppStateService().getHttp_business(context);
			/**
			 * 端口
			 */
			String port = ServiceContainer.getInstance().getAppStateService().getHttp_port(context);


			StringBuilder buf;
			if(http.startsWith("http://")||http.startsWith("https://"))
				buf = new StringBuilder();
			else
				buf = new StringBuilder(AppConfig.HTTP_SCHEME);
			
			buf.append(http).append(":").append(port).append("/down/surclient/").append(upgradeInfo.getFile());

			String url = buf.toString();
			
			
			try {
				Log.i(TAG, "versionInfo getPackageName"+upgradeInfo.getFile());
				// If the URL is malformed, the failure is only logged, and the caller's handler
				// receives no message.
				updateAsyncTask.execute(new URL(url));
			} catch (MalformedURLException e) {
				
				Log.e(TAG, e.getMessage());
			}
		}else{
			handler.sendEmptyMessage(MSG_FORCE_DOWNLOAD_COMPLETE);
		}
	}
	
	/**
	 * 发送消息通知
	 */
	public void sendNotification(){
		// Notification id 8888 is reused for every update, so each redraw replaces the same
		// status-bar entry.
		mNotificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);  
        notification = new Notification(R.drawable.icon_blue,context.getText(R.string.app_name), System.currentTimeMillis());  

        notification.flags |= Notification.FLAG_AUTO_CANCEL;  //点击后自动消除  
        remoteviews =  new RemoteViews(context.getPackageName(),R.layout.upgrade_download_bar);  
        notification.contentView =  remoteviews;
        // Below API 14 the tap target is set at once; on newer versions it is set only when the
        // runnable sees a finished download.
        if(Build.VERSION.SDK_INT<14) {
        	/**
             * 确定点击通知栏后要进入的intent
             */  
            PendingIntent contentIntent =   
                PendingIntent.getActivity(context, 0,   
                        getInstallIntent(), PendingIntent.FLAG_UPDATE_CURRENT);  

            
            notification.contentIntent = contentIntent;
        }
        // Both are reset before the first tick so that state left over from an earlier download
        // cannot end the new polling loop early.
        count = 0;
        downloadState = 0;
        // While downloadState is 0, the runnable redraws the percent and reposts itself every 1000
        // ms. When it is 1, it shows a full bar and the install text, makes a tap open the
        // installer, shows a toast and stops. When it is -1, it stops without touching the last
        // shown notification.
        mrun = new Runnable() {
			public void run() {
				if(downloadState==0){
					remoteviews.setProgressBar(R.id.upgrade_download_process_bar, 100, count, false);  		        
			        remoteviews.setTextViewText(R.id.upgrade_download_percent_text,count+"%");
					mNotificationManager.notify(8888, notification);
					upgradeHandler.postDelayed(mrun, 1000);
				}
				else if(downloadState>0){
					remoteviews.setProgressBar(R.id.upgrade_download_process_bar, 100, 100, false);  		        
					remoteviews.setTextViewText(R.id.upgrade_download_percent_text,context.getText(R.string.b2_0_download_press_install));
					/**
			         * 确定点击通知栏后要进入的intent
			         */  
			        PendingIntent contentIntent =   
			            PendingIntent.getActivity(context, 0,   
			                    getInstallIntent(), PendingIntent.FLAG_UPDATE_CURRENT);  
			        notification.contentIntent = contentIntent;
					mNotificationManager.notify(8888, notification);
					T.show(context, R.string.upgrade_download_over);
				}
			}  
		};
		upgradeHandler.postDelayed(mrun, 1000);
		File file = new File(context.getExternalFilesDir(null),upgradeInfo.getFile());
		
		// An existing file is deleted so the download does not start on top of an old copy.
		if(file.isFile()){
			file.delete();
		}
		DownloadAsyncUpgradeTask updateAsyncTask = new DownloadAsyncUpgradeTask(file, new DownloadListener() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onProcessUpdate(int progress) {
				// Only stored here; the polling runnable shows it on its next tick, so the display
				// can lag by up to a second.
				count = progress;
			}
			
			@Override
			public void onException(Exception ex) {
				try {
					File directory  = context.getExternalFilesDir(null);
					if(directory.listFiles()!=null){
						for(File file:directory.listFiles()){
							if(file.exists()){
								file.delete();
							}
						}
					}
				} catch (Exception e) {
				}
				// Setting -1 ends the polling loop on its next tick.
				downloadState = -1;
				
			}
			
			@Override
			public void onComplete(File file) {
				// The runnable switches the notification to the install state on its next tick.
				downloadState = 1;
			}
			
			@Override
			public void onCanncel() {
				downloadState = -1;
			}
		});
		
		String http = ServiceContainer.getInstance().getAppStateService().getHttp_business(context);
		/**
		 * 端口
		 */
		String port = ServiceContainer.getInstance().getAppStateService().getHttp_port(context);


		StringBuilder buf;
		if(http.startsWith("http://")||http.startsWith("https://"))
			buf = new StringBuilder();
		else
			buf = new StringBuilder(AppConfig.HTTP_SCHEME);
		
		buf.append(http).append(":").append(port).append("/down/surclient/").append(upgradeInfo.getFile());

		String url = buf.toString();
		
		
		try {
			Log.i(TAG, "versionInfo getPackageName"+upgradeInfo.getFile());
			updateAsyncTask.execute(new URL(url));
		} catch (MalformedURLException e) {
			
			Log.e(TAG, e.getMessage());
			// Marks the download failed so the already posted runnable stops instead of polling
			// forever.
			downloadState = -1;
		}
    }
	
	/**
	 * Held in a field so the runnable can repost itself by reference.
	 */
	private Runnable mrun;
	
	/**
	 * 安装
	 */
	public void install(){

		Intent installIntent = getInstallIntent();  
        // The installer is started first, and then FileMonitorServices is stopped.
        context.startActivity(installIntent);
        Intent it  = new Intent(context,FileMonitorServices.class);
        context.stopService(it);
	}
	
	/**
	 * 获取安装apk的intent
	 * @return 安装intent
	 */
	private Intent getInstallIntent(){
		/**
	     * 安装压缩包的程序 
	     */  
	    Intent installIntent = new Intent(Intent.ACTION_VIEW);  
	    /**
	     * 获取存放路径,且是添加了apk作为打开方式
	     */
	    installIntent.setDataAndType(  
	            business.solroza.utils.FileUtils.getFileUri(new File(context.getExternalFilesDir(null), upgradeInfo.getFile())),   
	            "application/vnd.android.package-archive");
	    // Gives the receiving installer read access to the URI from FileUtils.getFileUri, which it
	    // needs to open the package file.
	    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    return installIntent;
	}
	
}
