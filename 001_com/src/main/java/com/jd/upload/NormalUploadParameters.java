/*
 * Holds the metadata for a single-request upload. ondup defaults to rename, and the creation time
 * is computed from the file's last-modified time, so the file must be set before that value is
 * read.
 */
package com.jd.upload;

import com.jd.solroza.sync.BaseParameters;
import com.jd.util.StringUtil;

import java.io.File;

class NormalUploadParameters extends BaseParameters{
	private String ondup = "rename";
	private String uploadName;
	private String parentid;
	private boolean convert;
	private String digest;
	/**
	 * Protected so the encrypted subtype can reach the file directly.
	 */
	protected File file;
	/**
	 * The value is passed to the server as given, and no check limits it to particular values.
	 */
	public void setOndup(String ondup){
		this.ondup = ondup;
	}
	public String getCreateTime() {
		return StringUtil.getUTCISODate(file.lastModified());
	}
	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}

	public String getOndup() {
		return ondup;
	}
	public String getDigest() {
		return digest;
	}
	public boolean getConvert() {
		return convert;
	}
	public void setConvert(boolean convert) {
		this.convert = convert;
	}
	public String getParentid() {
		return parentid;
	}
	public void setParentid(String parentid) {
		this.parentid = parentid;
	}
	public void setDigest(String digest) {
		this.digest = digest;
	}
	public String getUploadName() {
		return uploadName;
	}
	public void setUploadName(String uploadName) {
		this.uploadName = uploadName;
	}
}
