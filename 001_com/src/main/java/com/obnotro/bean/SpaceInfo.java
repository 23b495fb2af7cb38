package com.obnotro.bean;

import com.jd.solroza.services.http.HttpResult;

/**
 * Every field except enterprise is null until set.
 */
public class SpaceInfo extends HttpResult {
	/**
	 * The space figures are Strings. Parse them before comparing, because compared as text "900"
	 * sorts after "1000".
	 */
	private String allSpace;
	private String usedSpace;
	private String singleNonFileSize;
	private String rootDirId;
	private String recycleDirId;
	private String usedNonFileSpace;
	private String allNonFileSpace;
	private String syncDirId;
	private String publicDirID;
	private String receivedID;
	private String realName;
	private String nickName;
	private String isSubscribe;
	private String regTime;
	private String creator;
	private String enterpriseName;
	private String entId;
	private String userID36;
	private String userType;
	private String adminId;
	private String adminEmail;
	private String userID;
	private String state;
	
	/**
	 * Starts as an empty Enterprise, so getEnterprise returns non-null unless setEnterprise(null)
	 * is called. The Enterprise fields inside it then all read as "".
	 */
	private Enterprise enterprise = new Enterprise();


	public Enterprise getEnterprise() {
		return enterprise;
	}
	public void setEnterprise(Enterprise enterprise) {
		this.enterprise = enterprise;
	}

	
	
	/**
	 * @return the allSpace
	 */
	public String getAllSpace() {
		return allSpace;
	}

	/**
	 * @param allSpace the allSpace to set
	 */
	public void setAllSpace(String allSpace) {
		this.allSpace = allSpace;
	}

	/**
	 * @return the singleNonFileSize
	 */
		public String getSingleNonFileSize(){
		return singleNonFileSize;
	}
	
	/**
	 * @param singleNonFileSize the singleNonFileSize to set
	 */
	public void setSingleNonFileSize(String singleNonFileSize) {
		this.singleNonFileSize = singleNonFileSize;
	}
	
	/**
	 * @return the usedSpace
	 */
	public String getUsedSpace(){
		return usedSpace;
	}
	
	/**
	 * @param usedSpace the usedSpace to set
	 */
	public void setUsedSpace(String usedSpace) {
		this.usedSpace = usedSpace;
	}
	
	/**
	 * @return the regTime
	 */
	public String getRegTime() {
		return regTime;
	}
	/**
	 * @param regTime the regTime to set
	 */
	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}
	/**
	 * @return the recycleDirId
	 */
	public String getRecycleDirId() {
		return recycleDirId;
	}
	/**
	 * @param recycleDirId the recycleDirId to set
	 */
	public void setRecycleDirId(String recycleDirId) {
		this.recycleDirId = recycleDirId;
	}
	/**
	 * @return the isSubscribe
	 */
	public String getIsSubscribe() {
		return isSubscribe;
	}
	/**
	 * @param isSubscribe the isSubscribe to set
	 */
	public void setIsSubscribe(String isSubscribe) {
		this.isSubscribe = isSubscribe;
	}
	/**
	 * @return the creator
	 */
	public String getCreator() {
		return creator;
	}
	/**
	 * @param creator the creator to set
	 */
	public void setCreator(String creator) {
		this.creator = creator;
	}
	/**
	 * @return the userID36
	 */
	public String getUserID36() {
		return userID36;
	}
	/**
	 * @param userID36 the userID36 to set
	 */
	public void setUserID36(String userID36) {
		this.userID36 = userID36;
	}
	/**
	 * @return the userType
	 */
	public String getUserType() {
		return userType;
	}
	/**
	 * @param userType the userType to set
	 */
	public void setUserType(String userType) {
		this.userType = userType;
	}
	/**
	 * @return the usedNonFileSpace
	 */
	public String getUsedNonFileSpace() {
		return usedNonFileSpace;
	}
	/**
	 * @param usedNonFileSpace the usedNonFileSpace to set
	 */
	public void setUsedNonFileSpace(String usedNonFileSpace) {
		this.usedNonFileSpace = usedNonFileSpace;
	}
	/**
	 * @return the syncDirId
	 */
	public String getSyncDirId() {
		return syncDirId;
	}
	/**
	 * @param syncDirId the syncDirId to set
	 */
	public void setSyncDirId(String syncDirId) {
		this.syncDirId = syncDirId;
	}
	/**
	 * @return the userID
	 */
	public String getUserID() {
		return userID;
	}
	/**
	 * @param userID the userID to set
	 */
	public void setUserID(String userID) {
		this.userID = userID;
	}
	/**
	 * @return the publicDirID
	 */
	public String getPublicDirID() {
		return publicDirID;
	}
	/**
	 * @param publicDirID the publicDirID to set
	 */
	public void setPublicDirID(String publicDirID) {
		this.publicDirID = publicDirID;
	}
	/**
	 * @return the receivedID
	 */
	public String getReceivedID() {
		return receivedID;
	}
	/**
	 * @param receivedID the receivedID to set
	 */
	public void setReceivedID(String receivedID) {
		this.receivedID = receivedID;
	}
	/**
	 * @return the rootDirId
	 */
	public String getRootDirId() {
		return rootDirId;
	}
	/**
	 * @param rootDirId the rootDirId to set
	 */
	public void setRootDirId(String rootDirId) {
		this.rootDirId = rootDirId;
	}
	/**
	 * @return the allNonFileSpace
	 */
	public String getAllNonFileSpace() {
		return allNonFileSpace;
	}
	/**
	 * @param allNonFileSpace the allNonFileSpace to set
	 */
	public void setAllNonFileSpace(String allNonFileSpace) {
		this.allNonFileSpace = allNonFileSpace;
	}
	/**
	 * @return the realName
	 */
	public String getRealName() {
		return realName;
	}
	/**
	 * @param realName the realName to set
	 */
	public void setRealName(String realName) {
		this.realName = realName;
	}
	/**
	 * @return the nickName
	 */
	public String getNickName() {
		return nickName;
	}
	/**
	 * @param nickName the nickName to set
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	/**
	 * @return the enterpriseName
	 */
	public String getEnterpriseName() {
		return enterpriseName;
	}
	/**
	 * @param enterpriseName the enterpriseName to set
	 */
	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}
	/**
	 * @return the adminId
	 */
	public String getAdminId() {
		return adminId;
	}
	/**
	 * @param adminId the adminId to set
	 */
	public void setAdminId(String adminId) {
		this.adminId = adminId;
	}
	/**
	 * @return the adminEmail
	 */
	public String getAdminEmail() {
		return adminEmail;
	}
	/**
	 * @param adminEmail the adminEmail to set
	 */
	public void setAdminEmail(String adminEmail) {
		this.adminEmail = adminEmail;
	}
	/**
	 * @return the entId
	 */
	public String getEntId() {
		return entId;
	}
	/**
	 * @param entId the entId to set
	 */
	public void setEntId(String entId) {
		this.entId = entId;
	}
	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}
	/**
	 * @param state the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}
	
	
}
