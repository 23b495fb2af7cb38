/*
 * Holds one persisted download record: the source URL, the save and temporary names and paths,
 * progress counters, the ETag, an error code, file and parent identifiers, a digest, and storage
 * keys. DownloadDao builds instances through the full constructor when it reads rows and reads
 * them through the getters when it binds statements, so the argument order and the column order
 * must stay aligned. Primitive fields cannot be null and are stored in NOT NULL columns, while
 * String fields may be null and map to NULL.
 */
package com.obnotro.storage.greenDao;

import com.obnotro.bean3.BaseFile;

/**
 * 
 * 下载
 * 
 */
public class Download extends BaseFile {
	/**
	 * The row key. It is null until DownloadDao.updateKeyAfterInsert sets it from the inserted row
	 * id, and DownloadDao.hasKey treats null as not yet stored.
	 */
	private Long _id;
	/** URL */
	private String url;
	/** 保存名 */
	private String saveName;
	/** 保存路径 */
	private String savePath;

	/***
	 * 临时文件名
	 **/
	private String tempName;
	/***
	 * 临时文件路径
	 **/
	private String tempPath;

	/***
	 * 本地时间
	 * 
	 */
	private long localDates;

	/** 下载标记 */
	private int downloadFlag;
	/** 文件总大小 */
	private long totalSize;
	/** 已下载大小 */
	private long downloadSize;

	/** 用来判断服务端文件是否被修改的属性 */
	private String eTag;

	/** 错误码 */
	private String errorCode;

	/** SUR名称 */
	private String surName;
	/** 文件id */
	private String fileID;
	/** 文件分享id */
	private String shareFileId;

	/** 父夹id */
	private String parentFileID;
	/** 父夹分享id */
	private String parentShareFileId;

	/** 修改日期 */
	private long modifyDates;
	/** 版本号 */
	private int version;
	/** 文件指纹 */
	private String digest;
	/** 文件存储key */
	private String storageKey;
	/** 文件加密存储key */
	private String encStorageKey;

	/**
	 * The empty constructor leaves every object field null and every number 0; the setters fill
	 * the record.
	 */
	public Download() {
	}

	/**
	 * The argument order follows the DOWNLOAD column order 0 to 21 used by DownloadDao.readEntity.
	 * Swapping two arguments of the same type there would silently store values in the wrong
	 * fields.
	 */
	public Download(Long _id, String url, String saveName, String savePath, String tempName,
			String tempPath, long localDates, int downloadFlag, long totalSize,
			long downloadSize, String eTag, String errorCode, String surName, String fileID,
			String shareFileId, String parentFileID, String parentShareFileId, long modifyDates,
			int version, String digest, String storageKey, String encStorageKey) {
		this._id = _id;
		this.url = url;
		this.saveName = saveName;
		this.savePath = savePath;
		this.tempName = tempName;
		this.tempPath = tempPath;
		this.localDates = localDates;
		this.downloadFlag = downloadFlag;
		this.totalSize = totalSize;
		this.downloadSize = downloadSize;
		this.eTag = eTag;
		this.errorCode = errorCode;
		this.surName = surName;
		this.fileID = fileID;
		this.shareFileId = shareFileId;
		this.parentFileID = parentFileID;
		this.parentShareFileId = parentShareFileId;
		this.modifyDates = modifyDates;
		this.version = version;
		this.digest = digest;
		this.storageKey = storageKey;
		this.encStorageKey = encStorageKey;
	}

	/**
	 * Overrides the BaseFile key accessors so that the DAO reads and writes this class's own _id
	 * field.
	 */
	@Override
	public Long get_id() {
		return _id;
	}

	@Override
	public void set_id(Long _id) {
		this._id = _id;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	/**
	 * Stored in the INTEGER NOT NULL column DOWNLOAD_FLAG at index 7.
	 */
	public int getDownloadFlag() {
		return downloadFlag;
	}

	public void setDownloadFlag(int downloadFlag) {
		this.downloadFlag = downloadFlag;
	}

	/**
	 * downloadSize and totalSize are bound as longs into DOWNLOAD_SIZE and TOTAL_SIZE;
	 * DownloadDao.Properties exposes TOTAL_SIZE under the name FileSize.
	 */
	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public String getEncStorageKey() {
		return encStorageKey;
	}

	public void setEncStorageKey(String encStorageKey) {
		this.encStorageKey = encStorageKey;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getETag() {
		return eTag;
	}

	public void setETag(String eTag) {
		this.eTag = eTag;
	}

	public String getFileID() {
		return fileID;
	}

	public void setFileID(String fileID) {
		this.fileID = fileID;
	}

	/**
	 * localDates is queried through DownloadDao.Properties.UpdateTime, column LOCAL_DATES.
	 */
	public long getLocalDates() {
		return localDates;
	}

	public void setLocalDates(long localDates) {
		this.localDates = localDates;
	}

	/**
	 * modifyDates is queried through DownloadDao.Properties.CreateTime, column MODIFY_DATES.
	 */
	public long getModifyDates() {
		return modifyDates;
	}

	public void setModifyDates(long modifyDates) {
		this.modifyDates = modifyDates;
	}

	public String getParentFileID() {
		return parentFileID;
	}

	public void setParentFileID(String parentFileID) {
		this.parentFileID = parentFileID;
	}

	public String getParentShareFileId() {
		return parentShareFileId;
	}

	public void setParentShareFileId(String parentShareFileId) {
		this.parentShareFileId = parentShareFileId;
	}

	public String getSaveName() {
		return saveName;
	}

	public void setSaveName(String saveName) {
		this.saveName = saveName;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getShareFileId() {
		return shareFileId;
	}

	public void setShareFileId(String shareFileId) {
		this.shareFileId = shareFileId;
	}

	public String getStorageKey() {
		return storageKey;
	}

	public void setStorageKey(String storageKey) {
		this.storageKey = storageKey;
	}

	/**
	 * surName is queried through DownloadDao.Properties.FileName, column SUR_NAME.
	 */
	public String getSurName() {
		return surName;
	}

	public void setSurName(String surName) {
		this.surName = surName;
	}

	public String getTempName() {
		return tempName;
	}

	public void setTempName(String tempName) {
		this.tempName = tempName;
	}

	public String getTempPath() {
		return tempPath;
	}

	public void setTempPath(String tempPath) {
		this.tempPath = tempPath;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Bound as a long into the NOT NULL column VERSION and read back with getInt.
	 */
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

}
