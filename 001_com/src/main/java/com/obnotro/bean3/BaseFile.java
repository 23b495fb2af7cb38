/*
 * Serves as the common base for file beans, holding a name, a nullable numeric id and a check flag
 * that defaults to false; FileInfo, FileVersionInfo and LimitSizeInfo inherit all three.
 */
package com.obnotro.bean3;

public class BaseFile implements BaseBean {
	private String fileName;
	private Long _id;
	private boolean isCheck;

	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public Long get_id() {
		return _id;
	}

	public void set_id(Long _id) {
		this._id = _id;
	}

	public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
