package com.jd.solroza.upgrade;

import android.content.Context;
import android.util.Log;

import com.jd.download.DownloadFile;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.db.DownLoadFileDataHelper;
import com.jd.util.PhoneUtil;
import com.jd.util.StringUtil;

import java.io.File;
import java.util.List;

/**
 * 本地版本升级控制类
 * 可能会做有些版本无法升级的操作。到时候就由该类做处理。
 */
public class LocalUpgradeController {

	private static final String TAG = "LocalUpgradeController";
	private Context context;
	private DownLoadFileDataHelper downLoadFileDataHelper;
	
	public LocalUpgradeController(Context context){
		this.context = context;
		downLoadFileDataHelper = ServiceContainer.getInstance().getDMVController(context).getDownLoadFileHelper();
	}

	/**
	 * 检查版本升级
	 * 
	 * @param listener
	 *            升级过程监听接口
	 */
	public void checkVersion(LocalUpgradeListener listener) {
		int versionCode = PhoneUtil.getAndroidVersionNumber(context);
		int versionCode_tmp =  ServiceContainer.getInstance().getAppStateService().getVersionCode(context);
		Log.e(TAG, "versionCode:" + versionCode);
		Log.e(TAG, "versionCode_tmp:" + versionCode_tmp);
		// The upgrade runs only when the installed version code is greater than the stored one.
		// Equal or lower values go straight to onFinish.
		if (versionCode > versionCode_tmp)
			onUpgrade(listener,versionCode_tmp,versionCode);
		// onFinish is called whether or not an upgrade ran, so a listener can get onFinish without
		// an earlier onStart.
		listener.onFinish();
	}

	/**
	 * 版本升级
	 * 
	 * @param listener
	 *            升级过程监听接口
	 * @param oldVersion
	 *            旧版本
	 * @param newVersion
	 *            新版本
	 */
	public void onUpgrade(LocalUpgradeListener listener,int oldVersion,int newVersion ) {
		// Only old version 10 has a migration step. Any other old version just records the new
		// version code.
		switch(oldVersion){
		case 10:
			try {
				update10to11(listener);
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		// The new version code is stored even if the 10 to 11 step was interrupted, so the step
		// does not run again on the next check.
		ServiceContainer.getInstance().getAppStateService().setVersionCode(context, newVersion);
	}

	/**
	 * 版本 10 升级到 11 的过渡处理：按本地文件刷新已下载文件的大小和日期
	 * @param listener 升级过程监听接口
	 */
	private void update10to11(final LocalUpgradeListener listener) throws InterruptedException{
		Thread.sleep(3000);
		int finishNum = 0;
		
		List<FileInfo> fileInfos = downLoadFileDataHelper.queryFinishFile();
		if(fileInfos.size() >= 0){
			int num = fileInfos.size();
			listener.onStart();
			for(FileInfo fileInfo : fileInfos){
				DownloadFile downloadFile = fileInfo.getDownloadFile();
				File file = new File(downloadFile.savePath,downloadFile.downloadName);
				
				// The size comes from the file on disk. File.length() returns 0 for a missing
				// file.
				fileInfo.setSize(file.length()+"");

				downloadFile.dates = StringUtil.localDate2utc(file.lastModified()) ;
				fileInfo.setDownloadFile(downloadFile);
				
				downLoadFileDataHelper.updateStateByLocalFile(fileInfo);
				finishNum ++;
				// Integer percent: with 3 files this reports 33, 66, 100. num is at least 1 inside
				// the loop, so the division cannot be by zero.
				listener.onUpdateProgress((finishNum*100)/num);
			}
		}
		Thread.sleep(3000);
	}

}
