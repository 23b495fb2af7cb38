/*
 * Serializable upload record: local path, target folder, status, progress, timing, share flags and
 * encryption data, each with a plain getter and setter and no checks. Unset numbers read 0, flags
 * false and references null.
 */
package com.jd.solroza.dmv.beans;

import com.jd.upload.pojo.EncElement;

import java.io.Serializable;

/**
 * 上传记录(UPLOAD表的一行)
 */
public class UploadFile implements Serializable {

	/**
	 * Fixed so stored records stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** 上传记录的_id */
	private int _id;
	/** 本地文件路径 */
	private String path;
	/** 上传后的文件名 */
	private String uploadName;
	/** 目标文件夹ID */
	private String folderId;
	/** 上传状态 */
	private int status;
	/** 错误码 */
	private int errorCode;
	/** 0:自己的 1:我的分享 2:收到的分享 */
	private int share;
	/** 是否传到企业共享文件夹 */
	private boolean shared;
	/** 加入时间 */
	private String dates;
	/** 完成时间 */
	private String completeTime;
	/** 文件大小 */
	private long fileSize;
	/** 进度(百分比) */
	private int progress;
	/** 是否为其他应用分享过来的上传 */
	private boolean shareFromOtherApp;
	/** 大文件续传的上传地址 */
	private String bigFileUploadUrl;
	/** 加密后的缓存文件路径 */
	private String encFilePath;
	/** 加密信息 */
	private EncElement element;

	/**
	 * Reads 0 until set_id is called.
	 */
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUploadName() {
		return uploadName;
	}

	public void setUploadName(String uploadName) {
		this.uploadName = uploadName;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Status and errorCode are separate ints; setting status does not reset errorCode.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getShare() {
		return share;
	}

	/**
	 * share and shared are independent fields; setting one never changes the other.
	 */
	public void setShare(int share) {
		this.share = share;
	}

	public boolean isShared() {
		return shared;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public String getDates() {
		return dates;
	}

	/**
	 * dates and completeTime are strings stored as given; no format is checked.
	 */
	public void setDates(String dates) {
		this.dates = dates;
	}

	public String getCompleteTime() {
		return completeTime;
	}

	public void setCompleteTime(String completeTime) {
		this.completeTime = completeTime;
	}

	public long getFileSize() {
		return fileSize;
	}

	/**
	 * A long, so sizes above int's limit of about 2.1 GB fit.
	 */
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Not range-checked; any int is stored as given, not only 0 to 100.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}

	public boolean isShareFromOtherApp() {
		return shareFromOtherApp;
	}

	public void setShareFromOtherApp(boolean shareFromOtherApp) {
		this.shareFromOtherApp = shareFromOtherApp;
	}

	public String getBigFileUploadUrl() {
		return bigFileUploadUrl;
	}

	public void setBigFileUploadUrl(String bigFileUploadUrl) {
		this.bigFileUploadUrl = bigFileUploadUrl;
	}

	/**
	 * encFilePath and element are set separately; nothing here keeps them consistent.
	 */
	public String getEncFilePath() {
		return encFilePath;
	}

	public void setEncFilePath(String encFilePath) {
		this.encFilePath = encFilePath;
	}

	public EncElement getElement() {
		return element;
	}

	public void setElement(EncElement element) {
		this.element = element;
	}
}
