/*
 * Holds a version marker string and the list of FileInfo versions, each null until set.
 */
package com.jd.solroza.dmv.openapi.services;

import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.services.http.HttpResult;
import java.util.ArrayList;

/**
 * 文件的各版本；value为"0"时没有版本
 */
public class FileVersionResult extends HttpResult {

	private String value;
	private ArrayList<FileInfo> fileList;

	public String getValue() {
		return value;
	}

	/**
	 * Can be null even when value is not "0", so check it before use.
	 */
	public ArrayList<FileInfo> getFileList() {
		return fileList;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setFileList(ArrayList<FileInfo> fileList) {
		this.fileList = fileList;
	}
}
