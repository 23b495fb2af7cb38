/*
 * One upload job: the source name, the destination save path and name, the parent and share ids,
 * an ondup mode, the encryption flag and its temp file, and a nested UploadState. The class
 * implements Serializable, so a record can be put in an Intent or Bundle as a Serializable extra.
 */
package com.obnotro.upload.bean;

import java.io.Serializable;

/**
 * 上传任务：要上传的文件、目标位置与上传状态
 */
public class UploadRecord implements Serializable {

    /**
     * _id is a nullable Long, so a record can exist before it has a stored id.
     */
    private Long _id;
    private String uploadName;
    private String savePath;
    private String saveName;
    /**
     * The enc-temp pair is independent of the save pair, and nothing here requires it to be set
     * when useEnc is true.
     */
    private String encTempPath;
    private String encTempName;
    private String parentId;
    private String shareFileId;
    /**
     * ondup is a free-form String, so its accepted values are decided by callers and the server,
     * not checked here.
     */
    private String ondup;
    /**
     * convert, date and cachePrivateKey have setters but no getters in this class.
     */
    private boolean convert;
    private long date;
    private boolean useEnc;
    private String cachePrivateKey;
    private UploadState uploadState;

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getUploadName() {
        return uploadName;
    }

    public void setUploadName(String uploadName) {
        this.uploadName = uploadName;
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

    public String getEncTempPath() {
        return encTempPath;
    }

    public void setEncTempPath(String encTempPath) {
        this.encTempPath = encTempPath;
    }

    public String getEncTempName() {
        return encTempName;
    }

    public void setEncTempName(String encTempName) {
        this.encTempName = encTempName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getShareFileId() {
        return shareFileId;
    }

    public void setShareFileId(String shareFileId) {
        this.shareFileId = shareFileId;
    }

    public String getOndup() {
        return ondup;
    }

    public void setOndup(String ondup) {
        this.ondup = ondup;
    }

    public void setConvert(boolean convert) {
        this.convert = convert;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isUseEnc() {
        return useEnc;
    }

    public void setUseEnc(boolean useEnc) {
        this.useEnc = useEnc;
    }

    public void setCachePrivateKey(String cachePrivateKey) {
        this.cachePrivateKey = cachePrivateKey;
    }

    public UploadState getUploadState() {
        return uploadState;
    }

    public void setUploadState(UploadState uploadState) {
        this.uploadState = uploadState;
    }
}
