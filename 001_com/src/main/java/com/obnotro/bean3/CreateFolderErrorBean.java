/*
 * Reads the nested conflictId out of an error body. Neither class has setters, so their private
 * fields can only be filled by reflection-based parsing.
 */
package com.obnotro.bean3;

/**
 * 新建文件夹时同名文件夹已存在的返回数据
 */
public class CreateFolderErrorBean implements BaseBean {

    private CauseErrObj causeErrObj;

    public CauseErrObj getCauseErrObj() {
        return causeErrObj;
    }

    public static class CauseErrObj implements BaseBean {

        private String conflictId;

        public String getConflictId() {
            return conflictId;
        }
    }
}
