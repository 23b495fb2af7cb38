/*
 * Wraps an existing FileInfo together with a new name for it.
 */
package com.obnotro.bean;

public class RenameFileInfo extends FileInfo {
	
	public RenameFileInfo(FileInfo ff,String newName){
		this.fileInfo = ff;
		this.newName = newName;
	}
	private FileInfo fileInfo;
	
	private String newName;
}
