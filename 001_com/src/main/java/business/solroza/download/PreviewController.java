/*
 * Manages single-file downloads through a DownloadManager and mirrors each one as a stored
 * Download row. requestDownload builds a DownloadRecord for the manager and a matching row for the
 * store, saves the row, gives the record the row's id, asks for storage permission and then passes
 * the record to startDownload. startDownload and deleteRecord run under one static lock, so calls
 * from every instance reach the manager one at a time. updateDownload copies a record's state back
 * into its row, and toRecord rebuilds a record from a stored row.
 */
package business.solroza.download;

import android.Manifest;
import android.content.Context;

import business.solroza.R;
import business.surdoc.SurApplication;
import business.solroza.account.store.LocalDataStore;
import business.solroza.api.DownloadConfig;
import business.solroza.utils.FileUtils;
import business.solroza.utils.NetworkUtil;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;
import business.solroza.utils.ToastUtil;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.Source;
import com.obnotro.download.DownloadManager;
import com.obnotro.download.TaskPoolConfig;
import com.obnotro.download.bean.DownloadRecord;
import com.obnotro.download.bean.DownloadState;
import com.obnotro.exception.NetworkNotAllowException;
import com.obnotro.exception.PoolUpToTheLimitException;
import com.obnotro.exception.TaskAlreadyAddInPoolException;
import com.obnotro.storage.greenDao.Download;
import com.obnotro.utils.Logger2;
import com.obnotro.utils.RxUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;

public class PreviewController{
	/**
	 * Created in the constructor with a pool size of one; startDownload adds tasks to it and
	 * deleteRecord removes them.
	 */
	private DownloadManager downloader;
	private Disposable subscription;
	/**
	 * Store for the Download rows, taken from ServiceLocator once at construction.
	 */
	private LocalDataStore downloadDao;
	/**
	 * Static, so this lock is shared by all instances of the class, not held per object.
	 */
	private static final Object lock = new Object();
	
	public PreviewController() {
		TaskPoolConfig config = new TaskPoolConfig();
		config.setPoolSize(1);
		downloadDao = ServiceLocator.getInstance().getViewState().getDataStore();
		// The base URL is read inside flatMap, so prefs are consulted each time this source is
		// subscribed rather than once here.
		config.setStringSource(Single.just("a").flatMap(new Function<String, SingleSource<String>>(){

			@Override
			public SingleSource<String> apply(String input) throws Exception {
				return Single.just(ServiceLocator.getInstance().getViewState().getPrefs().getBaseUrl());
			}
		}).toObservable());
		downloader = new DownloadManager(config, DownloadConfig.createClient(true, true));
		// Subscribes to the record stream with no consumer, which keeps it active for this
		// controller; the Disposable is kept in subscription.
		subscription = observeRecords().subscribe();
	}
	
	//订阅下载状态的变化
	public Flowable<DownloadRecord> observeRecords(){
		// Returns the manager's stream as is, with no thread switching applied here.
		return downloader.getRecordStream();
	}
	//创建下载任务
	public Observable<Boolean> requestDownload(final Context context ,final FileInfo file, final Source parentFolder) {
		return Observable.just(file)
				.flatMap(new Function<FileInfo, ObservableSource<Boolean>>(){
			@Override
			public ObservableSource<Boolean> apply(FileInfo info) throws Exception {
				// Record and row are built from the same FileInfo and a Source made from it and
				// the parent folder, so both carry the same ids, URL, paths and sizes.
				final DownloadRecord record = buildRecord(info, SurUtil.buildSource(info, parentFolder), parentFolder);
				Download download = buildDownload(info, SurUtil.buildSource(info, parentFolder), parentFolder);
				// The id returned by saveDownload replaces the record's -1, so updateDownload can
				// later find this row through findDownload(record.get_id()).
				record.set_id(downloadDao.saveDownload(download));
				return RxPermissions.getInstance(context).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
						.doOnNext(new Consumer<Boolean>(){

							@Override
							public void accept(Boolean granted) throws Exception {
														
								// A denied permission only shows a toast; startDownload still runs
								// in both cases.
								if(!granted){
									ToastUtil.showToastById(context,R.string.please_manual_opening_permission);
								}
								
								// Its boolean result is dropped here, and a
								// NetworkNotAllowException thrown from it reaches the subscriber
								// as an error.
								startDownload(record);
							}
						});
			}
		}).compose(RxUtils.<Boolean>computationMainTransformer());
	}
	//删除任务
	public void deleteRecord(DownloadRecord file) {
		// Same lock as startDownload, so a delete cannot interleave with an add.
		synchronized (lock) {
			Logger2.info("PreviewController", "delete:" + file.getFileName());
			downloader.deleteTask(file);
		}
	}
	//开始下载，任务池已满时返回true
	public boolean startDownload(DownloadRecord file) throws NetworkNotAllowException {
		synchronized (lock) {
			Logger2.info("PreviewController", "start:" + file.getFileName());
			// Checked before anything changes, so a refused network leaves the record's flag and
			// the pool as they were.
			if (!NetworkUtil.isWifiOrUnrestricted(SurApplication.getInstance())) {
				Logger2.info("PreviewController", "not allow:" + file.getFileName());
				throw new NetworkNotAllowException(NetworkUtil.getNetworkType(SurApplication.getInstance()).name());
			} else {
				// The flag goes back to 9991, the value buildRecord starts with, and the record is
				// pushed to the emitter before addTask, so observers see it even if the add is
				// refused.
				file.getDownloadState().setDownloadFlag(9991);
				downloader.getRecordEmitter().onNext(file);
				boolean isTaskPoolLimit = false;
				try {
					downloader.addTask(file);
				} catch (TaskAlreadyAddInPoolException e) {
					Logger2.info("PreviewController", e.getMessage());
				} catch (PoolUpToTheLimitException e) {
					Logger2.info("PreviewController", e.getMessage());
					// Only this case makes the method return true.
					isTaskPoolLimit = true;;
				}
				return isTaskPoolLimit;
			}
		}
	}
	
	private DownloadRecord buildRecord(FileInfo info, Source source, Source parentFolder) {
		DownloadRecord record = new DownloadRecord();
		// -1 marks a record with no stored row yet; requestDownload overwrites it with the saved
		// row id.
		record.set_id(-1l);
		record.setId(source.getId());
		record.setShareFileId(source.getSharefileId());
		record.setParentFileID(parentFolder.getId());
		record.setParentShareFileId(parentFolder.getSharefileId());
		record.setFileName(SurUtil.getFileName2(info));
		record.setModifiedTime(System.currentTimeMillis());
		record.setDigest(info.getFileContentDigest());
		record.setVersion(info.getFileVersionNo());
		record.setEncStorageKey(info.getFileEncStorageKey());
		record.setStorageKey(info.getFileStorageKey());
		record.setUrl(SurUtil.buildDownloadUrl(info, source));
		record.setSavePath(FileUtils.getDownloadDir());
		record.setSaveName(SurUtil.getVersionedFileName(info));
		record.setTempPath(FileUtils.getTempDir());
		// The temp file is the versioned save name with .enc appended, kept in the temp dir rather
		// than the download dir.
		record.setTempName(record.getSaveName() + ".enc");
		DownloadState downloadState = new DownloadState();
		downloadState.setETag("");
		downloadState.setDownloadSize(0);
		downloadState.setTotalSize(SurUtil.getFileSize2(info));
		downloadState.setDate(System.currentTimeMillis());
		downloadState.setDownloadFlag(9991);
		record.setDownloadState(downloadState);
		// The private key comes from the current login result, not from the file; toRecord fills
		// it the same way.
		record.setCachePrivateKey(ServiceLocator.getInstance().getViewState().getLoginResult().getPrivateKey());
		
		return record;
	}
	
	/**
	 * Counterpart of buildRecord for the stored row: the file name goes to surName, and the local
	 * date starts at 0 until updateDownload sets it.
	 */
	private Download buildDownload(FileInfo info, Source source, Source parentFolder) {
		Download download = new Download();

		download.setFileID(source.getId());
		download.setShareFileId(source.getSharefileId());
		download.setParentFileID(parentFolder.getId());
		download.setParentShareFileId(parentFolder.getSharefileId());
		download.setEncStorageKey(info.getFileEncStorageKey());
		download.setStorageKey(info.getFileStorageKey());
		download.setDigest(info.getFileContentDigest());
		download.setSurName(SurUtil.getFileName2(info));
		download.setVersion(info.getFileVersionNo());
		download.setUrl(SurUtil.buildDownloadUrl(info, source));
		download.setSavePath(FileUtils.getDownloadDir());
		download.setSaveName(SurUtil.getVersionedFileName(info));
		download.setTempPath(FileUtils.getTempDir());
		download.setTempName(download.getSaveName() + ".enc");
		download.setLocalDates(0l);
		download.setModifyDates(System.currentTimeMillis());
		download.setETag("");
		download.setDownloadSize(0);
		download.setTotalSize(SurUtil.getFileSize2(info));
		download.setDownloadFlag(9991);

		return download;
	}
	
	/**
	 * Unlike buildRecord, this carries over the row's error code, sizes, flag and local date into
	 * the new state.
	 */
	public DownloadRecord toRecord(Download download) {
		DownloadRecord downloadRecord = new DownloadRecord();
		downloadRecord.set_id(download.get_id());
		downloadRecord.setId(download.getFileID());
		downloadRecord.setShareFileId(download.getShareFileId());
		downloadRecord.setFileName(download.getSurName());
		downloadRecord.setModifiedTime(download.getModifyDates());
		downloadRecord.setParentFileID(download.getParentFileID());
		downloadRecord.setParentShareFileId(download.getParentShareFileId());
		downloadRecord.setDigest(download.getDigest());
		downloadRecord.setVersion(download.getVersion());
		downloadRecord.setEncStorageKey(download.getEncStorageKey());
		downloadRecord.setStorageKey(download.getStorageKey());
		downloadRecord.setUrl(download.getUrl());
		downloadRecord.setSavePath(download.getSavePath());
		downloadRecord.setSaveName(download.getSaveName());
		downloadRecord.setTempPath(download.getTempPath());
		downloadRecord.setTempName(download.getTempName());
		DownloadState downloadState = new DownloadState();
		downloadState.setETag(download.getETag());
		downloadState.setError(download.getErrorCode());
		downloadState.setDownloadSize(download.getDownloadSize());
		downloadState.setTotalSize(download.getTotalSize());
		downloadState.setDownloadFlag(download.getDownloadFlag());
		downloadState.setDate(download.getLocalDates());
		downloadRecord.setDownloadState(downloadState);
		downloadRecord.setCachePrivateKey(ServiceLocator.getInstance().getViewState().getLoginResult().getPrivateKey());
		return downloadRecord;
	}
	
	public void updateDownload(DownloadRecord record){
		// Looks up the row by the record's _id, which requestDownload set to the saved row id.
		Download download  = findDownload(record.get_id());
		DownloadState state = record.getDownloadState();
		// With no state, the row is written back unchanged.
		if(state!=null){
			download.setDownloadFlag(state.getDownloadFlag());
			download.setDownloadSize(state.getDownloadSize());
			download.setLocalDates(state.getDate());
			download.setETag(state.getETag());
			download.setErrorCode(state.getError());
			//记录已保存文件的修改时间
			if(state.getDownloadFlag() == 9998){
				download.setLocalDates(new File(record.getSavePath(), record.getSaveName()).lastModified());
			}
		}
		// Writes through the data store fetched from ServiceLocator now, the same source
		// downloadDao came from at construction.
		ServiceLocator.getInstance().getViewState().getDataStore().updateDownload(download);
	}
	
	public Download findDownload(long id){
		return downloadDao.getDownload(id);
	}
	
	/**
	 * The key is matched against the row's file id.
	 */
	public Download findDownloadByKey(String key){
		return downloadDao.findDownloadByFileId(key);
	}

	public void release() {
	}
}
