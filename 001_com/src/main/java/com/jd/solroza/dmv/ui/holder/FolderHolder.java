/*
 * Caches the icon, name, path, check box and open button views of one folder row in the file list.
 */
package com.jd.solroza.dmv.ui.holder;

import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 文件列表中一个文件夹行的控件
 */
public class FolderHolder {

	public ImageView icon;
	public TextView title;
	public TextView path;
	public CheckBox check;
	public ImageButton open;
}
