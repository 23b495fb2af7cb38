/*
 * Holds an upgrade status code, to be matched against the three constants, and the file name of
 * the new package.
 */
package com.jd.solroza.upgrade.check;

import com.jd.solroza.services.http.HttpResult;

/**
 * 升级检查的结果：code 70 已是最新，71 可选升级，72 必须升级；file 为新版本的安装包文件名
 */
public class CheckUpgradeResult extends HttpResult {

	public static final int CODE_NO_UPGRADE = 70;
	public static final int CODE_UPGRADE = 71;
	public static final int CODE_FORCE_UPGRADE = 72;

	private int code;
	private String file;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}
}
