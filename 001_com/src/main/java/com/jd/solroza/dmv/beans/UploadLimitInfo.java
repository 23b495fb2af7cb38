/*
 * Server response holding one enterprise object whose upload limits are all strings, null when
 * absent, so callers compare or parse them themselves.
 */
package com.jd.solroza.dmv.beans;

import com.jd.solroza.services.http.HttpResult;

/**
 * 企业的上传限制：{"enterprise":{"uploadToSize","uploadFromSize","isUploadUnlimit","allowType","disAllowType","limitType"}}
 */
public class UploadLimitInfo extends HttpResult {

	private EnterpriseBean enterprise;

	/**
	 * Null when the response lacks an enterprise object, so check before reading limits.
	 */
	public EnterpriseBean getEnterprise() {
		return enterprise;
	}

	public void setEnterprise(EnterpriseBean enterprise) {
		this.enterprise = enterprise;
	}

	/**
	 * Static nested, so it is built without an outer UploadLimitInfo instance.
	 */
	public static class EnterpriseBean {
		/** 单个文件大小上限(字节) */
		private String uploadToSize;
		/** 单个文件大小下限(字节) */
		private String uploadFromSize;
		/** "1"：不限制大小 */
		private String isUploadUnlimit;
		/** 允许的类型，如 *.doc;*.txt */
		private String allowType;
		/** 禁止的类型 */
		private String disAllowType;
		/** 1:不限类型 2:只允许allowType 3:禁止disAllowType */
		private String limitType;

		/**
		 * A string; parsing it as a number throws NumberFormatException on null or non-numeric
		 * text.
		 */
		public String getUploadToSize() {
			return uploadToSize;
		}

		public void setUploadToSize(String uploadToSize) {
			this.uploadToSize = uploadToSize;
		}

		public String getUploadFromSize() {
			return uploadFromSize;
		}

		public void setUploadFromSize(String uploadFromSize) {
			this.uploadFromSize = uploadFromSize;
		}

		/**
		 * Compared as text: the flag is the string "1", not the number.
		 */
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

		public String getDisAllowType() {
			return disAllowType;
		}

		public void setDisAllowType(String disAllowType) {
			this.disAllowType = disAllowType;
		}

		/**
		 * Also text, so its values 1, 2 and 3 must be matched as strings.
		 */
		public String getLimitType() {
			return limitType;
		}

		public void setLimitType(String limitType) {
			this.limitType = limitType;
		}
	}
}
