/*
 * Extends FileInfo with three strings for an entry's original path, parent and parent set. They
 * are kept apart from the inherited current path and parent fields, and nothing here copies one
 * set into the other.
 */
package com.obnotro.bean3;

public class RecycleFileInfo extends FileInfo {

	private String fileOriPath;
	private String fileOriPid;
	private String fileOriPids;

	public String getFileOriPath() {
		return fileOriPath;
	}

	public void setFileOriPath(String fileOriPath) {
		this.fileOriPath = fileOriPath;
	}

	public String getFileOriPid() {
		return fileOriPid;
	}

	public void setFileOriPid(String fileOriPid) {
		this.fileOriPid = fileOriPid;
	}

	public String getFileOriPids() {
		return fileOriPids;
	}

	public void setFileOriPids(String fileOriPids) {
		this.fileOriPids = fileOriPids;
	}

}
