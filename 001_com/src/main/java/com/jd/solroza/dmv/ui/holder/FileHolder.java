/*
 * Caches the views of one file row in the file list, plus the row's current icon load, which
 * ImageRequest lets the caller cancel.
 */
package com.jd.solroza.dmv.ui.holder;

import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 文件列表中一个文件行的控件
 */
public class FileHolder {

	/** 行图标的加载，可在行复用时取消 */
	public interface ImageRequest {
		void cancelRequest();
	}

	public ImageView icon;
	public TextView title;
	public TextView time;
	public TextView size;
	public TextView versionNum;
	public ImageView lockView;
	public CheckBox check;
	public ImageButton open;
	public ImageRequest imageRequest;
}
