/*
 * Query fields for listing a folder: folder id, a folders-only flag, limit, offset and return
 * type, each a plain getter and setter pair.
 */
package com.jd.solroza.dmv.openapi.services;

import android.content.Context;
import com.jd.solroza.services.http.HttpParameter;

/**
 * 文件夹内容的查询参数
 */
public class FolderContentParameter extends HttpParameter {

	private String folderId;
	private boolean folderOnly;
	/**
	 * Unset, limit and offset read 0, folderOnly false, and folderId and returnType null; nothing
	 * here checks ranges, so negative values pass through.
	 */
	private int limit;
	private int offset;
	private String returnType;

	public FolderContentParameter(Context context) {
		super(context);
	}

	public String getFolderId() {
		return folderId;
	}

	public boolean getFolderOnly() {
		return folderOnly;
	}

	public int getLimit() {
		return limit;
	}

	public int getOffset() {
		return offset;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public void setFolderOnly(boolean folderOnly) {
		this.folderOnly = folderOnly;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}
}
