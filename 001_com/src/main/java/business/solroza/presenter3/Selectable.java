package business.solroza.presenter3;

import business.solroza.model.SelectionModel;

import java.util.Collection;

/**
 * A page whose files can be selected.
 */
public interface Selectable {

    /**
     * True enters select mode and false leaves it.
     */
    void swapSelectMode(boolean isEdit);

    void selectAll(Collection selection);

    void cancelSelectAll();

    boolean isSelectMode();

    SelectionModel getSelectModel();
}
