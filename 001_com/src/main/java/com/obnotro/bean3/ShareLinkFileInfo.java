/*
 * Describes an external share link built on a file entry. It extends FileInfo and adds the link's
 * id, description, authorship and timing, access keys, public and valid flags, expiry time, source
 * reference and visit code. Each field is held as given. Nothing here checks the expiry against
 * the current time, restricts the flags to 0 or 1, or ties the plain key to the encrypted one. The
 * inherited clone copies all these fields too, since Object.clone works on the runtime class.
 */
package com.obnotro.bean3;

public class ShareLinkFileInfo extends FileInfo {

	private String sharelinkId; // 外链ID
	private String sharelinkDescription;// 外链描述

	private String sharelinkCreator;// 外链创建者名
	/**
	 * Creation and update times are longs that read 0 until set; nothing orders the update after
	 * the creation.
	 */
	private long sharelinkCreateTime;// 外链创建时间
	private String sharelinkCreateBy;// 外链创建者Id

	private String sharelinkUpdator;// 外链更新者名
	private long sharelinkUpdateTime;// 外链更新时间
	private String sharelinkUpdateBy;// 外链更新者Id
	/**
	 * The plain and encrypted visit keys are independent strings; setting one does not update the
	 * other.
	 */
	private String sharelinkVisitKey;// 外链密钥
	private String sharelinkEncVisitKey;// 加密密钥
	/**
	 * Both flags are ints that default to 0, so a freshly built link reads as not public and not
	 * valid until the setters run.
	 */
	private int sharelinkIsPublic;// 外链是否允许公众获取 1 是 0 否
	private int sharelinkIsValid;// 外链是否有效 1 有效 0 无效
	/**
	 * A long that reads 0 when unset; this class fixes neither its unit nor any special meaning
	 * for 0.
	 */
	private long sharelinkExpireTime; // 过期时间

	/**
	 * The source id and source type are set independently. The type reads 0 when unset, and
	 * nothing here checks it against the id.
	 */
	private String sharelinkSourceId;// 外链共享源ID 文件ID 目录ID或外链ID
	private int sharelinkSourceType;// 外链共享源类型
	private String sharelinkVisitCode;// 外链可视码

	public String getSharelinkCreateBy() {
		return sharelinkCreateBy;
	}

	public void setSharelinkCreateBy(String sharelinkCreateBy) {
		this.sharelinkCreateBy = sharelinkCreateBy;
	}

	public long getSharelinkCreateTime() {
		return sharelinkCreateTime;
	}

	public void setSharelinkCreateTime(long sharelinkCreateTime) {
		this.sharelinkCreateTime = sharelinkCreateTime;
	}

	public String getSharelinkCreator() {
		return sharelinkCreator;
	}

	public void setSharelinkCreator(String sharelinkCreator) {
		this.sharelinkCreator = sharelinkCreator;
	}

	public String getSharelinkDescription() {
		return sharelinkDescription;
	}

	public void setSharelinkDescription(String sharelinkDescription) {
		this.sharelinkDescription = sharelinkDescription;
	}

	public String getSharelinkId() {
		return sharelinkId;
	}

	public void setSharelinkId(String sharelinkId) {
		this.sharelinkId = sharelinkId;
	}

	public String getSharelinkUpdateBy() {
		return sharelinkUpdateBy;
	}

	public void setSharelinkUpdateBy(String sharelinkUpdateBy) {
		this.sharelinkUpdateBy = sharelinkUpdateBy;
	}

	public long getSharelinkUpdateTime() {
		return sharelinkUpdateTime;
	}

	public void setSharelinkUpdateTime(long sharelinkUpdateTime) {
		this.sharelinkUpdateTime = sharelinkUpdateTime;
	}

	public String getSharelinkUpdator() {
		return sharelinkUpdator;
	}

	public void setSharelinkUpdator(String sharelinkUpdator) {
		this.sharelinkUpdator = sharelinkUpdator;
	}

	public String getSharelinkVisitKey() {
		return sharelinkVisitKey;
	}

	public void setSharelinkVisitKey(String sharelinkVisitKey) {
		this.sharelinkVisitKey = sharelinkVisitKey;
	}

	public String getSharelinkEncVisitKey() {
		return sharelinkEncVisitKey;
	}

	public void setSharelinkEncVisitKey(String sharelinkEncVisitKey) {
		this.sharelinkEncVisitKey = sharelinkEncVisitKey;
	}

	public long getSharelinkExpireTime() {
		return sharelinkExpireTime;
	}

	public void setSharelinkExpireTime(long sharelinkExpireTime) {
		this.sharelinkExpireTime = sharelinkExpireTime;
	}

	public int getSharelinkIsPublic() {
		return sharelinkIsPublic;
	}

	public void setSharelinkIsPublic(int sharelinkIsPublic) {
		this.sharelinkIsPublic = sharelinkIsPublic;
	}

	public int getSharelinkIsValid() {
		return sharelinkIsValid;
	}

	public void setSharelinkIsValid(int sharelinkIsValid) {
		this.sharelinkIsValid = sharelinkIsValid;
	}

	public String getSharelinkSourceId() {
		return sharelinkSourceId;
	}

	public void setSharelinkSourceId(String sharelinkSourceId) {
		this.sharelinkSourceId = sharelinkSourceId;
	}

	public int getSharelinkSourceType() {
		return sharelinkSourceType;
	}

	public void setSharelinkSourceType(int sharelinkSourceType) {
		this.sharelinkSourceType = sharelinkSourceType;
	}

	public String getSharelinkVisitCode() {
		return sharelinkVisitCode;
	}

	public void setSharelinkVisitCode(String sharelinkVisitCode) {
		this.sharelinkVisitCode = sharelinkVisitCode;
	}

}
