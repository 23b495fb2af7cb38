/*
 * Downloads the app upgrade file and reports its progress through UpgradeNotifier. suggestUpgrade
 * subscribes to prepareUpgradeDownload, which builds a DownloadRecord aimed at the file from
 * getUpgradeFile, asks for storage permission and then streams that record's updates from the
 * DownloadManager on the main thread. Each update becomes a percentage notification, and
 * completion posts a final 100 with the done flag.
 */
package business.solroza.download;

import android.Manifest;
import android.content.Context;

import business.solroza.R;
import business.solroza.api.DownloadConfig;
import business.solroza.utils.FileUtils;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;
import business.solroza.utils.UpgradeNotifier;

import com.obnotro.bean.UpgradeInfo;
import com.obnotro.download.DownloadManager;
import com.obnotro.download.TaskPoolConfig;
import com.obnotro.download.bean.DownloadRecord;
import com.obnotro.download.bean.DownloadState;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.Logger2;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;

public class UpgradeDownloadController{
	/**
	 * Pool of three tasks, fed with the download URL from prefs rather than the base URL.
	 */
	private DownloadManager downloader;
	private Disposable subscription;
	private static final Object lock = new Object();
	
	public UpgradeDownloadController() {
		TaskPoolConfig config = new TaskPoolConfig();
		config.setPoolSize(3);
		// The download URL is read from prefs at each subscription, not fixed here.
		config.setStringSource(Single.just("a").flatMap(new Function<String, SingleSource<String>>(){

			@Override
			public SingleSource<String> apply(String input) throws Exception {
				return Single.just(ServiceLocator.getInstance().getViewState().getPrefs().getDownloadUrl());
			}
		}).toObservable());
		downloader = new DownloadManager(config, DownloadConfig.createClient(false, false));
	}
	
	public void suggestUpgrade(final Context context, final UpgradeInfo info) {
		// Each call replaces the stored Disposable with the new subscription.
		subscription = prepareUpgradeDownload(context, info).subscribe(new Consumer<DownloadRecord>(){

			@Override
			public void accept(DownloadRecord record) throws Exception {
				DownloadState downloadState = record.getDownloadState();
				long totalSize = downloadState.getTotalSize();
				long downloadSize = downloadState.getDownloadSize();
				int progress = 0;
				if (totalSize > 0){
					// Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives
					// 51200 / 2048 = 25. A total of 0 or less leaves progress at 0.
					progress = (int) (downloadSize * 100 / totalSize);
				}
				UpgradeNotifier.notifyProgress(context, progress, false, FileUtils.getFileUri(getUpgradeFile(info)));
			}
		}, new Consumer<Throwable>(){

			@Override
			public void accept(Throwable throwable) throws Exception {
				// Errors, including a denied permission, are only logged, and no notification is
				// posted for them.
				Logger2.error("UpgradeDownloadController", "suggestUpgrade accept error", throwable);
			}
		}, new Action() {
			@Override
			public void run() throws Exception {
				// Completion reports 100 with the finished flag, whatever the last progress value
				// was.
				UpgradeNotifier.notifyProgress(context, 100, true, FileUtils.getFileUri(getUpgradeFile(info)));
			}
		});
	}
	
	public Observable<DownloadRecord> prepareUpgradeDownload(final Context context ,final UpgradeInfo info) {
		// The record is built at call time, before the permission answer arrives.
		final DownloadRecord record = buildUpgradeRecord(info);
		return RxPermissions.getInstance(context).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.flatMap(new Function<Boolean, ObservableSource<DownloadRecord>>() {

					@Override
					public ObservableSource<DownloadRecord> apply(Boolean granted) throws Exception {
						if(!granted){
							// Thrown inside flatMap, so it ends the stream with onError carrying
							// the permission message.
							throw new Exception(FormatUtils.getStringRes(R.string.please_manual_opening_permission));
						}
						return observeDownload(record).toObservable();
					}
        });
	}

	private Flowable<DownloadRecord> observeDownload(DownloadRecord record) {
		// Updates are moved to the main thread, where suggestUpgrade's consumers post
		// notifications.
		return downloader.createDownloadFlowable(record)
        .observeOn(AndroidSchedulers.mainThread());
	}

	public DownloadRecord buildUpgradeRecord(UpgradeInfo info) {
		DownloadRecord record = new DownloadRecord();
		record.set_id(0l);
		record.setId("");
		record.setShareFileId("");
		record.setFileName(info.getVersionName());
		record.setModifiedTime(0l);
		record.setDigest("");
		record.setUrl(SurUtil.getChsUrl(info.getUpdateFile()));
		// Save path and name come from getUpgradeFile, so the notification URI and the download
		// target name the same file.
		File updateFile = getUpgradeFile(info);
		record.setSavePath(updateFile.getParent());
		record.setSaveName(updateFile.getName());
		// The temp file sits next to the final file with .enc appended.
		record.setTempPath(record.getSavePath());
		record.setTempName(record.getSaveName() + ".enc");
		DownloadState downloadState = new DownloadState();
		downloadState.setETag("");
		downloadState.setError("");
		downloadState.setDownloadSize(0);
		// With these starting values, suggestUpgrade computes 0 * 100 / 1 = 0.
		downloadState.setTotalSize(1);
		downloadState.setDownloadFlag(9991);
		downloadState.setDate(System.currentTimeMillis());
		record.setDownloadState(downloadState);
		
		return record;
	}

	public File getUpgradeFile(UpgradeInfo info) {
		// The upgrade dir joined with the update file name exactly as UpgradeInfo gives it.
		return new File(FileUtils.getUpgradeDir(), info.getUpdateFile());
	}
}
