/*
 * Describes one stored version of a file as a mutable bean with digest, authorship, timing,
 * numbering and size fields, plus a flag marking the current version. It extends BaseFile rather
 * than FileInfo, so its digest, version id and version number fields are its own. They are not
 * linked to the fields of the same name in a FileInfo describing the same file.
 */
package com.obnotro.bean3;

public class FileVersionInfo extends BaseFile {
	private String fileContentDigest;// 文件摘要
	private String fileVersionCreateBy;// 文件版本创建者id
	private long fileVersionCreateTime;// 文件版本创建时间
	private String fileVersionCreator;// 文件版本创建者名
	private String fileVersionId;// 文件版本ID
	private int fileVersionNo;// 文件版本号
	private long fileVersionSize;// 文件版本大小 default 0
	/**
	 * Defaults to false. Setters touch only this object, so nothing here clears the flag on other
	 * versions when one becomes current.
	 */
	private boolean isCurrent;

	public boolean isCurrent() {
		return isCurrent;
	}

	public void setCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
	}

	public String getFileContentDigest() {
		return fileContentDigest;
	}

	public void setFileContentDigest(String fileContentDigest) {
		this.fileContentDigest = fileContentDigest;
	}

	public String getFileVersionCreateBy() {
		return fileVersionCreateBy;
	}

	public void setFileVersionCreateBy(String fileVersionCreateBy) {
		this.fileVersionCreateBy = fileVersionCreateBy;
	}

	public long getFileVersionCreateTime() {
		return fileVersionCreateTime;
	}

	public void setFileVersionCreateTime(long fileVersionCreateTime) {
		this.fileVersionCreateTime = fileVersionCreateTime;
	}

	public String getFileVersionCreator() {
		return fileVersionCreator;
	}

	public void setFileVersionCreator(String fileVersionCreator) {
		this.fileVersionCreator = fileVersionCreator;
	}

	public String getFileVersionId() {
		return fileVersionId;
	}

	public void setFileVersionId(String fileVersionId) {
		this.fileVersionId = fileVersionId;
	}

	public int getFileVersionNo() {
		return fileVersionNo;
	}

	public void setFileVersionNo(int fileVersionNo) {
		this.fileVersionNo = fileVersionNo;
	}

	public long getFileVersionSize() {
		return fileVersionSize;
	}

	public void setFileVersionSize(long fileVersionSize) {
		this.fileVersionSize = fileVersionSize;
	}

}
