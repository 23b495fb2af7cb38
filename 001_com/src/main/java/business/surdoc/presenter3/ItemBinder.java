/*
 * Binds one list item of type T to its holder at the given position.
 */
package business.surdoc.presenter3;

import business.solroza.view3.ItemHolder;

public interface ItemBinder<T> {

    void bindItem(ItemHolder itemHolder, int position, T item);
}
