/*
 * Single callback that reports a clicked button's resource id together with its list position.
 */
package com.jd.solroza.dmv.ui;

/**
 * @description 按钮被点击了的监听器
 */
public interface OnItemButtonClickListener {

    public void onItemButtonClick(final int position, final int resId);

}
