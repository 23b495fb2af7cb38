/*
 * Builds square grid cells for a list of media paths, each an image view with a check box in its
 * top-right corner, built in code. getView hands each thumbnail load to Util.imgExcute with
 * imgCallBack as the receiver, and imgCallBack keeps every bitmap it gets so that clear can
 * recycle them. A box is checked when its path is in filelist, and taps go to OnItemClickClass
 * along with the cell's check box.
 */
package com.jd.solroza.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册中的图片(或视频)网格：缩略图与选择框，点击交给OnItemClickClass
 */
public class ImgsAdapter extends BaseAdapter {

	private Context context;
	private List<String> data;
	private OnItemClickClass onItemClickClass;
	private int type;
	private List<String> filelist;
	private Util util;
	/**
	 * Every cell view getView has created, in creation order. returnallViews hands out this same
	 * list.
	 */
	private List<View> holderlist = new ArrayList<View>();
	/**
	 * Each non-null bitmap delivered to imgCallBack, kept so that clear can recycle it.
	 */
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private boolean isSelectAll = false;

	public ImgsAdapter(Context context, List<String> data, OnItemClickClass onItemClickClass, int type,
			List<String> filelist) {
		this.context = context;
		this.data = data;
		this.onItemClickClass = onItemClickClass;
		this.type = type;
		this.filelist = filelist;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			// Four cells fit across the screen width: on a 1080 px wide display each cell is 270
			// px square, and integer division drops any remainder.
			int size = context.getResources().getDisplayMetrics().widthPixels / 4;
			FrameLayout item = new FrameLayout(context);
			item.setLayoutParams(new AbsListView.LayoutParams(size, size));
			holder = new Holder();
			holder.imageView = new ImageView(context);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			item.addView(holder.imageView, new FrameLayout.LayoutParams(size, size));
			holder.checkBox = new CheckBox(context);
			// The check box takes no touches itself, so a tap anywhere on the cell reaches the
			// cell's click listener, and the receiver of OnItemClick decides the check state.
			holder.checkBox.setClickable(false);
			item.addView(holder.checkBox, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			item.setTag(holder);
			holderlist.add(item);
			convertView = item;
		} else {
			holder = (Holder) convertView.getTag();
		}
		String path = data.get(position);
		// Blank a reused cell and tag it with its new position before loading, so its old
		// thumbnail is not left showing and imgCallBack can drop a late result for the previous
		// position.
		holder.imageView.setImageBitmap(null);
		holder.imageView.setTag(position);
		util.imgExcute(holder.imageView, imgCallBack, position, type, path);
		// A null filelist leaves every box unchecked.
		holder.checkBox.setChecked(filelist != null && filelist.contains(path));
		// A new listener is set on every bind because it captures this call's position, and reused
		// cells change position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickClass != null) {
					onItemClickClass.OnItemClick(v, position, holder.checkBox);
				}
			}
		});
		return convertView;
	}

	private ImgCallBack imgCallBack = new ImgCallBack() {
		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap, int position) {
			if (bitmap != null) {
				bitmaps.add(bitmap);
				// A bitmap whose view has been rebound to another position is not shown, but it
				// stays in bitmaps for clear.
				if (Integer.valueOf(position).equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	};

	public List<View> returnallViews() {
		return holderlist;
	}

	public boolean isSelectAll() {
		return isSelectAll;
	}

	public void setSelectAll(boolean isSelectAll) {
		this.isSelectAll = isSelectAll;
	}

	/** 释放缩略图 */
	public void clear() {
		// Already recycled bitmaps are skipped and the list is emptied afterwards, so a second
		// call does nothing. Call it only when the grid no longer draws these thumbnails, since a
		// recycled bitmap cannot be drawn.
		for (Bitmap bitmap : bitmaps) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		bitmaps.clear();
	}

	public class Holder {
		public ImageView imageView;
		public CheckBox checkBox;
	}

	public interface OnItemClickClass {
		public void OnItemClick(View v, int Position, CheckBox checkBox);
	}
}
