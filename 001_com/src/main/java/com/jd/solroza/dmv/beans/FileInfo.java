/*
 * Holds file metadata on top of FileFather, adding size, flags, version data, a download handle
 * and a lock record. Lock state is read from and written through that record, where state 1 means
 * locked.
 */
package com.jd.solroza.dmv.beans;

import com.jd.download.DownloadFile;

public class FileInfo extends FileFather {

	private static final long serialVersionUID = 1L;

	private String size;
	private Boolean star;
	private Boolean delete;
	private Integer svgPageCount;//保存svg的总页数
	private Integer metaV;//保存云端的metaversion
	private String  digest;
	private String  version;
	private Boolean newDoc;//是否是新文档
	private String  allParentid;
	
	private Boolean  isSepModified;//客户端本地保存用到 true：有更新 false：无更新
	
	/**
	 * Returns false when no lock record exists, so a file that never received one counts as
	 * unlocked.
	 */
	public boolean isLock(){
		    //判断是否被加解锁
		    return (null!=fileLock&&fileLock.getLockState()==1) ;
	}
	
	/**
	 * Always replaces the lock record with a new one that holds only the state, so any other data
	 * on a record passed to setFileLockInfo is dropped.
	 */
	public void setLock(boolean isLock){
		        fileLock = new com.jd.solroza.dmv.beans.fileLock();
			        if (isLock){
				        		 fileLock.setLockState(1);
				            }else{
				              fileLock.setLockState(0);
				            }
	}

	

	private com.jd.solroza.dmv.beans.fileLock fileLock = null;

	
	public fileLock getFileLockInfo(){
		return this.fileLock;
	}
	
	public void setFileLockInfo(fileLock fileLockInfo){
		this.fileLock = fileLockInfo;
	}
	
	private DownloadFile  downloadFile;
	
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public Boolean getStar() {
		return star;
	}
	public void setStar(Boolean star) {
		this.star = star;
	}
	public Boolean getDelete() {
		return delete;
	}
	public void setDelete(Boolean delete) {
		this.delete = delete;
	}
	public Integer getSvgPageCount() {
		return svgPageCount;
	}
	public void setSvgPageCount(Integer svgPageCount) {
		this.svgPageCount = svgPageCount;
	}
	public Integer getMetaV() {
		return metaV;
	}
	/**
	 * Takes a primitive int, so the field is non-null once this is called; getMetaV still returns
	 * null before any call.
	 */
	public void setMetaV(int metaV) {
		this.metaV = metaV;
	}
	public String getDigest() {
		return digest;
	}
	public void setDigest(String digest) {
		this.digest = digest;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public Boolean getNewDoc() {
		return newDoc;
	}
	public void setNewDoc(Boolean newDoc) {
		this.newDoc = newDoc;
	}
	public String getAllParentid() {
		return allParentid;
	}
	public void setAllParentid(String allParentid) {
		this.allParentid = allParentid;
	}
	public Boolean getIsSepModified() {
		return isSepModified;
	}
	public void setIsSepModified(Boolean isSepModified) {
		this.isSepModified = isSepModified;
	}
	public DownloadFile getDownloadFile() {
		return downloadFile;
	}
	public void setDownloadFile(DownloadFile downloadFile) {
		this.downloadFile = downloadFile;
	}

	
	
}
