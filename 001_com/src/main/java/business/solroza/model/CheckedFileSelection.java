/*
 * Tracks which files are selected, keyed by SurUtil.getFileKey, so two items with the same key
 * count as one selection. select copies each item's own check flag into the map. selectAll
 * replaces the map with a whole collection. getSelectedList hands out a new list built from the
 * map's values. Map changes and lookups run under one private lock, and setSelectAll stores the
 * flag and then empties the map.
 */
package business.solroza.model;

import business.solroza.utils.SurUtil;

import com.obnotro.bean3.BaseFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CheckedFileSelection implements SelectionModel<BaseFile> {
    /**
     * Guards fileMap and is held for every put, remove, clear and copy of its values.
     */
    private final Object lock = new Object();
    private Map<String, BaseFile> fileMap = new HashMap<>();
    private boolean selectAll = false;

    //getter setter
    private Map<String, BaseFile> getFileMap() {
        return fileMap;
    }

    @Override
    public boolean isSelectAll() {
        return selectAll;
    }

    @Override
    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
        // Either value of the flag empties the map, so a caller that sets true must still call
        // selectAll with the items to fill it.
        clearSelection();
    }

    //tool
    private String keyOf(BaseFile fileItem) {
        return SurUtil.getFileKey(fileItem);
    }

    @Override
    public void select(BaseFile fileItem) {
        synchronized (lock) {
            // Follows the item's isCheck state instead of toggling: a checked item is added or
            // replaces the entry under its key, and an unchecked one is removed. Removing a key
            // that is not present does nothing.
            if (fileItem.isCheck()) {
                getFileMap().put(keyOf(fileItem), fileItem);
            } else {
                getFileMap().remove(keyOf(fileItem));
            }
        }
    }

    @Override
    public boolean isSelected(BaseFile fileItem) {
        synchronized (lock) {
            return getFileMap().containsKey(keyOf(fileItem));
        }
    }

    @Override
    public void selectAll(Collection<BaseFile> fileItemList) {
        synchronized (lock) {
            // Clearing first makes the result exactly the given collection. Items that share a key
            // keep only the last one seen.
            getFileMap().clear();
            for (BaseFile baseFile : fileItemList) {
                getFileMap().put(keyOf(baseFile), baseFile);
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
    public ArrayList<BaseFile> getSelectedList() {
        ArrayList<BaseFile> list = new ArrayList<>();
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
