/*
 * Holds a parent folder's id and type, set once, with no accessors.
 */
package com.jd.solroza.dmv.beans;

/**
 * 新建文件夹时的父文件夹：{"id":..,"type":"folder"}
 */
public class Parent {

	private String id;
	private String type;

	public Parent(String id, String type) {
		this.id = id;
		this.type = type;
	}
}
