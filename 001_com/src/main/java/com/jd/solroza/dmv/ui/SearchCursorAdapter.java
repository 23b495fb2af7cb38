/*
 * Deprecated adapter that draws search rows straight from a database cursor. newView inflates the
 * search list item layout and stores a ViewHolder as its tag. bindView, which CursorAdapter calls
 * for each visible row, reads that holder back and fills it. A row is drawn as a file when the
 * cursor has a FILE_NAME column, and otherwise as a folder.
 */
package com.jd.solroza.dmv.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import business.solroza.R;

import com.obnotro.Constants;
import com.jd.util.StringUtil;

@Deprecated
public class SearchCursorAdapter extends CursorAdapter {

  private Cursor oldCursor;

  public SearchCursorAdapter(Context context,Cursor c) {
    super(context, c);
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    // Depends on newView having stored the holder as the view's tag.
    ViewHolder holder = (ViewHolder) view.getTag();
    ImageView icon = holder.icon ;
    TextView title = holder.titleTv ;
    TextView content = holder.contentTv;
    String titleStr ;
    String contentStr ;
    // The test looks at the cursor's columns, not at the row, so a file cursor draws every row as
    // a file. Folder rows show "---" in place of date and size.
    if(cursor.getColumnIndex("FILE_NAME") != -1){
      Integer extType = Constants.B2_0_FILE_EXT_MAPPING.get(StringUtil.getExt(cursor.getString(cursor.getColumnIndex("FILE_NAME"))));
      icon.setImageResource(R.drawable.b2_0_file_icon);
      if(extType != null){
        icon.getDrawable().setLevel(extType);
      }else{
        icon.getDrawable().setLevel(1);
      }
      titleStr = cursor.getString(cursor.getColumnIndex("FILE_NAME"));
      String time = StringUtil.getDate(context,cursor.getString(cursor.getColumnIndex("FILE_MODIFIED_TIME")));
      String size = StringUtil.toStringSize(cursor.getLong(cursor.getColumnIndex("FILE_SIZE")));
      contentStr = String.format("%s\t%s",time,size);
    }else{
      titleStr = cursor.getString(cursor.getColumnIndex("FOLDER_NAME"));
      icon.setImageResource(R.drawable.b2_0_folder);
      contentStr = "---";
    }

    title.setText(titleStr);
    content.setText(contentStr);
  }
  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View layout= inflater.inflate(R.layout.b2_0_search_list_item, parent, false);
    ViewHolder holder = new ViewHolder();
    holder.icon = (ImageView) layout.findViewById(R.id.item_icon);
    holder.titleTv = (TextView)layout.findViewById(R.id.item_title_tv);
    holder.contentTv = (TextView)layout.findViewById(R.id.item_content_tv);
    layout.setTag(holder);
    return layout;
  }
  
  private class ViewHolder{
    ImageView icon ;
    TextView titleTv ;
    TextView contentTv;
  }
}
