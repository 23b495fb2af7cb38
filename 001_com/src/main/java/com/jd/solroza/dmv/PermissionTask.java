/*
 * A FolderTask built from a PermissionRequest; it only passes context and request to the
 * superclass.
 */
package com.jd.solroza.dmv;

import android.content.Context;

import com.jd.solroza.dmv.openapi.services.PermissionRequest;

/**
 * 在当前线程中查询文件夹的权限
 */
public class PermissionTask extends FolderTask {

	public PermissionTask(PermissionRequest request, Context context) {
		super(context, request);
	}
}
