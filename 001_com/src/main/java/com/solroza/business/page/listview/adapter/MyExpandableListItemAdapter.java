/*
 * Expandable list adapter over testInfo items. Each title row shows the item's file name and a
 * checkbox that is visible only while showLeft is set. The constructor gives the base adapter the
 * card layout and its title and content ids, then adds the items.
 */
package com.solroza.business.page.listview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.annotations.NonNull;
import com.nhaarman.listviewanimations.itemmanipulation.expandablelistitem.ExpandableListItemAdapter;
import com.solroza.business.bean.testInfo;
import com.solroza.business.page.R;

import java.util.List;

public class MyExpandableListItemAdapter extends ExpandableListItemAdapter<testInfo> {
	private final Context mContext;
	private boolean showLeft = false;

	public MyExpandableListItemAdapter(final Context context,
			List<testInfo> items) {
		super(context,
				R.layout.activity_listviews_expandablelistitem_card,
				R.id.activity_expandablelistitem_card_title,
				R.id.activity_expandablelistitem_card_content);
		mContext = context;
		addAll(items);
	}

	public boolean isShowLeft() {
		return showLeft;
	}

	public void setShowLeft(boolean showLeft) {
		// notifyDataSetChanged makes the list rebuild its title rows, so the checkbox visibility
		// follows the new flag.
		this.showLeft = showLeft;
		notifyDataSetChanged();
	}

	@Override
	public @NonNull
	View getTitleView(int position, View convertView, @NonNull ViewGroup parent) {

		LayoutInflater inflters = LayoutInflater.from(mContext);
		// Inflates a new row on every call and ignores convertView, so the checkbox starts in its
		// layout's default state each time.
		View view = inflters.inflate(R.layout.list_title_item, null);
		TextView tv = (TextView) view.findViewById(R.id.title);
		tv.setText(getItems().get(position).getFileName());
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);

		// GONE rather than INVISIBLE, so a hidden checkbox takes no space in the row.
		if (showLeft)
			checkBox.setVisibility(View.VISIBLE);
		else
			checkBox.setVisibility(View.GONE);
		return view;
	}



	@Override
	public @NonNull
	View getContentView(int position, View convertView, @NonNull ViewGroup parent) {
		// Returns the view the base passes in unchanged, without filling any content.
		return convertView;
	}

}
