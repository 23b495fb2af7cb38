/*
 * Keeps the set of selected local files, keyed by SurUtil.getFileKey and guarded by a private
 * lock. select toggles an item in or out. selectAll fills the set with only the non-directory
 * entries of a collection. getSelectedList copies the current values out. Setting the select-all
 * flag stores it and leaves the set unchanged.
 */
package business.solroza.model;

import business.solroza.utils.SurUtil;

import com.obnotro.bean3.BaseFile;
import com.obnotro.bean3.LocalFileInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LocalFileSelection implements SelectionModel {
    private final Object lock = new Object();
    private Map<String, LocalFileInfo> fileMap = new HashMap<>();
    private boolean selectAll = false;

    @Override
    public boolean isSelected(BaseFile baseFile) {
        // Casts to LocalFileInfo, so passing any other BaseFile subtype throws ClassCastException.
        return containsFile((LocalFileInfo) baseFile);
    }

    //getter setter
    private Map<String, LocalFileInfo> getFileMap() {
        return fileMap;
    }

    @Override
    public boolean isSelectAll() {
        return selectAll;
    }

    @Override
    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    //tool
    private String keyOf(BaseFile fileItem) {
        return SurUtil.getFileKey(fileItem);
    }

    //same as @toggle
    @Override
    public void select(BaseFile fileItem) {
        synchronized (lock) {
            // Acts as a toggle: a second call with the same key undoes the first, so select(a)
            // followed by select(a) leaves a unselected. When the item is added, it must be a
            // LocalFileInfo.
            if (getFileMap().containsKey(keyOf(fileItem))) {
                getFileMap().remove(keyOf(fileItem));
            } else {
                getFileMap().put(keyOf(fileItem), (LocalFileInfo) fileItem);
            }
        }
    }

    public boolean containsFile(LocalFileInfo fileItem) {
        synchronized (lock) {
            return getFileMap().containsKey(keyOf(fileItem));
        }
    }

    @Override
    public void selectAll(Collection fileItemList) {
        synchronized (lock) {
            getFileMap().clear();
            // The raw collection is cast without a check, and each element is treated as a
            // LocalFileInfo.
            for (LocalFileInfo localFileInfo : (Collection<LocalFileInfo>) fileItemList) {
                // Directories are skipped. Selecting all of a listing with 3 files and 2 folders
                // gives a selected count of 3.
                if (!localFileInfo.isDir()) {
                    getFileMap().put(keyOf(localFileInfo), localFileInfo);
                }
            }
        }
    }

    @Override
    public void clearSelection() {
        synchronized (lock) {
            getFileMap().clear();
        }
    }

    @Override
    public ArrayList<LocalFileInfo> getSelectedList() {
        ArrayList<LocalFileInfo> list = new ArrayList<>();
        synchronized (lock) {
            list.addAll(getFileMap().values());
        }
        return list;
    }

    @Override
    public int getSelectedCount() {
        return getFileMap().size();
    }


}
