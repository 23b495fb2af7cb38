/*
 * A plain mutable holder, extending BaseFile, for a file or folder on the device: its path, size,
 * last-modified value, and flags for directory and hidden.
 */
package com.obnotro.bean3;

/**
 * 本地文件（或文件夹）
 */
public class LocalFileInfo extends BaseFile {

    private String filePath;
    private String childFilePath;
    /**
     * Unset primitive fields read as defaults: count, fileSize and modifiedDate are 0, and dir and
     * hidden are false, so a bare instance looks like an empty, visible, non-directory entry.
     */
    private int count;
    private boolean dir;
    private boolean hidden;
    private long fileSize;
    private long modifiedDate;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getChildFilePath() {
        return childFilePath;
    }

    public void setChildFilePath(String childFilePath) {
        this.childFilePath = childFilePath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isDir() {
        return dir;
    }

    public void setDir(boolean dir) {
        this.dir = dir;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }
}
