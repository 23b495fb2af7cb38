/*
 * Names the source file, with its share id and link token, and the target by id and share id.
 * strategy is passed on as a plain int whose values this class does not check, and every field is
 * set only in the constructor.
 */
package com.obnotro.utils.requestBody;

/**
 * 移动或复制文件（请求体）
 */
public class FileMoveDTOsBody {

    private String id;
    private String sharefileId;
    private String sharelinkToken;
    private int strategy;
    private String targetId;
    private String targetSharefileId;

    public FileMoveDTOsBody(String id, String sharefileId, String sharelinkToken, int strategy,
                            String targetId, String targetSharefileId) {
        this.id = id;
        this.sharefileId = sharefileId;
        this.sharelinkToken = sharelinkToken;
        this.strategy = strategy;
        this.targetId = targetId;
        this.targetSharefileId = targetSharefileId;
    }
}
