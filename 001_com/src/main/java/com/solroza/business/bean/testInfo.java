/*
 * Plain holder for one file name, null until set.
 */
package com.solroza.business.bean;

/**
 * 列表测试数据：一项只有文件名
 */
public class testInfo {
	private String fileName;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
