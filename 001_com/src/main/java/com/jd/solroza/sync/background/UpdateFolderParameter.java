/*
 * Parameters for a folder change query: limit and offset for paging, a returnType string, a
 * syncTime string and a showDeleted flag. Each is passed exactly as set. The numbers default to 0,
 * the strings to null and showDeleted to false until a setter is called.
 */
package com.jd.solroza.sync.background;

import android.content.Context;

import com.jd.solroza.services.http.HttpParameter;

/**
 * 查询云端文件夹变更的参数
 */
public class UpdateFolderParameter extends HttpParameter {

	private int limit;
	private int offset;
	private String returnType;
	private String syncTime;
	private boolean showDeleted;

	public UpdateFolderParameter(Context context) {
		super(context);
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public String getSyncTime() {
		return syncTime;
	}

	public void setSyncTime(String syncTime) {
		this.syncTime = syncTime;
	}

	public boolean getShowDeleted() {
		return showDeleted;
	}

	public void setShowDeleted(boolean showDeleted) {
		this.showDeleted = showDeleted;
	}
}
