/*
 * Holds the data of one upload record as plain fields, with a getter and a setter for each, a
 * no-argument constructor and a positional constructor that fills every field. No method checks or
 * derives anything, so fileSize, totalBytes and uploadedBytes are separate values that callers
 * must keep consistent themselves.
 */
package com.obnotro.storage.greenDao;

public class UploadRecordEntity {

    /**
     * Boxed Long, null until set, unlike the primitive fields, which start at 0 or false.
     */
    private Long recordId;
    private String fileName;
    private String tempPath;
    private String tempName;
    private String savePath;
    private String uploadName;
    private String fileMd5;
    private String uploadUrl;
    private String serverId;
    private boolean encrypted;
    private long fileSize;
    /**
     * state and uploadFlag are plain ints; this class defines no allowed values and stores
     * whatever the caller passes.
     */
    private int state;
    private int uploadFlag;
    private long uploadedBytes;
    private long totalBytes;
    /**
     * Stored independently of encrypted; neither setter clears or checks the other field.
     */
    private String encKey;
    private String uploadUrlParam;
    /**
     * The initializers on backupPath, thumbPath, startTime, endTime, mimeType and remark run
     * before either constructor body. With the no-argument constructor these four strings stay
     * empty rather than null and the two times stay 0. The full constructor then overwrites them
     * with its arguments, so passing null there leaves them null.
     */
    private String backupPath="";
    private String thumbPath="";
    private long startTime=0;
    private long endTime=0;
    private String mimeType="";
    private String remark="";

    public UploadRecordEntity() {
    }

    /**
     * Parameters follow the field declaration order one to one. Most neighbours share a type, such
     * as the run of eight Strings from fileName to serverId, so two swapped arguments still
     * compile and land in the wrong fields.
     */
    public UploadRecordEntity(Long recordId, String fileName, String tempPath, String tempName, String savePath, String uploadName, String fileMd5, String uploadUrl, String serverId, boolean encrypted, long fileSize, int state, int uploadFlag, long uploadedBytes, long totalBytes, String encKey, String uploadUrlParam, String backupPath, String thumbPath, long startTime, long endTime, String mimeType, String remark) {
        this.recordId = recordId;
        this.fileName = fileName;
        this.tempPath = tempPath;
        this.tempName = tempName;
        this.savePath = savePath;
        this.uploadName = uploadName;
        this.fileMd5 = fileMd5;
        this.uploadUrl = uploadUrl;
        this.serverId = serverId;
        this.encrypted = encrypted;
        this.fileSize = fileSize;
        this.state = state;
        this.uploadFlag = uploadFlag;
        this.uploadedBytes = uploadedBytes;
        this.totalBytes = totalBytes;
        this.encKey = encKey;
        this.uploadUrlParam = uploadUrlParam;
        this.backupPath = backupPath;
        this.thumbPath = thumbPath;
        this.startTime = startTime;
        this.endTime = endTime;
        this.mimeType = mimeType;
        this.remark = remark;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getUploadName() {
        return uploadName;
    }

    public void setUploadName(String uploadName) {
        this.uploadName = uploadName;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public int getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(int uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public long getUploadedBytes() {
        return uploadedBytes;
    }

    /**
     * Accepts any value, including one above totalBytes or below zero; progress computed from
     * these fields cannot assume a range.
     */
    public void setUploadedBytes(long uploadedBytes) {
        this.uploadedBytes = uploadedBytes;
    }

    public String getBackupPath() {
        return backupPath;
    }

    public void setBackupPath(String backupPath) {
        this.backupPath = backupPath;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getEncKey() {
        return encKey;
    }

    public void setEncKey(String encKey) {
        this.encKey = encKey;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUploadUrlParam() {
        return uploadUrlParam;
    }

    public void setUploadUrlParam(String uploadUrlParam) {
        this.uploadUrlParam = uploadUrlParam;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
