/*
 * Pulls file and folder changes from the server in pages while the device is on Wi-Fi, then
 * schedules the next run with an alarm. getUpdateTime compares the server's last-modify time
 * (cumt) with the last sync time (lsmt), may wipe local data, and either starts paging through
 * beginSync or goes straight to onComplete. The paging runnables fetch one page per pass and
 * persist the page counter through the app state service so a later run resumes there. A result
 * value of "0" ends a loop, and once both loops have ended, onComplete stores cumt as the new lsmt
 * and sets a 20-minute alarm. Network changes start or stop the cycle through the static atomic
 * flags shared by the threads and callbacks.
 */
package com.jd.solroza.sync.background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.jd.hardware.OsStatusMonitor;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.IHttpListener;
import com.jd.solroza.services.http.RequestControl;
import com.jd.util.LogSolroZa;
import business.solroza.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.Instant;

public class BackgroundSyncController implements OsStatusMonitor.INetworkChangeListener {

	private int limit = 200; // 每次請求資料筆數
	private Context context;
	private OsStatusMonitor osMonitor;

	/**
	 * Page counters and loop flags are static, so every instance and every worker thread reads the
	 * same values. The constructor resets them each time an instance is built.
	 */
	private static AtomicInteger fileCount;
	private static AtomicInteger folderCount;
	/**
	 * Set to 1 while sync may run; clearing it ends both paging loops at their next check. canFile
	 * and canFolder end only their own loop.
	 */
	private static AtomicInteger canDone;
	private static AtomicInteger canFile;
	private static AtomicInteger canFolder;

	private AlarmManager alarmMgr;
	private PendingIntent alarmIntent;
	private Thread fileThread;
	private Thread folderThread;

	/**
	 * Starts listening for network changes right away, so onNetworkChange can call getUpdateTime
	 * before beginSync has ever run.
	 */
	public BackgroundSyncController(Context context) {
		this.context = context;
		osMonitor = new OsStatusMonitor();
		osMonitor.startMonitoringNetworkChanges(context, this);
		fileCount = new AtomicInteger(0);
		folderCount = new AtomicInteger(0);
		canDone = new AtomicInteger(1);
		canFile = new AtomicInteger(1);
		canFolder = new AtomicInteger(1);
	}

	/**
	 * Marks the service as started, which onNetworkChange reads through isStart, and launches the
	 * file paging thread.
	 */
	public void beginSync() {
		LogSolroZa.i("[BackgroundSyncController]:beginSync", "start");
		BackgroundSyncServices.setStart(1);
		folderThread = new Thread(folder_Runnable);
		fileThread = new Thread(file_Runnable);
		canFolder.set(0);
		fileThread.start();
	}

	/**
	 * Stops the loops but leaves any scheduled alarm and the persisted page counters in place, so
	 * a later start resumes from the saved page.
	 */
	public void stopSync() {
		canDone.set(0);
		BackgroundSyncServices.setStart(0);
	}

	/**
	 * Unlike stopSync, cancels the pending alarm and zeroes both persisted page counters, so the
	 * next sync starts from the first page.
	 */
	public void finishSync() {
		canDone.set(0);
		if (alarmMgr != null && alarmIntent != null) {
			alarmMgr.cancel(alarmIntent);
		}
		ServiceContainer.getInstance().getAppStateService()
				.FileCount(context, 0);
		ServiceContainer.getInstance().getAppStateService()
				.FolderCount(context, 0);
		BackgroundSyncServices.setStart(0);
	}

	private Runnable folder_Runnable = new Runnable() {
		@Override
		public void run() {
			LogSolroZa.i("[BackgroundSyncController]:folder_Runnable", "start");
			// Each pass sleeps 100 ms and then issues one page request. The loop ends only when a
			// flag is cleared by a result, an error off Wi-Fi, or a stop call.
			while(canDone.get() == 1 && canFolder.get() == 1) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					return;
				}
				UpdateFolderParameter parameter = new UpdateFolderParameter(context);
				parameter.setLimit(limit);
				parameter.setReturnType("total");
				// Reloads the persisted counter so that a value saved by an earlier run, or reset
				// by finishSync, wins over the in-memory one.
				int current_folder = ServiceContainer.getInstance().getAppStateService().FolderCount(context, -100);
				if (current_folder != folderCount.get()) {
					folderCount.set(current_folder);
				}
				// Offset is the page index times limit, and the counter advances by one and is
				// saved at once. For example, a counter of 3 gives offset 600 and saves 4.
				parameter.setOffset(folderCount.getAndAdd(1) *limit);
				ServiceContainer.getInstance().getAppStateService().FolderCount(context, folderCount.get());
				parameter.setSyncTime(ServiceContainer.getInstance().getAppStateService().getLsmt(context));
				parameter.setShowDeleted(true);
				UpdateFolderRequest request = new UpdateFolderRequest(parameter, context);
				Tasks tasks = new Tasks(context, request);
				tasks.setListener(new IHttpListener() {
					
					@Override
					public void onRequestUpdateProgress(int progress) {
					}
					
					@Override
					public void onRequestStart() {
					}
					
					@Override
					public void onRequestResult(final HttpResult result) {
						// A value of "0" marks the end of the pages. The controller completes only
						// when the file loop has also finished.
						if(((UpdateFolderResult)result).getValue().equals("0")) {
							LogSolroZa.i("[BackgroundSyncController]:folder_Runnable", "folder get done");
							canFolder.set(0);
							if(canFile.get() == 0) {
								onComplete();
							}
						}
						else {
							LogSolroZa.i("[BackgroundSyncController]:folder_Runnable", "get folder " + folderCount.get() + " page");
							ArrayList<FolderInfo> result_folderList = ((UpdateFolderResult)result).getFolderList();
							if(result_folderList != null) {
								ServiceContainer.getInstance().getDMVController(context).handleUpdateFolderData(result_folderList);
							}
						}
					}
					
					@Override
					public void onRequestGetControl(RequestControl control) {
					}
					
					@Override
					public void onRequestError(Exception e) {
						// An error off Wi-Fi stops the whole sync. On Wi-Fi the loop keeps going.
						if(NetworkUtil.getNetworkType(context) != NetworkUtil.NETWORK_TYPE.WIFI) {
							canDone.set(0);
							stopSync();
						}
						// Steps the counter back one page and saves it, so the page that failed is
						// requested again on the next pass or in the next run.
						folderCount.decrementAndGet();
						ServiceContainer.getInstance().getAppStateService().FolderCount(context, folderCount.get());
					}
					
					@Override
					public void onRequestComplete() {
					}
					
					@Override
					public void onRequestCancelled() {
					}
				});
				tasks.doRequest();
			}	
		}
	};

	private Runnable file_Runnable = new Runnable() {
		@Override
		public void run() {
			LogSolroZa.i("[BackgroundSyncController]:file_Runnable", "start");
			// Mirrors the folder loop: one file page per pass, paced by a 100 ms sleep.
			while(canDone.get() == 1 && canFile.get() == 1) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					return;
				}
				UpdateFileParameter parameter = new UpdateFileParameter(context);
				parameter.setLimit(limit);
				parameter.setReturnType("total");
				int current_file = ServiceContainer.getInstance().getAppStateService().FileCount(context, -100);
				if (current_file != fileCount.get()) {
					fileCount.set(current_file);
				}
				// For example, with limit 200 and a saved counter of 0, the first request uses
				// offset 0, the next uses 200, and so on.
				parameter.setOffset(fileCount.getAndAdd(1) *limit);
				ServiceContainer.getInstance().getAppStateService().FileCount(context, fileCount.get());
				parameter.setSyncTime(ServiceContainer.getInstance().getAppStateService().getLsmt(context));
				parameter.setShowDeleted(true);
				UpdateFileRequest request = new UpdateFileRequest(parameter, context);
				Tasks tasks = new Tasks(context, request);
				tasks.setListener(new IHttpListener() {
					
					@Override
					public void onRequestUpdateProgress(int progress) {
					}
					
					@Override
					public void onRequestStart() {
					}
					
					@Override
					public void onRequestResult(final HttpResult result) {
						// Completion needs both loops done. The folder flag is checked here
						// because this loop may finish second.
						if(((UpdateFileResult)result).getValue().equals("0")) {
							LogSolroZa.i("[BackgroundSyncController]:file_Runnable", "file get done");
							canFile.set(0);
							if(canFolder.get() == 0) {
								onComplete();
							}
						}
						else {
							LogSolroZa.i("[BackgroundSyncController]:file_Runnable", "get file " + fileCount.get() + " page");
							ArrayList<FileInfo> result_fileList = ((UpdateFileResult)result).getFileList();
							if(result_fileList != null) {
								ServiceContainer.getInstance().getDMVController(context).handleUpdateFileData(result_fileList);
							}
						}
						
					}
					
					@Override
					public void onRequestGetControl(RequestControl control) {
					}
					
					@Override
					public void onRequestError(Exception e) {
						// As in the folder loop, a failure off Wi-Fi ends the whole sync, while on
						// Wi-Fi only the page counter is rolled back.
						if(NetworkUtil.getNetworkType(context) != NetworkUtil.NETWORK_TYPE.WIFI) {
							canDone.set(0);
							stopSync();
						}
						// Undoes the increment made before the request, so the failed page offset
						// is reused.
						fileCount.decrementAndGet();
						ServiceContainer.getInstance().getAppStateService().FileCount(context, fileCount.get());
					}
					
					@Override
					public void onRequestComplete() {
					}
					
					@Override
					public void onRequestCancelled() {
					}
				});
				tasks.doRequest();	
			}
		}
	};


	/**
	 * Starts each cycle: it asks the server for the user's last-modify time and chooses between a
	 * full reset, an incremental sync, or no work.
	 */
	public void getUpdateTime() {
		LogSolroZa.i("[BackgroundSyncController]:getUpdateTime", "start");
		UpdateParameter parameter = new UpdateParameter(context);
		UpdateRequest request = new UpdateRequest(parameter, context);
		Tasks tasks = new Tasks(context, request);
		tasks.setListener(new IHttpListener() {

			@Override
			public void onRequestUpdateProgress(int progress) {

			}

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestResult(final HttpResult result) {
				try {
					LogSolroZa.i("[BackgroundSyncController]:getUpdateTime", "success");
					String cumt = ((UpdateResult) result)
							.getUserLastModifyTime();
					ServiceContainer.getInstance().getAppStateService()
							.setCumt(context, cumt);
					String lsmt = ServiceContainer.getInstance()
							.getAppStateService().getLsmt(context);
					// An empty lsmt is treated as the epoch, so the first run always pages through
					// everything.
					if (lsmt.equals("")) {
						lsmt = "1970-01-01T00:00:00Z";
						ServiceContainer.getInstance().getAppStateService()
								.setLsmt(context, "1970-01-01T00:00:00Z");
					}
					Instant in_lsmt = new Instant(lsmt);
					Instant in_cumt = new Instant(cumt);
					// More than 30 days behind: drop local data and resync from scratch
					if (in_cumt.getMillis() - in_lsmt.getMillis() > 2592000000L) {
						// If lsmt is already the epoch there is no local state to discard.
						// Otherwise lsmt is reset to the epoch and all local files and folders are
						// deleted.
						if (lsmt.equals("1970-01-01T00:00:00Z")) {
						} else {
							ServiceContainer.getInstance().getAppStateService()
									.setLsmt(context, "1970-01-01T00:00:00Z");
							ServiceContainer.getInstance()
									.getDMVController(context)
									.deleteAllFileAFolder();
						}
					}
					// The stored lsmt is read again because the block above may have reset it to
					// the epoch.
					if (new Instant(ServiceContainer.getInstance()
							.getAppStateService().getLsmt(context)).getMillis() < in_cumt
							.getMillis()) { // Get New Data
						LogSolroZa.i("[BackgroundSyncController]:getUpdateTime", "GetNewData");
						beginSync();
					} else {
						LogSolroZa.i("[BackgroundSyncController]:getUpdateTime", "NoMoreData");
						onComplete();
					}
				} catch (Exception e) {
					// Any failure, such as a cast or a date parse on a malformed time, still ends
					// the cycle through onComplete, so the next alarm is scheduled.
					onComplete();
				}
			}

			@Override
			public void onRequestGetControl(RequestControl control) {
			}

			@Override
			public void onRequestError(Exception e) {
				LogSolroZa.i("[BackgroundSyncController]:getUpdateTime", "requestError");
				onComplete();
			}

			@Override
			public void onRequestComplete() {

			}

			@Override
			public void onRequestCancelled() {

			}
		});
		tasks.doRequest();
	}

	/**
	 * Also reached when the update-time request fails, so a retry is always scheduled.
	 */
	public void onComplete() {
		LogSolroZa.i("[BackgroundSyncController]:onComplete", "complete");
		String cumt = ServiceContainer.getInstance().getAppStateService()
				.getCumt(context);
		// Copies cumt into lsmt so the next cycle only fetches changes newer than this sync. An
		// empty cumt leaves lsmt unchanged.
		if (!cumt.equals("")) {
			ServiceContainer.getInstance().getAppStateService()
					.setLsmt(context, cumt);
		}
		if (alarmMgr == null) {
			alarmMgr = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
		}
		// 20 × 60 × 1000 = 1,200,000 ms, which is 20 minutes.
		int delay = 20 * 60 * 1000;
		Intent intent = new Intent(context, BackgroundReceiver.class);
		intent.setAction("business.solroza.backgroundreceiver");
		// Request code 0 with the same action and receiver yields a matching PendingIntent each
		// time, so finishSync's cancel reaches the alarm set here.
		alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + delay, alarmIntent);
	}

	@Override
	public void onNetworkChange(NetworkUtil.NETWORK_TYPE type) {
		// Restarts only when the service is not already marked started, which avoids launching a
		// second cycle on a repeated Wi-Fi event.
		if (type == NetworkUtil.NETWORK_TYPE.WIFI) { 
			LogSolroZa.i("[BackgroundSyncController]:onNetworkChange", "wifi");
			if (BackgroundSyncServices.isStart() == 0) {
				canDone.set(1);
				getUpdateTime();
				LogSolroZa.i("[BackgroundSyncController]:onNetworkChange", "restart");
			}
		} else { // NOT WIFI
			LogSolroZa.i("[BackgroundSyncController]:onNetworkChange", "notWifi");
			// Stops only a running sync. Leaving Wi-Fi while idle does nothing.
			if (BackgroundSyncServices.isStart() == 1) {
				canDone.set(0);
				stopSync();
				LogSolroZa.i("[BackgroundSyncController]:onNetworkChange", "stop");
			}
		}
	}
	
	/**
	 * Replaces all counters and flags with fresh ones, re-enabling both loops from page 0 in
	 * memory, then begins a new cycle with getUpdateTime.
	 */
	public void doAgain() {
		fileCount = new AtomicInteger(0);
		folderCount = new AtomicInteger(0);
		canDone = new AtomicInteger(1);
		canFile = new AtomicInteger(1);
		canFolder = new AtomicInteger(1);
		getUpdateTime();
	}
}
