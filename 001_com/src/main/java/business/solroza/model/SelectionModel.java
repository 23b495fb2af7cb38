/*
 * Declares selection state for a file list: single and bulk selection, a select-all flag,
 * clearing, membership checks, and the selected items with their count.
 */
package business.solroza.model;

import com.obnotro.bean3.BaseFile;

import java.util.ArrayList;
import java.util.Collection;

public interface SelectionModel<T extends BaseFile> {
    void select(BaseFile file);
    void selectAll(Collection<T> files);
    void setSelectAll(boolean isSelectAll);
    boolean isSelectAll();
    void clearSelection();
    boolean isSelected(T file);
    ArrayList<T> getSelectedList();
    int getSelectedCount();
}
