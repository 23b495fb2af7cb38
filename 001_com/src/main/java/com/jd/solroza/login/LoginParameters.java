/*
 * Carries the login account and password, and produces the form of the password that is sent to
 * the server.
 */
package com.jd.solroza.login;

import com.jd.solroza.AppConfig;

import java.security.MessageDigest;

import org.apache.commons.codec.binary.Hex;

/**
 * 登录参数：账号与密码(按配置以MD5提交)
 */
public class LoginParameters {

	private String email;
	private String apwd;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setApwd(String apwd) {
		this.apwd = apwd;
	}

	/**
	 * With PWD_ENC_MD5 off, the raw password is returned. Otherwise the result is the 32-character
	 * lowercase hex MD5 of its UTF-8 bytes. A null password then fails with IllegalStateException.
	 */
	public String getMD5Apwd() {
		if (!AppConfig.config.PWD_ENC_MD5) {
			return apwd;
		}
		try {
			return Hex.encodeHexString(MessageDigest.getInstance("MD5").digest(apwd.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
