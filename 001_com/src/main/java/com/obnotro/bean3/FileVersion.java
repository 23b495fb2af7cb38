/*
 * Adds to FileInfo a list of version entries, which stays null until it is set.
 */
package com.obnotro.bean3;

import java.util.List;

/**
 * 文件及其历史版本
 */
public class FileVersion extends FileInfo {

    private List<FileVersionInfo> fileVersions;

    public List<FileVersionInfo> getFileVersions() {
        return fileVersions;
    }

    public void setFileVersions(List<FileVersionInfo> fileVersions) {
        this.fileVersions = fileVersions;
    }
}
