/*
 * Recycle bin list adapter. It hands the folder and file lists to B2_0_ListAdapter, and
 * getTitleView fills each row from getItem with a name, a size or a placeholder, and a type icon.
 * Each row's delete and restore buttons call the listener set through setItemListener with that
 * row's item. While no listener is set, the buttons do nothing.
 */
package com.jd.solroza.dmv.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import business.solroza.R;

import com.jd.solroza.B2_0_ListAdapter;
import com.jd.solroza.dmv.beans.FileFather;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.util.StringUtil;
import com.obnotro.Constants;

import java.util.List;

/**
 * 回收站列表：每行可还原或彻底删除
 */
public class B2_0_RecycleBinAdapter extends B2_0_ListAdapter {

	private Context context;
	private OnRecycleItemListener itemListener;

	public B2_0_RecycleBinAdapter(Context context, List<FolderInfo> folderInfoData, List<FileInfo> fileInfoData) {
		super(context, R.layout.activity_listviews_expandablelistitem_card,
				R.id.activity_expandablelistitem_card_title, R.id.activity_expandablelistitem_card_content);
		this.context = context;
		setFolderInfoData(folderInfoData);
		setFileInfoData(fileInfoData);
	}

	public void setItemListener(OnRecycleItemListener itemListener) {
		this.itemListener = itemListener;
	}

	@Override
	public View getTitleView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Views are recycled, so every field below, including the click listeners, is set
			// again for each position.
			convertView = View.inflate(context, R.layout.b2_0_recycle_list_item, null);
		}
		final FileFather ff = getItem(position);
		TextView title = (TextView) convertView.findViewById(R.id.item_title_tv);
		TextView content = (TextView) convertView.findViewById(R.id.item_content_tv);
		ImageView icon = (ImageView) convertView.findViewById(R.id.item_icon);
		ImageButton deleteBtn = (ImageButton) convertView.findViewById(R.id.item_delete_btn);
		ImageButton rebackBtn = (ImageButton) convertView.findViewById(R.id.item_reback_btn);
		// ff is final, so each handler keeps the item of the row it was bound for; a reused view
		// gets fresh handlers.
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemListener != null) {
					itemListener.onDelete(ff);
				}
			}
		});
		rebackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemListener != null) {
					itemListener.onReback(ff);
				}
			}
		});
		if (ff instanceof FileInfo) {
			FileInfo fileInfo = (FileInfo) ff;
			title.setText(fileInfo.getName());
			try {
				// A size that is null or not a number leaves the size text empty instead of
				// failing the whole row.
				content.setText(StringUtil.toStringSize(Long.parseLong(fileInfo.getSize())));
			} catch (NumberFormatException e) {
				content.setText("");
			}
			// The extension selects a level of the file icon drawable; an extension with no entry
			// in the map gives null, and level 1 is used.
			Integer extType = Constants.B2_0_FILE_EXT_MAPPING.get(StringUtil.getExt(fileInfo.getName()));
			icon.setImageResource(R.drawable.b2_0_file_icon);
			icon.getDrawable().setLevel(extType != null ? extType : 1);
		} else {
			// Anything that is not a FileInfo is drawn as a folder, with "---" in place of a size.
			title.setText(ff.getName());
			content.setText("---");
			icon.setImageResource(R.drawable.b2_0_folder);
		}
		return convertView;
	}

	public interface OnRecycleItemListener {
		/** 还原 */
		void onReback(FileFather file);

		/** 彻底删除 */
		void onDelete(FileFather file);
	}
}
