/*
 * Holds the data of one backup record as plain fields, with a no-argument constructor, a
 * positional constructor that fills every field, and accessors. No method computes, checks or
 * links anything: each getter returns its field and each setter overwrites it. Rules between
 * fields, such as uploadedBytes against totalSize or completed against endTime, are left to the
 * callers. Every field except version has both a getter and a setter; version has only a getter.
 */
package com.obnotro.storage.greenDao;

public class BackupRecordEntity {

    /**
     * Boxed Long, so it is null on an instance made with the no-argument constructor. The long
     * fields start at 0 and completed at false instead, and unboxing getRecordId() into a long
     * while it is null throws NullPointerException.
     */
    private Long recordId;
    private String uploadKey;
    /**
     * createTime, expireTime, lastModified, startTime and endTime are raw longs; this class fixes
     * no unit or epoch for them and accepts any value, negatives included.
     */
    private long createTime;
    private String fileName;
    private String fileMd5;
    private String mimeType;
    private String ownerId;
    /**
     * totalSize and uploadedBytes are independent here; no setter clamps uploadedBytes to
     * totalSize or keeps either one non-negative.
     */
    private long totalSize;
    private String token;
    private String bizType;
    private String region;
    private String bucketName;
    private String objectKey;
    private String sessionId;
    private String chunkUrl;
    private String callbackUrl;
    private String ext1;
    private String ext2;
    /**
     * Changes only through setCompleted or the full constructor; nothing here sets it when
     * uploadedBytes reaches totalSize.
     */
    private boolean completed;
    private long expireTime;
    /**
     * A plain long that nothing here increments; a caller must read it, add to it and write it
     * back with setRetryTimes.
     */
    private long retryTimes;
    private long lastModified;
    private String thumbUrl;
    private String title;
    private String subtitle;
    private String description;
    /**
     * With no setter, the full constructor is the only shown way to give this a value; on any
     * other instance it stays null.
     */
    private Integer version;
    private long uploadedBytes;
    private String localPath;
    private String remotePath;
    private long startTime;
    private long endTime;

    /**
     * Leaves every field at its Java default: references null, numbers 0 and completed false. The
     * needed fields must be filled in afterwards through the setters.
     */
    public BackupRecordEntity() {
    }
    /**
     * Copies each argument into the field of the same name, but the parameter order differs from
     * the field order. localPath and remotePath follow ownerId, and createTime, uploadedBytes,
     * startTime and endTime follow completed. Long runs of String and long parameters sit side by
     * side, so two swapped arguments still compile and store values in the wrong fields; check
     * every call site by parameter name.
     */
    public BackupRecordEntity(Long recordId, String uploadKey, String fileName, String fileMd5, String mimeType, String ownerId, String localPath, String remotePath, long totalSize, String token, String bizType, String region, String bucketName, String objectKey, String sessionId, String chunkUrl, String callbackUrl, String ext1, String ext2, boolean completed, long createTime, long uploadedBytes, long startTime, long endTime, long expireTime, long retryTimes, long lastModified, String thumbUrl, String title, String subtitle, String description, Integer version) {
        this.recordId = recordId;
        this.uploadKey = uploadKey;
        this.fileName = fileName;
        this.fileMd5 = fileMd5;
        this.mimeType = mimeType;
        this.ownerId=ownerId;
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.totalSize = totalSize;
        this.token = token;
        this.bizType = bizType;
        this.region = region;
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.sessionId = sessionId;
        this.chunkUrl = chunkUrl;
        this.callbackUrl = callbackUrl;
        this.ext1 = ext1;
        this.ext2 = ext2;
        this.completed = completed;
        this.createTime = createTime;
        this.uploadedBytes = uploadedBytes;
        this.startTime = startTime;
        this.endTime = endTime;
        this.expireTime = expireTime;
        this.retryTimes = retryTimes;
        this.lastModified = lastModified;
        this.thumbUrl = thumbUrl;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.version = version;
    }

    public Long getRecordId() {
        return this.recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }


    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public String getUploadKey() {
        return uploadKey;
    }

    public void setUploadKey(String uploadKey) {
        this.uploadKey = uploadKey;
    }

    public long getUploadedBytes() {
        return uploadedBytes;
    }

    public void setUploadedBytes(long uploadedBytes) {
        this.uploadedBytes = uploadedBytes;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getChunkUrl() {
        return chunkUrl;
    }

    public void setChunkUrl(String chunkUrl) {
        this.chunkUrl = chunkUrl;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(long retryTimes) {
        this.retryTimes = retryTimes;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the boxed value as it is; assigning it to an int unboxes it and throws
     * NullPointerException when version was never set.
     */
    public Integer getVersion() {
        return version;
    }
}
