/*
 * Holds folder metadata on top of FileFather: star and delete flags, category, parent path, file
 * count, a download handle, permissions and a directory name id. SharedrecycleTask fills it from a
 * 200 reply with Gson. Because a public no-arg constructor exists, Gson runs it, so star and
 * delete start false and dirNameId starts at 0 when the JSON omits them. permissionInfo stays null
 * in that case.
 */
package com.jd.solroza.dmv.beans;

import android.annotation.SuppressLint;

import com.jd.download.DownloadFolder;

@SuppressLint("UseValueOf")
public class FolderInfo extends FileFather{
	private static final long serialVersionUID = 1L;
	
	private Boolean star = false;  
	private Boolean delete = false;  // 文件夹删除状态在回收站可以用来还原
	private String  category;
	private String  allParentid;
	/**
	 * An Integer with no default, so it stays null when the source omits it.
	 */
	private Integer fileCount;//文夹中文件数量
	private DownloadFolder  downloadFolder;
 
	private PermissionInfo permissionInfo  = null;
	
	public PermissionInfo getPermissionInfo() {
		return permissionInfo;
	}
	public void setPermissionInfo(PermissionInfo permissionInfo) {
		this.permissionInfo = permissionInfo;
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
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getAllParentid() {
		return allParentid;
	}
	public void setAllParentid(String allParentid) {
		this.allParentid = allParentid;
	}
	public Integer getFileCount() {
		return fileCount;
	}
	public void setFileCount(Integer fileCount) {
		this.fileCount = fileCount;
	}
	public DownloadFolder getDownloadFolder() {
		return downloadFolder;
	}
	public void setDownloadFolder(DownloadFolder downloadFolder) {
		this.downloadFolder = downloadFolder;
	}
	private int dirNameId = 0;

	public FolderInfo() {
		super();
	}
	public int getDirNameId() {
		return dirNameId;
	}
	public void setDirNameId(int dirNameId) {
		this.dirNameId = dirNameId;
	}	
}
