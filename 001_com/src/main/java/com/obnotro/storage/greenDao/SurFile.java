/*
 * One row of table SUR_FILE: a cloud file or folder cached for the list. It holds a local rowId
 * key, the server's id, pid and pids, path, size, digest, key strings, version, a sharing flag and
 * creator and updater details. Values arrive through one all-fields constructor, and only rowId
 * has a setter.
 */
package com.obnotro.storage.greenDao;

/**
 * Entity for table "SUR_FILE": a cloud file or folder cached for the file list.
 */
public class SurFile {

    /**
     * rowId is a nullable Long, separate from the server id. greenDAO treats a null key as not yet
     * stored and assigns one on insert.
     */
    private Long rowId;
    private String name;
    private String contentDigest;
    private String createBy;
    private long createTime;
    private String creator;
    private String description;
    private String tags;
    private String encStorageKey;
    private String fileVersionId;
    private int fileVersionNo;
    /**
     * fileIsShared and type are ints whose meaning comes from the values written in; this class
     * checks none of them.
     */
    private int fileIsShared;
    private String id;
    private String path;
    private String pid;
    /**
     * pid and pids are independent strings, and the class never checks that they agree.
     */
    private String pids;
    private String privs;
    /**
     * size, createTime and updateTime are primitive longs, so an absent value is held as 0, not
     * null.
     */
    private long size;
    private String storageKey;
    private int type;
    private String updateBy;
    private long updateTime;
    private String updator;

    /**
     * Arguments follow the field order exactly. Many neighbors share a type, so swapping two of
     * them, such as createTime and updateTime, still compiles but stores the wrong values.
     */
    public SurFile(Long rowId, String name, String contentDigest, String createBy, long createTime, String creator, String description, String tags, String encStorageKey, String fileVersionId, int fileVersionNo, int fileIsShared, String id, String path, String pid, String pids, String privs, long size, String storageKey, int type, String updateBy, long updateTime, String updator) {
        this.rowId = rowId;
        this.name = name;
        this.contentDigest = contentDigest;
        this.createBy = createBy;
        this.createTime = createTime;
        this.creator = creator;
        this.description = description;
        this.tags = tags;
        this.encStorageKey = encStorageKey;
        this.fileVersionId = fileVersionId;
        this.fileVersionNo = fileVersionNo;
        this.fileIsShared = fileIsShared;
        this.id = id;
        this.path = path;
        this.pid = pid;
        this.pids = pids;
        this.privs = privs;
        this.size = size;
        this.storageKey = storageKey;
        this.type = type;
        this.updateBy = updateBy;
        this.updateTime = updateTime;
        this.updator = updator;
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public String getName() {
        return name;
    }

    public String getContentDigest() {
        return contentDigest;
    }

    public String getCreateBy() {
        return createBy;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreator() {
        return creator;
    }

    public String getDescription() {
        return description;
    }

    public String getTags() {
        return tags;
    }

    public String getEncStorageKey() {
        return encStorageKey;
    }

    public String getFileVersionId() {
        return fileVersionId;
    }

    public int getFileVersionNo() {
        return fileVersionNo;
    }

    public int getFileIsShared() {
        return fileIsShared;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getPid() {
        return pid;
    }

    public String getPids() {
        return pids;
    }

    public String getPrivs() {
        return privs;
    }

    public long getSize() {
        return size;
    }

    public String getStorageKey() {
        return storageKey;
    }

    public int getType() {
        return type;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUpdator() {
        return updator;
    }
}
