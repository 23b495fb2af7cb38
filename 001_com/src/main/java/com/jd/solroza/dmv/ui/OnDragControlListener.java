/*
 * Callbacks for item drag control: showing actions, toggling back, and running actions by
 * position.
 */
package com.jd.solroza.dmv.ui;

public interface OnDragControlListener {
    public void onShowActions(final int position);

    public void onShowBack();

    public void onCancelBack();

    public void onAction(int action, int position);
}
