/*
 * Extends FileFather with a folder's file count, category, full parent path, star and delete
 * flags, a name id and an optional permission set.
 */
package com.obnotro.bean;

import android.annotation.SuppressLint;

import com.jd.solroza.dmv.beans.FileFather;

@SuppressLint("UseValueOf")
/**
 * 
 * This Object Of Class Folder.
 *
 */
public class FolderInfo extends FileFather {
	private static final long serialVersionUID = 1L;
	
	private int fileCount;
	private String category;

	private String allParentid;
	private boolean star = false;
	private boolean delete = false;
	private int dirNameId = 0;
	/**
	 * Starts null and may stay null, so a caller must check it before reading any permission. The
	 * folder keeps whatever PermissionInfo reference it is given, without copying it.
	 */
	private PermissionInfo permissionInfo = null;
	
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
	/**
	 * Returns the primitive count boxed, so the result is never null. setFileCount, setStar and
	 * setDelete unbox their arguments, so passing null to any of them throws NullPointerException.
	 */
	public Integer getFileCount() {
		return fileCount;
	}
	public void setFileCount(Integer fileCount) {
		this.fileCount = fileCount;
	}
	public int getDirNameId() {
		return dirNameId;
	}
	public void setDirNameId(int dirNameId) {
		this.dirNameId = dirNameId;
	}
	public PermissionInfo getPermissionInfo() {
		return permissionInfo;
	}
	public void setPermissionInfo(PermissionInfo permissionInfo) {
		this.permissionInfo = permissionInfo;
	}

	
}
