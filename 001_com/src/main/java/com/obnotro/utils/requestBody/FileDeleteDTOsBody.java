/*
 * Names the file by id and, for a file reached through a share, by share id and link token; only
 * the token has a getter.
 */
package com.obnotro.utils.requestBody;

/**
 * 删除文件（请求体）
 */
public class FileDeleteDTOsBody {

    private String id;
    private String sharefileId;
    private String sharelinkToken;

    public FileDeleteDTOsBody(String id, String sharefileId, String sharelinkToken) {
        this.id = id;
        this.sharefileId = sharefileId;
        this.sharelinkToken = sharelinkToken;
    }

    public String getSharelinkToken() {
        return sharelinkToken;
    }
}
