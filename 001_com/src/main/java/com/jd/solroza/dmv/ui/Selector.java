/*
 * Contract for a list that can enter a multi-select mode, select or clear items and report which
 * items are selected.
 */
package com.jd.solroza.dmv.ui;

import java.util.List;

public interface Selector<E> {
    void startSelectMode();
    void stopSelectMode();
    boolean  getSelectMode();
    void selectAll();
    void disSelectAll();
    public List<E> getSelectResult();
    public void onClickSelectView(int type);
    public void onSelect(int arg2);
    public void onDisSelect(int arg2);

}
