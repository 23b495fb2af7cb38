/*
 * Defines how themes are listed: a view type per position, creating a RoleItemHolder, and binding
 * one ThemeItem into it. ThemeItem is a named theme, and DefaultTheme is the nameless default that
 * equals keeps apart from named themes.
 */
package business.surdoc.presenter3;

import android.view.ViewGroup;

import business.solroza.view3.RoleItemHolder;

public interface ThemeAdapter {
	/**
	 * @return 主题样式
	 */
	int getViewType(int position);

	RoleItemHolder createViewHolder(ViewGroup parent, int viewType);

	void bindViewHolder(final RoleItemHolder holder,
	                            final int position,
	                            final ThemeItem theme,
	                            final int viewType);


	/**
	 * 主题项
	 */
	class ThemeItem {
		private String name = "";

		public ThemeItem(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		@Override
		public boolean equals(Object obj) {
			// A DefaultTheme never equals a plain ThemeItem in either direction: new
			// ThemeItem("").equals(new DefaultTheme()) is false here, and DefaultTheme.equals
			// accepts only another DefaultTheme.
			if (obj instanceof ThemeItem
					&& !(obj instanceof DefaultTheme)) {
				ThemeItem item = (ThemeItem) obj;
				return item.name.equals(this.name);
			}

			return false;
		}
	}

	/**
	 * 默认主题
	 */
	class DefaultTheme extends ThemeItem {

		public DefaultTheme() {
			super("");
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof DefaultTheme;
		}
	}
}
