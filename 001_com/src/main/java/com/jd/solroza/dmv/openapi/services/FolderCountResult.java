/*
 * Two counts filled from the response by Gson; each reads 0 when its field is absent.
 */
package com.jd.solroza.dmv.openapi.services;

import com.jd.solroza.services.http.HttpResult;

/**
 * 文件夹中的文件数与子文件夹数：{"docCount","folderCount"}
 */
public class FolderCountResult extends HttpResult {

	private int docCount;
	private int folderCount;

	public int getDocCount() {
		return docCount;
	}

	public int getFolderCount() {
		return folderCount;
	}
}
