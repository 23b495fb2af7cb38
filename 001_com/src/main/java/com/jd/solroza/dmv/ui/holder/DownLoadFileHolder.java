/*
 * Holds the views of one row in the local downloaded-files list, plus the row's pending icon load,
 * which can be cancelled when the row is reused.
 */
package com.jd.solroza.dmv.ui.holder;

import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import business.surdoc.view.RoundProgressBar;

/**
 * 本地(已下载)列表中一行的控件
 */
public class DownLoadFileHolder {

	public ImageView icon;
	public TextView title;
	public TextView message;
	public CheckBox check;
	public RoundProgressBar roundProgressBar;
	public ImageButton delete;
	public FileHolder.ImageRequest imageRequest;
}
