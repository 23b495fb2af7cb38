/*
 * Callback contract for one DownloadFile's lifecycle: start, progress updates, success with the
 * written file, failure with the API exception, and cancellation after a cancel request.
 */
package com.jd.MultiDownload.download;

import com.jd.download.DownloadFile;
import com.jd.solroza.services.SolrozaOpenAPIException;

import java.io.File;

public interface DownloadListener {

	/**
	 * 下载开始
	 */
	void onStart(DownloadFile downloadFile);

	/**
	 * 下载进度变化
	 */
	void onProcessUpdate(DownloadFile downloadFile, int size);

	/**
	 * 下载成功完成
	 * 
	 * @param completeFile
	 *            下载完成的文件
	 */
	void onComplete(DownloadFile downloadFile, File completeFile);

	/**
	 * 下载过程中出现异常
	 */
	void onException(DownloadFile downloadFile, SolrozaOpenAPIException e);

	/**
	 * 取消下载后回调
	 */
	void onCanncel(DownloadFile downloadFile);

}
