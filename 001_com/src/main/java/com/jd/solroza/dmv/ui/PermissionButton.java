/*
 * A plain Button subclass with the two standard constructors, so layouts can declare it by its
 * class name.
 */
package com.jd.solroza.dmv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 多选操作栏中的按钮(下载、移动、复制、删除)
 */
public class PermissionButton extends Button {

	public PermissionButton(Context context) {
		super(context);
	}

	public PermissionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
