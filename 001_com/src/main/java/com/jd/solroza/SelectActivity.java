/*
 * Abstract activity that holds the Selector a subclass sets; select mode reads false until a
 * Selector is set.
 */
package com.jd.solroza;

import com.jd.solroza.dmv.ui.Selector;

/**
 * 带多选功能的列表画面：多选由Selector(列表的适配器)完成
 */
public abstract class SelectActivity<T> extends BaseActivity {

	private Selector<T> selector;

	public Selector<T> getSelector() {
		return selector;
	}

	public void setSelector(Selector<T> selector) {
		this.selector = selector;
	}

	public boolean getSelectMode() {
		return selector != null && selector.getSelectMode();
	}
}
