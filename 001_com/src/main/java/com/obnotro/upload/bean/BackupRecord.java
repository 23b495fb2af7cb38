/*
 * Adds to an upload job a folderNames array, which is returned as the same array that was set, and
 * a rootFolderId that has a setter but no getter.
 */
package com.obnotro.upload.bean;

/**
 * 备份任务：上传前先在目标下逐级建好文件夹
 */
public class BackupRecord extends UploadRecord {

    private String[] folderNames;
    private String rootFolderId;

    public String[] getFolderNames() {
        return folderNames;
    }

    public void setFolderNames(String[] folderNames) {
        this.folderNames = folderNames;
    }

    public void setRootFolderId(String rootFolderId) {
        this.rootFolderId = rootFolderId;
    }
}
