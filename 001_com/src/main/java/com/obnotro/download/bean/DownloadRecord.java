/*
 * One download job, extending BaseFile: the file and share ids to fetch, the final save location,
 * a separate temp location, the digest and key strings for the content, and a DownloadState. id,
 * shareFileId, parentFileID, parentShareFileId, modifiedTime and storageKey have setters only.
 */
package com.obnotro.download.bean;

import com.obnotro.bean3.BaseFile;

/**
 * 下载任务：要下载的文件、保存位置与下载状态
 */
public class DownloadRecord extends BaseFile {

    private String id;
    /**
     * shareFileId and parentShareFileId are kept beside id and parentFileID, so one record can
     * carry both the plain and the share identity of a file and of its parent.
     */
    private String shareFileId;
    private String parentFileID;
    private String parentShareFileId;
    private long modifiedTime;
    private int version;
    private String url;
    /**
     * savePath/saveName and tempPath/tempName are two independent pairs; nothing in this class
     * ties one pair to the other.
     */
    private String savePath;
    private String saveName;
    private String tempPath;
    private String tempName;
    private String digest;
    /**
     * The key values come in three forms, storageKey, encStorageKey and cachePrivateKey. Each is a
     * String left null until it is set.
     */
    private String storageKey;
    private String encStorageKey;
    private String cachePrivateKey;
    /**
     * downloadState is null until set, so a new record has no state object to read.
     */
    private DownloadState downloadState;

    public void setId(String id) {
        this.id = id;
    }

    public void setShareFileId(String shareFileId) {
        this.shareFileId = shareFileId;
    }

    public void setParentFileID(String parentFileID) {
        this.parentFileID = parentFileID;
    }

    public void setParentShareFileId(String parentShareFileId) {
        this.parentShareFileId = parentShareFileId;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getSaveName() {
        return saveName;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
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

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setStorageKey(String storageKey) {
        this.storageKey = storageKey;
    }

    public String getEncStorageKey() {
        return encStorageKey;
    }

    public void setEncStorageKey(String encStorageKey) {
        this.encStorageKey = encStorageKey;
    }

    public String getCachePrivateKey() {
        return cachePrivateKey;
    }

    public void setCachePrivateKey(String cachePrivateKey) {
        this.cachePrivateKey = cachePrivateKey;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }
}
