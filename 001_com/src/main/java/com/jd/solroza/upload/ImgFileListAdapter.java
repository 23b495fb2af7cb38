/*
 * Adapter that builds each row in code, a square thumbnail beside two text lines, from maps keyed
 * showname, filecount and imgpath. Thumbnails are requested through Util.imgExcute with the
 * adapter's type and delivered to imgCallBack. The callback keeps every bitmap it receives so that
 * clear can recycle them all later.
 */
package com.jd.solroza.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本地相册(媒体文件夹)列表：缩略图、文件夹名(showname)、文件数(filecount)
 */
public class ImgFileListAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, String>> data;
	private int type;
	private Util util;
	/**
	 * Every bitmap delivered so far, including ones no longer shown; it grows until clear is
	 * called.
	 */
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	public ImgFileListAdapter(Context context, List<HashMap<String, String>> data, int type) {
		this.context = context;
		this.data = data;
		this.type = type;
		this.util = new Util(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// 64dp converted to pixels: a density of 2.0 gives 128 pixels per side.
			int size = (int) (64 * context.getResources().getDisplayMetrics().density);
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			holder = new Holder();
			holder.photo = new ImageView(context);
			holder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			row.addView(holder.photo, new LinearLayout.LayoutParams(size, size));
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			holder.name = new TextView(context);
			holder.count = new TextView(context);
			texts.addView(holder.name);
			texts.addView(holder.count);
			row.addView(texts);
			row.setTag(holder);
			convertView = row;
		} else {
			// A reused row brings back the Holder stored in its tag, so no views are looked up or
			// created again.
			holder = (Holder) convertView.getTag();
		}
		HashMap<String, String> item = data.get(position);
		holder.name.setText(item.get("showname"));
		// The count is shown as the map's string, not looked up as a resource id.
		holder.count.setText(item.get("filecount"));
		// Clearing the image and tagging the view with its position before the request lets a
		// reused row discard thumbnails that belong to an earlier position.
		holder.photo.setImageBitmap(null);
		holder.photo.setTag(position);
		if (item.get("imgpath") != null) {
			// Rows without an imgpath keep an empty thumbnail.
			util.imgExcute(holder.photo, imgCallBack, position, type, item.get("imgpath"));
		}
		return convertView;
	}

	private ImgCallBack imgCallBack = new ImgCallBack() {
		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap, int position) {
			if (bitmap != null) {
				bitmaps.add(bitmap);
				// The bitmap is set only if the view still shows the same position. For example, a
				// row reused from position 3 to position 10 ignores the late result for 3, but
				// that bitmap is still kept for clear.
				if (Integer.valueOf(position).equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	};

	/** 释放缩略图 */
	public void clear() {
		// Recycled bitmaps can no longer be drawn, so call clear only once the list has stopped
		// showing these thumbnails.
		for (Bitmap bitmap : bitmaps) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		bitmaps.clear();
	}

	class Holder {
		ImageView photo;
		TextView name;
		TextView count;
	}
}
