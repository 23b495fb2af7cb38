package com.jd.solroza.login;

import com.jd.solroza.services.http.HttpResult;

/**
 * Gson maps response keys onto these fields by name, so each field name, mixed snake_case and
 * camelCase alike, is a wire key. A key absent from the response leaves its field null. Renaming a
 * field drops its value without any error.
 */
public class LoginResult extends HttpResult {
    /**
     * access_token
     */
    private String access_token;

    /**
     * adminprivatekey
     */
    private String adminprivatekey;

    /**
     * departments
     */
    private String[] departments;

    /**
     * email
     */
    private String email;

    /**
     * employeeNumber
     */
    private String employeeNumber;

    /**
     * expires_in
     */
    private String expires_in;

    /**
     * name
     */
    private String name;

    /**
     * nickName
     */
    private String nickName;

    /**
     * phone
     */
    private String phone;

    /**
     * privatekey
     */
    private String privatekey;

    /**
     * realName
     */
    private String realName;

    /**
     * recycleBinId
     */
    private String recycleBinId;

    /**
     * refresh_token
     */
    private String refresh_token;

    /**
     * resource_server
     */
    private String resource_server;

    /**
     * roleName
     */
    private String roleName;

    /**
     * rootFolderId
     */
    private String rootFolderId;

    /**
     * spaces
     */
    private String spaces;

    /**
     * state
     */
    private String state;

    /**
     * solrozaEmail
     */
    private String solrozaEmail;

    /**
     * 获取 access_token
     * 
     * @return access_token
     */
    public String getAccess_token() {
        return access_token;
    }

    /**
     * 设置 access_token
     * 
     * @param access_token
     *            access_token
     */
    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    /**
     * 获取 adminprivatekey
     * 
     * @return adminprivatekey
     */
    public String getAdminprivatekey() {
        return adminprivatekey;
    }

    /**
     * 设置 adminprivatekey
     * 
     * @param adminprivatekey
     *            adminprivatekey
     */
    public void setAdminprivatekey(String adminprivatekey) {
        this.adminprivatekey = adminprivatekey;
    }

    /**
     * 获取 departments
     * 
     * @return departments
     */
    public String[] getDepartments() {
        // Returns the stored array itself, so changes made by a caller show up in this object.
        return departments;
    }

    /**
     * 设置 departments
     * 
     * @param departments
     *            departments
     */
    public void setDepartments(String[] departments) {
        // Keeps the caller's array without copying it.
        this.departments = departments;
    }

    /**
     * 获取 email
     * 
     * @return email
     */
    public String getEmail() {
        return email;
    }

    /**
     * 设置 email
     * 
     * @param email
     *            email
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * 获取 employeeNumber
     * 
     * @return employeeNumber
     */
    public String getEmployeeNumber() {
        return employeeNumber;
    }

    /**
     * 设置 employeeNumber
     * 
     * @param employeeNumber
     *            employeeNumber
     */
    public void setEmployeeNumber(String employeeNumber) {
        this.employeeNumber = employeeNumber;
    }

    /**
     * 获取 expires_in
     * 
     * @return expires_in
     */
    public String getExpires_in() {
        // Held as text. Callers needing a number must parse it and handle null.
        return expires_in;
    }

    /**
     * 设置 expires_in
     * 
     * @param expires_in
     *            expires_in
     */
    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }

    /**
     * 获取 name
     * 
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * 设置 name
     * 
     * @param name
     *            name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取 nickName
     * 
     * @return nickName
     */
    public String getNickName() {
        return nickName;
    }

    /**
     * 设置 nickName
     * 
     * @param nickName
     *            nickName
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * 获取 phone
     * 
     * @return phone
     */
    public String getPhone() {
        return phone;
    }

    /**
     * 设置 phone
     * 
     * @param phone
     *            phone
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * 获取 privatekey
     * 
     * @return privatekey
     */
    public String getPrivatekey() {
        return privatekey;
    }

    /**
     * 设置 privatekey
     * 
     * @param privatekey
     *            privatekey
     */
    public void setPrivatekey(String privatekey) {
        this.privatekey = privatekey;
    }

    /**
     * 获取 realName
     * 
     * @return realName
     */
    public String getRealName() {
        return realName;
    }

    /**
     * 设置 realName
     * 
     * @param realName
     *            realName
     */
    public void setRealName(String realName) {
        this.realName = realName;
    }

    /**
     * 获取 recycleBinId
     * 
     * @return recycleBinId
     */
    public String getRecycleBinId() {
        return recycleBinId;
    }

    /**
     * 设置 recycleBinId
     * 
     * @param recycleBinId
     *            recycleBinId
     */
    public void setRecycleBinId(String recycleBinId) {
        this.recycleBinId = recycleBinId;
    }

    /**
     * 获取 refresh_token
     * 
     * @return refresh_token
     */
    public String getRefresh_token() {
        return refresh_token;
    }

    /**
     * 设置 refresh_token
     * 
     * @param refresh_token
     *            refresh_token
     */
    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    /**
     * 获取 resource_server
     * 
     * @return resource_server
     */
    public String getResource_server() {
        return resource_server;
    }

    /**
     * 设置 resource_server
     * 
     * @param resource_server
     *            resource_server
     */
    public void setResource_server(String resource_server) {
        this.resource_server = resource_server;
    }

    /**
     * 获取 roleName
     * 
     * @return roleName
     */
    public String getRoleName() {
        return roleName;
    }

    /**
     * 设置 roleName
     * 
     * @param roleName
     *            roleName
     */
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * 获取 rootFolderId
     * 
     * @return rootFolderId
     */
    public String getRootFolderId() {
        return rootFolderId;
    }

    /**
     * 设置 rootFolderId
     * 
     * @param rootFolderId
     *            rootFolderId
     */
    public void setRootFolderId(String rootFolderId) {
        this.rootFolderId = rootFolderId;
    }

    /**
     * 获取 spaces
     * 
     * @return spaces
     */
    public String getSpaces() {
        // LoginResultParser turns any result whose spaces is null or empty into null. This field
        // therefore decides whether a login response counts as a result at all.
        return spaces;
    }

    /**
     * 设置 spaces
     * 
     * @param spaces
     *            spaces
     */
    public void setSpaces(String spaces) {
        this.spaces = spaces;
    }

    /**
     * 获取 state
     * 
     * @return state
     */
    public String getState() {
        return state;
    }

    /**
     * 设置 state
     * 
     * @param state
     *            state
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * 获取 solrozaEmail
     * 
     * @return solrozaEmail
     */
    public String getSolrozaEmail() {
        return solrozaEmail;
    }

    /**
     * 设置 solrozaEmail
     * 
     * @param solrozaEmail
     *            solrozaEmail
     */
    public void setSolrozaEmail(String solrozaEmail) {
        this.solrozaEmail = solrozaEmail;
    }

}
