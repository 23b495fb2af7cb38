/*
 * Immutable pair of a file path and a state value that FileMonitorServices compares with
 * DownloadFileMonitorController.START_OBSERVER.
 */
package com.jd.hardware.bean;

/**
 * 打开过的下载文件及其监控状态(DownloadFileMonitorController的状态值)
 */
public class OpenFileInfo {

	private String filePath;
	private int fileState;

	public OpenFileInfo(String filePath, int fileState) {
		this.filePath = filePath;
		this.fileState = fileState;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getFileState() {
		return fileState;
	}
}
