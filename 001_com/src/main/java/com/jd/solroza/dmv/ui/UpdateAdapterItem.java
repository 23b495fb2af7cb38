/*
 * An upload record that can also stand for a section header in the upload list, with an integer
 * type that orders the entries.
 */
package com.jd.solroza.dmv.ui;

import com.jd.solroza.dmv.beans.UploadFile;

/**
 * 上传列表中的一项：上传记录，或分组标题(上传中、取消和错误、已完成)
 */
public class UpdateAdapterItem extends UploadFile {

	private static final long serialVersionUID = 1L;

	/**
	 * True when the entry is a group header rather than a real upload.
	 */
	private boolean title;
	/** 决定排序位置的类型值 */
	private int itemType;

	public void setTitle(boolean title) {
		this.title = title;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
}
