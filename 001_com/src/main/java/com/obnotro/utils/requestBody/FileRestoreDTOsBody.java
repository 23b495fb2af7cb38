/*
 * Names the file with its share id and link token, plus an int type and a target id. All are set
 * once in the constructor and never read by this class.
 */
package com.obnotro.utils.requestBody;

/**
 * 从回收站还原文件（请求体）
 */
public class FileRestoreDTOsBody {

    private String id;
    private String sharefileId;
    private String sharelinkToken;
    private int type;
    private String targetId;

    public FileRestoreDTOsBody(String id, String sharefileId, String sharelinkToken, int type, String targetId) {
        this.id = id;
        this.sharefileId = sharefileId;
        this.sharelinkToken = sharelinkToken;
        this.type = type;
        this.targetId = targetId;
    }
}
