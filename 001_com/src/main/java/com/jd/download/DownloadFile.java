/*
 * Serializable record of one file download, holding its URL, digest and ID, the Base64 key, byte
 * progress and a downloadState code from the DownloadManager constants; the volatile flags are
 * read and written across threads.
 */
package com.jd.download;

import java.io.Serializable;

public class DownloadFile implements Serializable {
	public String fileID;
	public String url;
	public String digest;
	public String savePath;
	public volatile boolean isCancel;
	// 0：初始化; 1：取消下载; 2：正在下载; 3：下载完成; 4：等待下载; 5：停止下载; 6:下载失败；
	public int downloadState;
	public String dates;
	
	public int downloadErrorCode;
	
	public long totalSize;
	
	public long downloadSize;
	
	public int id = -1;
	
	/** 下载文件名 */
	public String downloadName;
	
	/** 服务端返回的ENC-KEY（Base64） */
	public String enc_key;
	/** 是否是群共享文件  true:是群共享文件 false:不是群共享文件  **/	
	public volatile boolean isShared;
	public boolean isVersion;
    public volatile boolean parent_is_root;

	public DownloadFile() {
		super();
	}
}
