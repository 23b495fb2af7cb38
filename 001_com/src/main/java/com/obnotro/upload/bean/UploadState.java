/*
 * A plain mutable progress holder nested in UploadRecord. Every field has a getter and setter, and
 * nothing here checks the fields against each other.
 */
package com.obnotro.upload.bean;

import com.jd.upload.pojo.EncElement;

import java.io.Serializable;

/**
 * 上传状态：状态码、加密摘要信息、已上传偏移、续传id与错误码
 */
public class UploadState implements Serializable {

    private int state;
    private EncElement digestInfo;
    /**
     * offset and totalSize both start at 0, and this class does not keep offset at or below
     * totalSize, so callers must. For example, offset 4096 of totalSize 10240 leaves 6144 bytes
     * remaining.
     */
    private long offset;
    private long totalSize;
    private String tempUploadId;
    private String errorCode;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public EncElement getDigestInfo() {
        return digestInfo;
    }

    public void setDigestInfo(EncElement digestInfo) {
        this.digestInfo = digestInfo;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getTempUploadId() {
        return tempUploadId;
    }

    public void setTempUploadId(String tempUploadId) {
        this.tempUploadId = tempUploadId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
