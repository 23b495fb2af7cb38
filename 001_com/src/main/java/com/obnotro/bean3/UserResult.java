/*
 * A user's profile as a mutable bean: identity, contact and organization strings, storage usage,
 * and linked-account fields, each with its own getter and setter. LoginResult extends it with
 * token and key fields, so one login object carries both sets.
 */
package com.obnotro.bean3;

/**
 * 用户信息
 */
public class UserResult implements BaseBean {

    private String email;
    /**
     * depts and orgs are each a single String, not a list, so any splitting into several entries
     * is left to whoever reads them.
     */
    private String depts;
    private String address;
    private String avatarFileName;
    private String empNo;
    /**
     * id is the user's identifier as a String. This class defines no equals, so two user objects
     * compare by identity unless callers compare ids themselves.
     */
    private String id;
    /**
     * mobile is held as a long while telephone is a String, so a mobile that was never set reads
     * as 0, not null.
     */
    private long mobile;
    private String name;
    private String orgs;
    private String position;
    private String realName;
    private String rootRecycleBinId;
    private String sex;
    private String telephone;
    /**
     * encryption is a primitive boolean, read through getEncryption rather than isEncryption, and
     * it is false when never set.
     */
    private boolean encryption;
    /**
     * usedSize is a nested UsedSize object and stays null until it is set.
     */
    private UsedSize usedSize;
    /**
     * userType is a String, unlike the int type fields of the other beans in this package.
     */
    private String userType;
    /**
     * The three weixin fields are independent plain strings, and each may be null when never set.
     */
    private String weixinOpenId;
    private String weixinPic;
    private String weixinUsername;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDepts() {
        return depts;
    }

    public void setDepts(String depts) {
        this.depts = depts;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAvatarFileName() {
        return avatarFileName;
    }

    public void setAvatarFileName(String avatarFileName) {
        this.avatarFileName = avatarFileName;
    }

    public String getEmpNo() {
        return empNo;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getMobile() {
        return mobile;
    }

    public void setMobile(long mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrgs() {
        return orgs;
    }

    public void setOrgs(String orgs) {
        this.orgs = orgs;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getRootRecycleBinId() {
        return rootRecycleBinId;
    }

    public void setRootRecycleBinId(String rootRecycleBinId) {
        this.rootRecycleBinId = rootRecycleBinId;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public boolean getEncryption() {
        return encryption;
    }

    public void setEncryption(boolean encryption) {
        this.encryption = encryption;
    }

    public UsedSize getUsedSize() {
        return usedSize;
    }

    public void setUsedSize(UsedSize usedSize) {
        this.usedSize = usedSize;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getWeixinOpenId() {
        return weixinOpenId;
    }

    public void setWeixinOpenId(String weixinOpenId) {
        this.weixinOpenId = weixinOpenId;
    }

    public String getWeixinPic() {
        return weixinPic;
    }

    public void setWeixinPic(String weixinPic) {
        this.weixinPic = weixinPic;
    }

    public String getWeixinUsername() {
        return weixinUsername;
    }

    public void setWeixinUsername(String weixinUsername) {
        this.weixinUsername = weixinUsername;
    }
}
