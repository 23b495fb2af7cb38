/*
 * Holds an upload's reported offset and range as two strings that are null until set; callers must
 * parse them before doing arithmetic.
 */
package com.obnotro.bean3;

/**
 * 后台回传的已上传的字节
 */
public class UploadOffsetInfo implements BaseBean {

    private String Offset;

    private String Range;

    public String getOffset() {
        return Offset;
    }

    public void setOffset(String offset) {
        Offset = offset;
    }

    public String getRange() {
        return Range;
    }

    public void setRange(String range) {
        Range = range;
    }
}
