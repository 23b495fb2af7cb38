/*
 * Holds enterprise-wide upload and download size ranges, speeds, the no-limit switch, allowed and
 * disallowed types and a limit type, all as raw strings, through the imported HttpResult type.
 */
package com.obnotro.bean;

import com.jd.solroza.services.http.HttpResult;

public class Enterprise extends HttpResult {
	
	/**
	 * Every field starts as an empty string, so each getter returns "" rather than null until its
	 * setter runs. Sizes, speeds and the no-limit switch are never parsed here, so a caller
	 * needing a number or a boolean must convert the text and handle the empty default.
	 */
	private String uploadFromSize = "";
	private String uploadToSize = "";
	private String isUploadUnlimit = "";
	private String allowType = "";
	private String uploadSpeed = "";
	private String downloadSpeed = "";
	private String disAllowType = "";
	private String limitType = "";
	public String getUploadFromSize() {
		return uploadFromSize;
	}
	public void setUploadFromSize(String uploadFromSize) {
		this.uploadFromSize = uploadFromSize;
	}
	public String getUploadToSize() {
		return uploadToSize;
	}
	public void setUploadToSize(String uploadToSize) {
		this.uploadToSize = uploadToSize;
	}
	public String getIsUploadUnlimit() {
		return isUploadUnlimit;
	}
	public void setIsUploadUnlimit(String isUploadUnlimit) {
		this.isUploadUnlimit = isUploadUnlimit;
	}
	public String getAllowType() {
		return allowType;
	}
	public void setAllowType(String allowType) {
		this.allowType = allowType;
	}
	public String getUploadSpeed() {
		return uploadSpeed;
	}
	public void setUploadSpeed(String uploadSpeed) {
		this.uploadSpeed = uploadSpeed;
	}
	public String getDownloadSpeed() {
		return downloadSpeed;
	}
	public void setDownloadSpeed(String downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
	}
	public String getDisAllowType() {
		return disAllowType;
	}
	public void setDisAllowType(String disAllowType) {
		this.disAllowType = disAllowType;
	}
	public String getLimitType() {
		return limitType;
	}
	public void setLimitType(String limitType) {
		this.limitType = limitType;
	}
	
}
