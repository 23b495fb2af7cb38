/*
 * Binds a list of file paths to checkbox rows for LocalFilesActivity. Each row shows an icon
 * chosen by extension, the file name and its size, and is checked when the activity's fileList
 * contains its path. Row clicks are forwarded to an OnItemClickClass callback with the position
 * and that row's checkbox, so the activity, not the adapter, keeps the selection. Each newly
 * inflated row is recorded so the activity can change all existing checkboxes at once.
 */
package com.jd.solroza.upload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import business.solroza.R;

import com.android.annotations.NonNull;
import com.android.annotations.Nullable;
import com.obnotro.Constants;
import com.jd.solroza.dmv.ui.holder.FileHolder;
import com.jd.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFilesAdapter extends BaseAdapter{

	private Context context;
	private List<String> data;
	private OnItemClickClass onItemClickClass;
	private boolean isSelectAll = false;
	/**
	 * Each view inflated in getView; recycled views are not added again. returnallViews exposes
	 * it.
	 */
	private List<View> holderlist;
	
	protected String[] file_exts;
	private LayoutInflater mInflater;
	
	public List<String> getData() {
		return data;
	}

	public void setData(List<String> data) {
		this.data = data;
	}

	public LocalFilesAdapter(Context context, List<String> data,OnItemClickClass onItemClickClass) {
		this.context = context;
		this.data = data;
		this.onItemClickClass=onItemClickClass;
		holderlist=new ArrayList<View>();
		mInflater = LayoutInflater.from(context);
		file_exts = context.getResources().getStringArray(R.array.file_exts);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	public long getItemId(int arg0) {
		// The row id is just its position.
		return arg0;
	}

	public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		FileHolder fileHolder;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.list_title_item, parent, false);
			fileHolder = new FileHolder();
			fileHolder.icon = (ImageView) convertView.findViewById(R.id.iv_item);
			fileHolder.title = (TextView) convertView.findViewById(R.id.title);
			fileHolder.time = (TextView) convertView.findViewById(R.id.time);
			fileHolder.size = (TextView) convertView.findViewById(R.id.size);
			fileHolder.check = (CheckBox) convertView.findViewById(R.id.checkBox1);
			fileHolder.open = (ImageButton) convertView.findViewById(R.id.bt_open);

			fileHolder.check.setVisibility(View.VISIBLE);
			// The checkbox ignores taps so the whole row's listener does the toggling.
			fileHolder.check.setClickable(false);
			fileHolder.open.setVisibility(View.GONE);

			holderlist.add(convertView);


			convertView.setTag(fileHolder);
		} else {
			fileHolder = (FileHolder) convertView.getTag();
		}
		// Rebound on every call because a recycled view may now show a different position.
		convertView.setOnClickListener(new OnItemClick(position,fileHolder.check));
		setFileHolder(fileHolder, position);

		return convertView;
	}
	
	class OnItemClick implements View.OnClickListener {
		int position;
		CheckBox checkBox;
		public OnItemClick(int position,CheckBox checkBox) {
			this.position = position;
			this.checkBox=checkBox;
		}
		
		@Override
		public void onClick(View v) {
			// Clicks are forwarded only when both the data list and the callback are set.
			if (data != null) {

				if (onItemClickClass != null) {

					onItemClickClass.OnItemClick(v, position, checkBox);
				}
			}
		}
	}
	public interface OnItemClickClass{
		public void OnItemClick(View v, int Position,CheckBox checkBox);
	}
	private void setFileHolder(FileHolder fileHolder, int position) {
		String filepath = data.get(position);
		File file = new File(filepath);

		ImageView icon = fileHolder.icon;
		// The extension is looked up in the mapping for a drawable level; unknown extensions get
		// level 1.
		Integer extType = Constants.B2_0_FILE_EXT_MAPPING.get(StringUtil.getExt(file.getName()));
		// The resource is set first so the level applies to this row's new drawable.
		icon.setImageResource(R.drawable.b2_0_file_icon);
		if (null != extType) {
			icon.getDrawable().setLevel(extType);
		} else {
			icon.getDrawable().setLevel(1);
		}

		TextView text = fileHolder.title;
		String fileName = file.getName();
		text.setText(fileName);

		text = fileHolder.size;
		text.setText(StringUtil.toStringSize(file.length()));
		// The context must be a LocalFilesActivity. The checked state is rebuilt from fileList on
		// every bind, so a recycled row does not keep its previous state.
		if(((LocalFilesActivity) context).fileList.contains(data.get(position))){
			
			fileHolder.check.setChecked(true);
		}
		else{
			fileHolder.check.setChecked(false);
		}
				
	}

	public List<View> returnallViews() {
		return holderlist;
	}

	public boolean isSelectAll() {
		return isSelectAll;
	}

	/**
	 * Only stored; the adapter never reads it.
	 */
	public void setSelectAll(boolean isSelectAll) {
		this.isSelectAll = isSelectAll;
	}

}
