/*
 * Holds a source reference made of a directory id, a shared directory id, a share link token and a
 * share type string. All four are set by the one constructor and can be changed later through
 * setters.
 */
package com.obnotro.bean3;

/**
 * 来源
 */
public class Source implements BaseBean {

	/**
	 * This is the only constructor, so no no-argument constructor exists. None of the four values
	 * is checked, so any may be null. shareType is a String, so compare it with equals against "1"
	 * or "2", not as a number.
	 */
	public Source(String id, String sharefileId, String sharelinkToken, String shareType) {
		this.id = id;
		this.sharefileId = sharefileId;
		this.sharelinkToken = sharelinkToken;
		this.shareType = shareType;
	}

	/**
	 * 目录id
	 */
	private String id;

	/** 共享目录id **/
	private String sharefileId;

	private String sharelinkToken;

	/** 1代表是我共享，2代表是共享给我 **/
	private String shareType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSharefileId() {
		return sharefileId;
	}

	public void setSharefileId(String sharefileId) {
		this.sharefileId = sharefileId;
	}

	public String getSharelinkToken() {
		return sharelinkToken;
	}

	public void setSharelinkToken(String sharelinkToken) {
		this.sharelinkToken = sharelinkToken;
	}

	public String getShareType() {
		return shareType;
	}

	public void setShareType(String shareType) {
		this.shareType = shareType;
	}
}
