/*
 * Describes one file or directory as a mutable bean. It adds storage, version, tree-position,
 * authorship, time and sharing fields to the name, id and check flag inherited from BaseFile.
 * ShareFileInfo, ShareLinkFileInfo and RecycleFileInfo extend it, so these fields and the clone
 * method reach them too. Setters store values as given, with no checks and no derived fields.
 */
package com.obnotro.bean3;

public class FileInfo extends BaseFile implements Cloneable {
	private String fileId; // fileId
	private String filePath;// 文件路径
	private String fileContentDigest;// 文件摘要
	private int fileVersionNo;// 版本号

	/**
	 * filePid and filePids are independent strings with separate accessors; nothing here derives
	 * one from the other or keeps the two in step.
	 */
	private String filePid;// 父目录
	private String filePids; // 父目录
	/**
	 * Being an int, it reads 0 when never set, which the 0/1 rule treats as a file; other values
	 * are stored without rejection.
	 */
	private int fileType;// 文件类型:0文件；1目录
	private String fileVersionId;// 文件版本ID
	private String fileTags; // 文件标签
	private String fileDescription;// 文件描述
	private long fileSize;// 文件大小
	
	private String filePrivs;// 文件权限
	private String fileEncStorageKey;// 加密的存储密钥
	private String fileStorageKey;// 文件存储密钥
	private String fileCreator;// 文件创建者名
	/**
	 * Creation and update times are longs that read 0 until set; nothing here checks that the
	 * update time comes after the creation time.
	 */
	private long fileCreateTime;// 文件创建时间
	private String fileCreateBy;// 文件创建者id
	private String fileUpdator;// 文件更新者名
	private long fileUpdateTime;// 文件更新时间
	private String fileUpdateBy;// 文件更新者id
	/**
	 * An entry that was never set reads 0 here, meaning not shared, while the separate shareType
	 * field reads null.
	 */
	private int fileIsShared;// 是否共享 1 共享 0 不共享

	/**
	 * Declared as Integer, so it is null until set, and unboxing it into an int while null throws
	 * NullPointerException.
	 */
	private Integer shareType;

	/**
	 * Object.clone copies every field of the runtime object, including BaseFile's and any
	 * subclass's, so cloning a ShareFileInfo yields a ShareFileInfo. The copy is shallow: strings
	 * and numbers are immutable, but a subclass's mutable member such as a list is shared between
	 * the original and the copy.
	 */
	@Override
	public FileInfo clone() {
		try {
			// The cast holds because Object.clone returns an object of this object's own runtime
			// class, which is FileInfo or a subclass.
			return (FileInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;

	}

	public int getFileIsShared() {
		return fileIsShared;
	}

	public void setFileIsShared(int fileIsShared) {
		this.fileIsShared = fileIsShared;
	}

	public String getFileContentDigest() {
		return fileContentDigest;
	}

	public void setFileContentDigest(String fileContentDigest) {
		this.fileContentDigest = fileContentDigest;
	}

	public String getFileCreateBy() {
		return fileCreateBy;
	}

	public void setFileCreateBy(String fileCreateBy) {
		this.fileCreateBy = fileCreateBy;
	}

	public long getFileCreateTime() {
		return fileCreateTime;
	}

	public void setFileCreateTime(long fileCreateTime) {
		this.fileCreateTime = fileCreateTime;
	}

	public String getFileCreator() {
		return fileCreator;
	}

	public void setFileCreator(String fileCreator) {
		this.fileCreator = fileCreator;
	}

	public String getFileDescription() {
		return fileDescription;
	}

	public void setFileDescription(String fileDescription) {
		this.fileDescription = fileDescription;
	}

	public String getFileTags() {
		return fileTags;
	}

	public void setFileTags(String fileTags) {
		this.fileTags = fileTags;
	}

	public String getFileEncStorageKey() {
		return fileEncStorageKey;
	}

	public void setFileEncStorageKey(String fileEncStorageKey) {
		this.fileEncStorageKey = fileEncStorageKey;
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

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePid() {
		return filePid;
	}

	public void setFilePid(String filePid) {
		this.filePid = filePid;
	}

	public String getFilePids() {
		return filePids;
	}

	public void setFilePids(String filePids) {
		this.filePids = filePids;
	}

	public String getFilePrivs() {
		return filePrivs;
	}

	public void setFilePrivs(String filePrivs) {
		this.filePrivs = filePrivs;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileStorageKey() {
		return fileStorageKey;
	}

	public void setFileStorageKey(String fileStorageKey) {
		this.fileStorageKey = fileStorageKey;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getFileUpdateBy() {
		return fileUpdateBy;
	}

	public void setFileUpdateBy(String fileUpdateBy) {
		this.fileUpdateBy = fileUpdateBy;
	}

	public long getFileUpdateTime() {
		return fileUpdateTime;
	}

	public void setFileUpdateTime(long fileUpdateTime) {
		this.fileUpdateTime = fileUpdateTime;
	}

	public String getFileUpdator() {
		return fileUpdator;
	}

	public void setFileUpdator(String fileUpdator) {
		this.fileUpdator = fileUpdator;
	}

	public Integer getShareType() {
		return shareType;
	}

	public void setShareType(Integer shareType) {
		this.shareType = shareType;
	}

}
