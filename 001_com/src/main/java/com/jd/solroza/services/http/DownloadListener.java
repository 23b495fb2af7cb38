package com.jd.solroza.services.http;

import java.io.File;

/**
 * 下载回调主体
 *
 */
public interface DownloadListener {
	/**
	 * 下载开始
	 */
	public void onStart();
	/**
	 * 进度更新回调方法
	 * @param progress 下载进度
	 */
	public void onProcessUpdate(int progress);
	/**
	 * 下载完成回调方法
	 * @param file 下载的结果文件
	 */
	public void onComplete(File file);
	/**
	 * 下载取消事件
	 */
	public void onCanncel();
	/**
	 * 下载失败事件
	 * @param x 失败原因
	 */
	public void onException(Exception x);
}
