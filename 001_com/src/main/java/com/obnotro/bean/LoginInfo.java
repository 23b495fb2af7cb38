/*
 * Holds the values returned by a login response: access and refresh tokens with their expiry,
 * private key strings, the user's names, contact details, departments, role, state, spaces and
 * root folder and recycle bin ids. Every field is a plain String or String array with no default,
 * so each getter returns null until its setter runs, and no value is validated or converted here.
 */
package com.obnotro.bean;

import com.jd.solroza.services.http.HttpResult;

public class LoginInfo extends HttpResult {
	
	/**
	 * The token strings are stored and returned exactly as given, and nothing in this class checks
	 * their expiry or refreshes them.
	 */
	private String access_token;
	private String adminprivatekey;
	private String[] departments;
	private String email;
	private String employeeNumber;
	/**
	 * Kept as text, so a value such as "3600" must be converted, for example with Long.parseLong,
	 * before any arithmetic; a null or empty value makes that call throw NumberFormatException.
	 */
	private String expires_in;
	private String name;
	private String nickName;
	private String phone;
	private String privatekey;
	private String realName;
	private String recycleBinId;
	private String refresh_token;
	private String resource_server;
	private String roleName;
	private String rootFolderId; 
	private String spaces;
	private String state;
	/**
	 * Set independently of email, and neither field falls back to the other when it is null.
	 */
	private String solrozaEmail;
	public String getAccess_token() {
		return access_token;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	public String getAdminprivatekey() {
		return adminprivatekey;
	}
	public void setAdminprivatekey(String adminprivatekey) {
		this.adminprivatekey = adminprivatekey;
	}
	/**
	 * Returns the stored array itself, so changing its elements changes this object's departments.
	 * setDepartments likewise keeps the caller's array rather than copying it.
	 */
	public String[] getDepartments() {
		return departments;
	}
	public void setDepartments(String[] departments) {
		this.departments = departments;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getEmployeeNumber() {
		return employeeNumber;
	}
	public void setEmployeeNumber(String employeeNumber) {
		this.employeeNumber = employeeNumber;
	}
	public String getExpires_in() {
		return expires_in;
	}
	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPrivatekey() {
		return privatekey;
	}
	public void setPrivatekey(String privatekey) {
		this.privatekey = privatekey;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getRecycleBinId() {
		return recycleBinId;
	}
	public void setRecycleBinId(String recycleBinId) {
		this.recycleBinId = recycleBinId;
	}
	public String getRefresh_token() {
		return refresh_token;
	}
	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}
	public String getResource_server() {
		return resource_server;
	}
	public void setResource_server(String resource_server) {
		this.resource_server = resource_server;
	}
	public String getRoleName() {
		return roleName;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	public String getRootFolderId() {
		return rootFolderId;
	}
	public void setRootFolderId(String rootFolderId) {
		this.rootFolderId = rootFolderId;
	}
	public String getSpaces() {
		return spaces;
	}
	public void setSpaces(String spaces) {
		this.spaces = spaces;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getSolrozaEmail() {
		return solrozaEmail;
	}
	public void setSolrozaEmail(String solrozaEmail) {
		this.solrozaEmail = solrozaEmail;
	}
	
}
