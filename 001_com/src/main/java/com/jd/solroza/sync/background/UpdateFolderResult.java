/*
 * Carries the folder-change reply: value is "0" when the server returned no entries and "1"
 * otherwise, and folderList holds the filtered folders, left null in the empty case.
 */
package com.jd.solroza.sync.background;

import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.services.http.HttpResult;

import java.util.ArrayList;

public class UpdateFolderResult extends HttpResult {
    private ArrayList<FolderInfo> folderList;
    private String value;

    public ArrayList<FolderInfo> getFolderList() {
        return folderList;
    }

    public void setFolderList(ArrayList<FolderInfo> list) {
        this.folderList = list;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
