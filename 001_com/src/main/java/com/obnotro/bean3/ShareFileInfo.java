/*
 * Describes a shared file or directory. It extends FileInfo, so it carries every file field, and
 * adds the share's own id, description, authorship, timing, tree position, type, permissions and
 * receiver list. Each share field sits beside an inherited file field of the same kind, such as
 * sharefileType beside fileType, and nothing here keeps those pairs in step.
 */
package com.obnotro.bean3;

import java.util.List;

public class ShareFileInfo extends FileInfo {

	private String sharefileId;// 共享文件ID
	private String sharefileDescription;// 共享描述

	private String sharefileCreator;// 共享创建者名
	private long sharefileCreateTime;// 共享创建时间
	private String sharefileCreateBy;// 共享创建者id
	private String sharefileUpdator;// 共享更新者名
	private long sharefileUpdateTime;// 共享更新时间
	private String sharefileUpdateBy;// 共享更新者id
	/**
	 * An int flag that reads 0 when unset; no value is rejected.
	 */
	private int isRootSharefile;// 是否为共享的根节点
	/**
	 * sharefilePis, sharefilePid and sharefilePids are three separate strings with separate
	 * accessors; nothing here derives one from another.
	 */
	private String sharefilePis;// 共享文件的父目录
	private int sharefileType;// 共享文件类型:0文件；1目录
	private String sharefilePid;// 共享父目录
	private String sharefilePids; // 共享父目录集合
	private String sharefilePrivs;// 共享文件权限
	/**
	 * Null until set. The setter keeps the caller's list object itself, so later changes the
	 * caller makes to that list show here too. The inherited clone shares this same list between
	 * the copy and the original. For this bean to serialize, the list implementation must be
	 * serializable; each ShareReceiver already is, through BaseBean.
	 */
	private List<ShareReceiver> sharefileReceivers;// 共享对象接收者

	public int getIsRootSharefile() {
		return isRootSharefile;
	}

	public void setIsRootSharefile(int isRootSharefile) {
		this.isRootSharefile = isRootSharefile;
	}

	public List<ShareReceiver> getSharefileReceivers() {
		return sharefileReceivers;
	}

	public void setSharefileReceivers(
            List<ShareReceiver> sharefileReceivers) {
		this.sharefileReceivers = sharefileReceivers;
	}

	public String getSharefileCreateBy() {
		return sharefileCreateBy;
	}

	public void setSharefileCreateBy(String sharefileCreateBy) {
		this.sharefileCreateBy = sharefileCreateBy;
	}

	public long getSharefileCreateTime() {
		return sharefileCreateTime;
	}

	public void setSharefileCreateTime(long sharefileCreateTime) {
		this.sharefileCreateTime = sharefileCreateTime;
	}

	public String getSharefileCreator() {
		return sharefileCreator;
	}

	public void setSharefileCreator(String sharefileCreator) {
		this.sharefileCreator = sharefileCreator;
	}

	public String getSharefileDescription() {
		return sharefileDescription;
	}

	public void setSharefileDescription(String sharefileDescription) {
		this.sharefileDescription = sharefileDescription;
	}

	public String getSharefileId() {
		return sharefileId;
	}

	public void setSharefileId(String sharefileId) {
		this.sharefileId = sharefileId;
	}

	public String getSharefilePid() {
		return sharefilePid;
	}

	public void setSharefilePid(String sharefilePid) {
		this.sharefilePid = sharefilePid;
	}

	public String getSharefilePids() {
		return sharefilePids;
	}

	public void setSharefilePids(String sharefilePids) {
		this.sharefilePids = sharefilePids;
	}

	public String getSharefilePis() {
		return sharefilePis;
	}

	public void setSharefilePis(String sharefilePis) {
		this.sharefilePis = sharefilePis;
	}

	public String getSharefilePrivs() {
		return sharefilePrivs;
	}

	public void setSharefilePrivs(String sharefilePrivs) {
		this.sharefilePrivs = sharefilePrivs;
	}

	public int getSharefileType() {
		return sharefileType;
	}

	public void setSharefileType(int sharefileType) {
		this.sharefileType = sharefileType;
	}

	public String getSharefileUpdateBy() {
		return sharefileUpdateBy;
	}

	public void setSharefileUpdateBy(String sharefileUpdateBy) {
		this.sharefileUpdateBy = sharefileUpdateBy;
	}

	public long getSharefileUpdateTime() {
		return sharefileUpdateTime;
	}

	public void setSharefileUpdateTime(long sharefileUpdateTime) {
		this.sharefileUpdateTime = sharefileUpdateTime;
	}

	public String getSharefileUpdator() {
		return sharefileUpdator;
	}

	public void setSharefileUpdator(String sharefileUpdator) {
		this.sharefileUpdator = sharefileUpdator;
	}
}
