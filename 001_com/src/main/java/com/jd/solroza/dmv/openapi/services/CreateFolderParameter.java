/*
 * Request body for a new folder: name, type, a createTime string and a nested Parent object, each
 * filled by a setter after the context-taking constructor.
 */
package com.jd.solroza.dmv.openapi.services;

import android.content.Context;
import com.jd.solroza.dmv.beans.Parent;
import com.jd.solroza.services.http.HttpParameter;

/**
 * 新建文件夹的请求体：{"name","type":"folder","createTime","parent":{"id","type"}}
 */
public class CreateFolderParameter extends HttpParameter {

	private String name;
	private String type;
	private String createTime;
	private Parent parent;

	public CreateFolderParameter(Context context) {
		super(context);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Parent holds both id and type, matching the nested object in the body.
	 */
	public void setParent(Parent parent) {
		this.parent = parent;
	}
}
