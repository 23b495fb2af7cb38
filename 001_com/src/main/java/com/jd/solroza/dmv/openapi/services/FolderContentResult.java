/*
 * Holds the files and subfolders of a folder as separate lists, each null until set. Keeping them
 * apart fits B2_0_ListAdapter, which takes folders and files by separate setters.
 */
package com.jd.solroza.dmv.openapi.services;

import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.services.http.HttpResult;
import java.util.ArrayList;

/**
 * 文件夹中的文件与子文件夹
 */
public class FolderContentResult extends HttpResult {

	private ArrayList<FileInfo> fileList;
	private ArrayList<FolderInfo> folderList;

	public ArrayList<FileInfo> getFileList() {
		return fileList;
	}

	public ArrayList<FolderInfo> getFolderList() {
		return folderList;
	}

	public void setFileList(ArrayList<FileInfo> fileList) {
		this.fileList = fileList;
	}

	public void setFolderList(ArrayList<FolderInfo> folderList) {
		this.folderList = folderList;
	}
}
