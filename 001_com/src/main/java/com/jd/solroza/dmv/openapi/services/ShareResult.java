/*
 * Gson target for share link replies; the create, permission and parameter requests all parse into
 * it. The fields mirror the JSON keys: state and the three permission flags are ints, and the
 * expiry is a millisecond string.
 */
package com.jd.solroza.dmv.openapi.services;

import com.jd.solroza.services.http.HttpResult;

/**
 * 分享链接：id, shareLink, password(以管理员私钥加密), expireTime(毫秒，"0"为永久), state, isDownload/isPassword/isPreview(1/0)
 */
public class ShareResult extends HttpResult {

	private String id;
	private String shareLink;
	private String password;
	private String expireTime;
	/**
	 * The int fields stay 0 when the reply has no matching key, so a missing flag reads as off.
	 */
	private int state;
	private int isDownload;
	private int isPassword;
	private int isPreview;

	public String getId() {
		return id;
	}

	public String getShareLink() {
		return shareLink;
	}

	public String getPassword() {
		return password;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public int getState() {
		return state;
	}

	public int getIsDownload() {
		return isDownload;
	}

	public int getIsPassword() {
		return isPassword;
	}

	public int getIsPreview() {
		return isPreview;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setIsDownload(int isDownload) {
		this.isDownload = isDownload;
	}

	public void setIsPassword(int isPassword) {
		this.isPassword = isPassword;
	}

	public void setIsPreview(int isPreview) {
		this.isPreview = isPreview;
	}
}
