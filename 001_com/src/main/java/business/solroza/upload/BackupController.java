/*
 * Backs up local photos and videos from the configured album folders, one file at a time. backup
 * asks for storage permission, lists the files in every folder, keeps those that pass backupFilter
 * and stores them in pendingFiles. backupNext then uploads the head of that list, counts the
 * outcome, removes it and calls itself until the list is empty. The result is emitted as
 * successCount-failCount, for example "3-1", after which the encryption temp dir is deleted and
 * the emitter completes. pendingFiles and both counters are state shared across these callbacks.
 */
package business.solroza.upload;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import business.solroza.R;
import business.surdoc.SurApplication;
import business.solroza.api.DownloadConfig;
import business.solroza.utils.FileUtils;
import business.solroza.utils.NetworkUtil;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;
import business.solroza.utils.ToastUtil;
import business.surdoc.utils.common.LocalFileQuery;

import com.obnotro.bean3.LocalFileInfo;
import com.obnotro.upload.UploadConfig;
import com.obnotro.upload.UploadManager;
import com.obnotro.upload.bean.BackupRecord;
import com.obnotro.upload.bean.UploadState;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.FlowableEmitter;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BackupController{
	/**
	 * Working queue, filled by backup and drained from the front by backupNext.
	 */
	private List<LocalFileInfo> pendingFiles;
	private UploadConfig uploader;
	private UploadManager uploadController;
	private static final Object lock = new Object();
	/**
	 * Only increased, in backupNext; both start at 0 when the controller is created.
	 */
	private int successCount = 0;
	private int failCount = 0;
	/**
	 * Used with a null receiver in isBatteryOk to read the sticky battery broadcast.
	 */
	private IntentFilter batteryFilter;
	private Context context = SurApplication.getInstance();
	
	public BackupController() {
		init();
		uploader = new UploadConfig();
		// One upload at a time.
		uploader.setMaxPoolSize(1);
		// Both streams read their value from the current session at each subscription: the cancel
		// stream gets the base URL and the pause stream the login private key.
		uploader.setCancelStream(Single.just("a").flatMap(new Function<String, SingleSource<String>>(){

					@Override
					public SingleSource<String> apply(String input) throws Exception {
						return Single.just(ServiceLocator.getInstance().getViewState().getPrefs().getBaseUrl());
					}
		}).toObservable());
		uploader.setPauseStream(Single.just("a").flatMap(new Function<String, SingleSource<String>>(){

			@Override
			public SingleSource<String> apply(String input) throws Exception {
				return Single.just(ServiceLocator.getInstance().getViewState()
						.getLoginResult().getPrivateKey());
			}
		}).toObservable());
		uploadController = new UploadManager(uploader, DownloadConfig.createClient(true, true));
		batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	}
	
	private List<LocalFileInfo> listLocalFiles(String folderFilePath){
		return LocalFileQuery.queryFileInfos(context, 
				7, folderFilePath);
	}

	private boolean isPhotoFile(LocalFileInfo file){
		return LocalFileQuery.isFileOfType(file, 2);
	}
	
	private boolean isVideoFile(LocalFileInfo file){
		return LocalFileQuery.isFileOfType(file, 4);
	}
	
	private void init() {}

	/**
	 * Builds an upload record for one local path. The encrypted temp name is derived from the
	 * file, the upload keeps the file's own name, and the cloud target is the three folder names
	 * below, ending with the name of the file's own folder. Parent and root ids both take the
	 * login id.
	 */
	private BackupRecord buildBackupRecord(String file) {
		File f = new File(file);
		BackupRecord record = new BackupRecord();
		record.set_id(1l);
		record.setUploadName(f.getName());
		record.setDate(f.lastModified());
		record.setEncTempName(SurUtil.encryptFileName(f));
		record.setEncTempPath(FileUtils.getEncryptTempDir());
		record.setSaveName(f.getName());
		record.setSavePath(f.getParent());
		record.setConvert(true);
		record.setOndup("1");
		record.setParentId(ServiceLocator.getInstance().getViewState().getLoginResult().getId());
		UploadState us = new UploadState();
		record.setUploadState(us);
		// Encryption follows the session setting at the moment the record is built.
		record.setUseEnc(ServiceLocator.getInstance().getViewState().isEncryptionEnabled());
		record.setFolderNames(new String[]{
				SurApplication.getInstance().getString(R.string.backup_root_in_cloud),
				SurApplication.getInstance().getString(R.string.backup_phone_root_in_cloud, android.os.Build.MODEL),
				f.getParentFile().getName()});
		record.setRootFolderId(ServiceLocator.getInstance().getViewState().getLoginResult().getId());
		// The cache key slot gets the login JWT here.
		record.setCachePrivateKey(ServiceLocator.getInstance().getViewState()
        .getLoginResult().getJwt());
		return record;
	}
	
	/**
	 * 1.获取数据
	 * 2.网络、上传权限筛选
	 * 3.组装entity
	 * 
	 * 4.上传
	 * 5.统计结果
	 * 6.删除加密临时目录
	 */
	public void backup(final FlowableEmitter<String> emitter) {
		// A denied permission yields an empty folder list, so the chain ends with no files and
		// reaches the empty-result branch below.
		RxPermissions.getInstance(context).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
		.toFlowable(BackpressureStrategy.BUFFER)
		//1.权限处理
		.map(new Function<Boolean, List<String>>(){

			@Override
			public List<String> apply(Boolean granted) throws Exception {
				LinkedList<String>  nt = new LinkedList<String>();
				if(!granted){
						ToastUtil.showToastById(context,R.string.please_manual_opening_permission);				
				}else{
					nt.addAll(ServiceLocator.getInstance().getViewState().getPrefs().getAlbumBackupDir());
				}
				return nt;
			}
		})
		//2.文件获取
		.flatMap(new Function<List<String>, Publisher<LocalFileInfo>>() {
					
			@Override
			public Publisher<LocalFileInfo> apply(List<String> folders) throws Exception {
				Log.e("BackupController", "1-"+Thread.currentThread().getName());
				// pendingFiles is replaced with every file found, before any filtering; step 4
				// then narrows it to the files that passed.
				pendingFiles = new ArrayList<LocalFileInfo>();
				for(String folder : folders){
					pendingFiles.addAll(listLocalFiles(folder));
				}
				return Flowable.fromIterable(pendingFiles);
			}
		})
		//3.文件筛选
		.filter(backupFilter())
		//4.汇总筛选结果
		.toList().map(new Function<List<LocalFileInfo>, List<LocalFileInfo>>(){

			@Override
			public List<LocalFileInfo> apply(List<LocalFileInfo> files) throws Exception {
				pendingFiles.clear();
				pendingFiles.addAll(files);
				return pendingFiles;
			}
		}).subscribeOn(Schedulers.computation()).subscribe(new BiConsumer<List<LocalFileInfo>, Throwable>() {

					@Override
					public void accept(List<LocalFileInfo> files,
							Throwable throwable) throws Exception {
						// Null files means the chain failed; both that and an empty list emit the
						// counts and finish without uploading.
						if(files==null || files.size()==0){
							emitter.onNext(successCount+"-"+failCount);
							FileUtils.deleteDir(FileUtils.getEncryptTempDir());
							emitter.onComplete();
						}else{
							// A non-empty queue starts the sequential uploads, and backupNext
							// completes the emitter itself.
							backupNext(emitter);
						}
					}
				});
	}
	
	private void backupNext(final FlowableEmitter<String> emitter){
		// Recursion stops here, with the same completion as the empty case in backup.
		if(pendingFiles.size()==0){
			emitter.onNext(successCount+"-"+failCount);
			FileUtils.deleteDir(FileUtils.getEncryptTempDir());
			emitter.onComplete();
			return;
		}
		
		final LocalFileInfo current = pendingFiles.get(0);
		// If the file no longer passes the filter, the flow is empty, defaultIfEmpty(false) still
		// emits, and the file is skipped without being counted.
		Flowable.just(current).filter(backupFilter())
	    //5.single upload		
		.flatMap(new Function<LocalFileInfo, Publisher<Boolean>>(){

			@Override
			public Publisher<Boolean> apply(LocalFileInfo file)
					throws Exception {
				// Watches the upload of this one file; the five state codes passed are the same
				// ones handled in the switch below.
				return uploadController
						.watchBackupRecords(buildBackupRecord(file.getFilePath()),
						9996,
						9999,
						9993,
						9995,
						9989)
						.map(new Function<BackupRecord, Boolean>(){

							@Override
							public Boolean apply(BackupRecord record)
									throws Exception {
								Log.e("BackupController", "5-"+Thread.currentThread().getName());
								UploadState state = record.getUploadState();
								if(state!=null){
									int uploadState = state.getState();
									switch(uploadState){
									// These three codes count as failures and 9995 as a success,
									// while 9989 is only logged and changes neither count.
									case 9996:
									case 9999:
									case 9993:
										Log.e("BackupController", "backup "+record.getSaveName()+" failed");
										failCount += 1;
										break;
									case 9995:
										Log.e("BackupController", "backup "+record.getSaveName()+" success");
										successCount += 1;
										break;
									case 9989:
										Log.e("BackupController", "backup "+record.getSaveName()+" hasExistInFolder");
										break;
									default:
										break;
									}
								}
								// The value is ignored downstream; only the emission matters.
								return false;
							}
						});
						
			}
		}).defaultIfEmpty(false).subscribeOn(Schedulers.computation()).subscribe(new Consumer<Boolean>(){
			@Override
			public void accept(Boolean done) throws Exception {
				// Removing the current file and recursing moves on to the next head of the queue;
				// each emitted value runs this step.
				pendingFiles.remove(current);
				backupNext(emitter);
			}
		});
	}
	
	private Predicate<LocalFileInfo> backupFilter(){
		return new Predicate<LocalFileInfo>(){
			@Override
			public boolean test(LocalFileInfo file) throws Exception {
				// Both checks must pass, and battery is checked first.
				return isBatteryOk() && isNetworkAllowed(file);
			}

			private boolean isNetworkAllowed(LocalFileInfo file) {
				boolean isWifiOK = NetworkUtil.getNetworkType(SurApplication.getInstance()) 
						== NetworkUtil.NETWORK_TYPE.WIFI;
				boolean isBackupOK = ServiceLocator.getInstance().getViewState().getPrefs().isBackupOpen();
				boolean isPhotoEnable = ServiceLocator.getInstance().getViewState().getPrefs().isBackupPicOpen();
				boolean isVideoEnable = ServiceLocator.getInstance().getViewState().getPrefs().isBackupVideoOpen();
				// Needs Wi-Fi and backup switched on; then a photo passes only with photo backup
				// on and a video only with video backup on, and any other file fails.
				if(isWifiOK && isBackupOK){
					if(isPhotoEnable && isPhotoFile(file)){
						return true;
					}else if(isVideoEnable && isVideoFile(file)){
						return true;
					}
				}
				return false;
			}

			private boolean isBatteryOk() {
				boolean batterySaver = ServiceLocator.getInstance().getViewState().getPrefs().isBackupLower15StopOpen();
				Intent batteryStatus = SurApplication.getInstance().registerReceiver(null, batteryFilter);
				// With no sticky battery broadcast, the battery counts as fine.
				if(batteryStatus == null){
					return true;
				}
				int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				//省电开启且电量不高于15%时不备份
				if(batterySaver && level * 100 / scale <= 15){
					return false;
				}else {
					return true;
				}
			}
		};
	}
}
