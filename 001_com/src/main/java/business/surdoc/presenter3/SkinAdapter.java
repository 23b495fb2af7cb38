/*
 * Defines how a list of skins is shown: a view type per position, creating a SkinViewHolder, and
 * binding one SkinItem into it. SkinItem holds a title, a name and an image URL, and two items are
 * equal when all three strings match. RemoteSkin and BuiltinSkin differ only in how they are
 * built.
 */
package business.surdoc.presenter3;

import android.view.ViewGroup;

import business.surdoc.view3.SkinViewHolder;

public interface SkinAdapter {
	/**
	 * 顶部或者底部样式
	 */
	int getViewType(int position);

	/**
	 * 创建ViewHolder
	 */
	SkinViewHolder createViewHolder(ViewGroup parent, int viewType);

	/**
	 * 绑定ViewHolder
	 */
	void bindViewHolder(final SkinViewHolder holder,
								final int position,
								final SkinItem item,
								final int viewType);

	/**
	 * 皮肤项
	 */
	class SkinItem {
		private String title = "";
		private String name = "";
		private String imageUrl = "";

		public SkinItem(String title,
						String name,
						String imageUrl) {
			this.title = title;
			this.name = name;
			this.imageUrl = imageUrl;
		}

		public String getTitle() {
			return title;
		}

		public String getName() {
			return name;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		@Override
		public boolean equals(Object obj) {
			// Uses instanceof, so a RemoteSkin and a BuiltinSkin with the same three strings count
			// as equal, and comparing with null returns false.
			if (obj instanceof SkinItem) {
				SkinItem item = (SkinItem) obj;
				return item.title.equals(this.title)
						&& item.name.equals(this.name)
						&& item.imageUrl.equals(this.imageUrl);
			}

			return false;
		}
	}

	/**
	 * 导入新皮肤
	 */
	class RemoteSkin extends SkinItem {

		public RemoteSkin(String title, String name, String imageUrl) {
			super(title, name, imageUrl);
		}
	}

	/**
	 * 程序自带的皮肤
	 */
	class BuiltinSkin extends SkinItem {

		/**
		 * A built-in skin always gets an empty name.
		 */
		public BuiltinSkin(String title, String imageUrl) {
			super(title, "", imageUrl);
		}
	}
}
