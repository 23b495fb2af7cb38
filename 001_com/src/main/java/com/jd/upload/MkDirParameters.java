/*
 * A setter-only bean for the create-folder request body, with a nested parent reference.
 */
package com.jd.upload;

/**
 * 新建文件夹的请求体：{"name","createTime","type":"folder","parent":{"id","type"}}
 */
public class MkDirParameters {

	private String name;
	private String createTime;
	private String type;
	private Parent parent;

	public void setName(String name) {
		this.name = name;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setParent(Parent parent) {
		this.parent = parent;
	}

	/**
	 * Parent is a non-static inner class, so it must be built from a MkDirParameters instance, as
	 * in params.new Parent(id, type).
	 */
	public class Parent {
		private String id;
		private String type;

		public Parent(String id, String type) {
			this.id = id;
			this.type = type;
		}
	}
}
