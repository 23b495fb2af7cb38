/*
 * Holds the account and password used to log in again for a fresh token, as a plain getter and
 * setter bean.
 */
package com.jd.solroza.login;

/**
 * 重新登录取得token的参数：账号与MD5后的密码
 */
public class RefreshTokenParameters {

	private String email;
	private String password;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
