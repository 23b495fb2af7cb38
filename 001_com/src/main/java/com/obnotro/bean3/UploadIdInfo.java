/*
 * Wraps a single temporary upload id string, which reads null until setTempUploadId stores one.
 */
package com.obnotro.bean3;

/**
 * 后台回传的上传id
 */
public class UploadIdInfo implements BaseBean {

    private String tempUploadId;

    public String getTempUploadId() {
        return tempUploadId;
    }

    public void setTempUploadId(String tempUploadId) {
        this.tempUploadId = tempUploadId;
    }
}
