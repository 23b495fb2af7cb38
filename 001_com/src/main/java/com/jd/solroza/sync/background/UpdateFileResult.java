/*
 * Result holding a list of FileInfo entries and a string value, each with a getter and a setter.
 * The list stays null until it is set.
 */
package com.jd.solroza.sync.background;

import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.services.http.HttpResult;

import java.util.ArrayList;

public class UpdateFileResult extends HttpResult {
    private ArrayList<FileInfo> fileList;
    private String value;

    public ArrayList<FileInfo> getFileList() {
        return fileList;
    }

    public void setFileList(ArrayList<FileInfo> list) {
        this.fileList = list;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
