/*
 * Holds one user record as plain values. Every field is set by position through the all-arguments
 * constructor and read through a getter, and setRowId is the only way to change a field
 * afterwards. Some size values are strings and others are longs, so callers must convert before
 * comparing or adding them. UserDao writes BackupRecordEntity rows to the USER table, not
 * instances of this class.
 */
package com.obnotro.storage.greenDao;

public class User
{
  /**
   * Boxed so that null can stand for a record with no row id yet. It is the only field with a
   * setter, so the id can be filled in after the object exists.
   */
  private Long rowId;
  private String depts; 
  private String email; 
  private String empNo; 
  /**
   * A primitive long, so it holds 0 rather than null after the no-argument constructor, unlike the
   * string fields.
   */
  private long id; 
  private String jwt; 
  private String address; 
  private String avatarFileName; 
  private String mobile; 
  private String name; 
  private int orgs; 
  private int position; 
  private String privateKey; 
  private String publicKeyX; 
  private String publicKeyY; 
  private String realName; 
  private String rootRecycleBinId; 
  private long sex; 
  private String telephone; 
  private int encryption; 
  /**
   * audioSize, otherSize, picSize, usedSpace and videoSize are strings, while docSize and
   * totalSpace are longs. For example, comparing usedSpace with totalSpace needs usedSpace parsed
   * to a number first, and a null or non-numeric string has to be handled before that.
   */
  private String audioSize; 
  private long docSize; 
  private String otherSize; 
  private String picSize; 
  private long totalSpace; 
  private String usedSpace; 
  private String videoSize; 
  private String userType; 
  private String weixinOpenId; 
  private String weixinPic; 
  private String weixinUsername; 
  private String isManagerEnterpriseTotalspace; 
  private int statusCode; 
  private int typeCode; 
  private String extraName; 
  private long extraCount; 
  private String extraText; 
  /**
   * extraFlag defaults to false. extraInteger and rowId are the only boxed numbers, so they alone
   * can be null and report a missing value; the primitive fields fall back to 0.
   */
  private boolean extraFlag; 
  private Integer extraInteger; 

  /**
   * Leaves the strings and extraInteger null, the numbers 0 and extraFlag false. Because setRowId
   * is the only setter, an instance made this way can only gain a row id afterwards.
   */
  public User()
  {
  }

  /**
   * Arguments are assigned strictly by position in field order, and many neighbouring parameters
   * share a type, so swapped arguments still compile. For example, passing email and empNo in
   * reverse order stores each value in the other's field.
   */
  public User(Long rowId, String depts, String email, String empNo, long id, String jwt, String address, String avatarFileName, String mobile, String name, int orgs, int position, String privateKey, String publicKeyX, String publicKeyY, String realName, String rootRecycleBinId, long sex, String telephone, int encryption, String audioSize, long docSize, String otherSize, String picSize, long totalSpace, String usedSpace, String videoSize, String userType, String weixinOpenId, String weixinPic, String weixinUsername, String isManagerEnterpriseTotalspace, int statusCode, int typeCode, String extraName, long extraCount, String extraText, boolean extraFlag, Integer extraInteger)
  {
    this.rowId = rowId;
    this.depts = depts;
    this.email = email;
    this.empNo = empNo;
    this.id = id;
    this.jwt = jwt;
    this.address = address;
    this.avatarFileName = avatarFileName;
    this.mobile = mobile;
    this.name = name;
    this.orgs = orgs;
    this.position = position;
    this.privateKey = privateKey;
    this.publicKeyX = publicKeyX;
    this.publicKeyY = publicKeyY;
    this.realName = realName;
    this.rootRecycleBinId = rootRecycleBinId;
    this.sex = sex;
    this.telephone = telephone;
    this.encryption = encryption;
    this.audioSize = audioSize;
    this.docSize = docSize;
    this.otherSize = otherSize;
    this.picSize = picSize;
    this.totalSpace = totalSpace;
    this.usedSpace = usedSpace;
    this.videoSize = videoSize;
    this.userType = userType;
    this.weixinOpenId = weixinOpenId;
    this.weixinPic = weixinPic;
    this.weixinUsername = weixinUsername;
    this.isManagerEnterpriseTotalspace = isManagerEnterpriseTotalspace;
    this.statusCode = statusCode;
    this.typeCode = typeCode;
    this.extraName = extraName;
    this.extraCount = extraCount;
    this.extraText = extraText;
    this.extraFlag = extraFlag;
    this.extraInteger = extraInteger;
  }


  public String getPicSize() {
    return this.picSize;
  } 

  public long getTotalSpace() {
    return this.totalSpace;
  } 

  public String getUsedSpace() {
    return this.usedSpace;
  } 

  public String getVideoSize() {
    return this.videoSize;
  } 

  public String getUserType() {
    return this.userType;
  } 

  public String getWeixinOpenId() {
    return this.weixinOpenId;
  } 

  public String getWeixinPic() {
    return this.weixinPic;
  } 

  public String getWeixinUsername() {
    return this.weixinUsername;
  } 

  public String getIsManagerEnterpriseTotalspace() {
    return this.isManagerEnterpriseTotalspace;
  } 

  public int getStatusCode() {
    return this.statusCode;
  } 

  public int getTypeCode() {
    return this.typeCode;
  } 

  public String getExtraName() {
    return this.extraName;
  } 

  public long getExtraCount() {
    return this.extraCount;
  } 

  public String getExtraText() {
    return this.extraText;
  } 

  public Long getRowId() {
    return rowId;
  }

  /**
   * The constructor fixes every other field, so this is the only way to record a row id assigned
   * after the object was built.
   */
  public void setRowId(Long rowId) {
    this.rowId = rowId;
  }

  public String getEmail() {
    return this.email;
  } 

  public String getEmpNo() {
    return this.empNo;
  } 

  public long getId() {
    return this.id;
  } 

  public String getJwt() {
    return this.jwt;
  } 

  public String getAddress() {
    return this.address;
  } 

  public String getAvatarFileName() {
    return this.avatarFileName;
  } 

  public String getMobile() {
    return this.mobile;
  } 

  public String getName() {
    return this.name;
  } 

  public int getOrgs() {
    return this.orgs;
  } 

  public int getPosition() {
    return this.position;
  } 

  public String getPrivateKey() {
    return this.privateKey;
  } 

  public String getDepts() {
    return this.depts;
  } 

  public String getPublicKeyX() {
    return this.publicKeyX;
  } 

  public String getPublicKeyY() {
    return this.publicKeyY;
  } 

  public String getRealName() {
    return this.realName;
  } 

  public String getRootRecycleBinId() {
    return this.rootRecycleBinId;
  } 

  public long getSex() {
    return this.sex;
  } 

  public String getTelephone() {
    return this.telephone;
  } 

  public int getEncryption() {
    return this.encryption;
  } 

  public String getAudioSize() {
    return this.audioSize;
  } 

  public long getDocSize() {
    return this.docSize;
  } 

  public String getOtherSize() {
    return this.otherSize;
  } 

  public boolean isExtraFlag() {
    return this.extraFlag;
  } 

  public Integer getExtraInteger() {
    return this.extraInteger;
  } 
}
