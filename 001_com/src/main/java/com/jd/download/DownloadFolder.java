/*
 * Serializable record of one folder download, holding its name and ID, a cancel flag, a state and
 * error code, and progress as the totalNum and downloadNum counts.
 */
package com.jd.download;

import java.io.Serializable;

public class DownloadFolder implements Serializable {
	/** 文件夹名称   */
	public	String downloadName;
	
	/** 文件夹ID */
	public String folderID;
	
	/** 该文件夹是否下载被取消 */
	public volatile	boolean isCancel;
	
	/**	5：停止下载[用户进入编辑状态]; 6:下载失败；
	*/
	public	int downloadState;
	
	public	int downloadErrorCode;
	
	public	String dates;
	
	public long totalNum;
	
	public long downloadNum;
	
	public int id = -1;
	/** 是否是群共享文件夹  true:是群共享文件夹 false:不是群共享文件夹 */	
	public volatile	boolean isShared;
	/** 文件夹名是否是经过解析的名字  **/
	public	boolean isVersion;
	public	volatile boolean parent_is_root;
	private static final long serialVersionUID = 1L;

}
