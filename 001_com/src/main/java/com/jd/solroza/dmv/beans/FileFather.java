/*
 * Fields shared by files and folders, filled from server JSON, plus a check flag that list
 * adapters use for multi-select. Times are kept as strings exactly as received.
 */
package com.jd.solroza.dmv.beans;

import com.jd.solroza.services.http.HttpResult;

/**
 * 文件与文件夹共有的属性(服务器返回的JSON字段)
 */
public class FileFather extends HttpResult {

	/**
	 * Fixed so serialized instances stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String createTime;
	private String modifiedTime;
	private String creator;
	/**
	 * Parent folder as id and name; null when not set.
	 */
	private ParentInfo parent;
	/** 0:自己的 1:我的分享 2:收到的分享 */
	private int share;
	/** 是否在企业共享文件夹中 */
	private boolean isShared = false;
	/** 列表中是否选中 */
	private boolean check = false;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(String modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public ParentInfo getParent() {
		return parent;
	}

	public void setParent(ParentInfo parent) {
		this.parent = parent;
	}

	public int getShare() {
		return share;
	}

	public void setShare(int share) {
		this.share = share;
	}

	public boolean isShared() {
		return isShared;
	}

	/**
	 * isShared is separate from share; setting one leaves the other unchanged.
	 */
	public void setShared(boolean isShared) {
		this.isShared = isShared;
	}

	public boolean isCheck() {
		return check;
	}

	/**
	 * Written by B2_0_ListAdapter's select and deselect methods and read by its getSelectResult.
	 */
	public void setCheck(boolean check) {
		this.check = check;
	}
}
