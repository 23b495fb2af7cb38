/*
 * Holds only the file id; with no getter, it can be read only by reflection, as Gson does.
 */
package com.obnotro.utils.requestBody;

/**
 * 彻底删除回收站中的文件（请求体）
 */
public class FileClearDTOsBody {

    private String id;

    public FileClearDTOsBody(String id) {
        this.id = id;
    }
}
