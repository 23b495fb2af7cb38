/*
 * Serializable parent folder reference; the constructor sets id and name, but only id has a
 * getter.
 */
package com.jd.solroza.dmv.beans;

import java.io.Serializable;

/**
 * 父文件夹
 */
public class ParentInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public ParentInfo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}
}
