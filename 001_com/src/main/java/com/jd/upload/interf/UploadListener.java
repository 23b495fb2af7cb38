/*
 * Listener for upload outcomes: progress updates for the UI, plus success and error callbacks that
 * both carry the SyncFileEntity and its HttpResult.
 */
package com.jd.upload.interf;

import com.jd.solroza.services.http.HttpResult;
import com.jd.upload.pojo.SyncFileEntity;

public interface UploadListener {
	/**
	 * 根据进度，更新UI，
	 * 
	 */
	public void progress(long current);

	/**
	 * 上传成功的回调，
	 * 
	 * @param result
	 */
	public void success(SyncFileEntity file, HttpResult result);

	/**
	 * 错误回调
	 * 
	 * @param result
	 */
	public void error(SyncFileEntity file, HttpResult result);

}
