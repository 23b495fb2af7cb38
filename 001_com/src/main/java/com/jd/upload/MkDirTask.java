/*
 * Creates a folder called name inside folder folderID, stamped with the current time in UTC ISO
 * form, and returns the server's result directly to the caller.
 */
package com.jd.upload;

import android.content.Context;

import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpResult;
import com.jd.util.StringUtil;

public class MkDirTask {
	private Context context;
	private String name;
	private String folderID;
	public MkDirTask(Context context ,String name,String folderID) {
		this.context = context;
		this.name = name;
		this.folderID = folderID;
	}
	public HttpResult begin(){
		MkDirParameters para = new MkDirParameters();
		para.setName(name);
		para.setCreateTime(StringUtil.getUTCISODate(System.currentTimeMillis()));
		para.setType("folder");
		// Parent is an inner class of MkDirParameters, so it must be created through the para
		// instance.
		para.setParent(para.new Parent(folderID, "folder"));
		MkDirRequest request = new MkDirRequest(context, para);
		// Unlike the callback-based tasks, this call returns its HttpResult synchronously.
		return ServiceContainer.getInstance().getUploadHttpHandler(context).mkDir(request);
	}
}
