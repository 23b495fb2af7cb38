/*
 * List adapter that shows each folder with a fixed folder icon, its display name and its full path
 * from the DMV controller. It passes the card layout ids to B2_0_ListAdapter but inflates its own
 * list_path_item rows, and it keeps their views in a FolderHolder tag so they can be reused. The
 * folder list goes into the inherited folderInfoData field, which getCount and getItem read.
 */
package com.jd.solroza.dmv.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import business.solroza.R;

import com.jd.solroza.B2_0_ListAdapter;
import com.jd.solroza.dmv.DMVController;
import com.jd.solroza.dmv.beans.FileFather;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.dmv.ui.holder.FolderHolder;
import com.jd.solroza.services.ServiceContainer;

import java.util.List;

public class PathAdapter extends B2_0_ListAdapter {
    private LayoutInflater mInflater;
    /**
     * Fetched once from the service container; it supplies the path text for every row.
     */
    protected DMVController dmvController = null;

    public PathAdapter(Context context, List<FolderInfo> folderInfoData) {
        super(context, R.layout.activity_listviews_expandablelistitem_card,
                R.id.activity_expandablelistitem_card_title, R.id.activity_expandablelistitem_card_content);
        this.mInflater = LayoutInflater.from(context);
        this.folderInfoData = folderInfoData;
        this.dmvController = ServiceContainer.getInstance().getDMVController(context);
    }

    @Override
    public int getCount() {
        return folderInfoData.size();
    }

    @Override
    public FileFather getItem(int position) {
        return folderInfoData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderHolder folderHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_path_item, null);
            folderHolder = new FolderHolder();
            folderHolder.icon = (ImageView) convertView.findViewById(R.id.iv_item);
            folderHolder.title = (TextView) convertView.findViewById(R.id.title);
            folderHolder.path = (TextView) convertView.findViewById(R.id.path);
            setActionViewResId(-1);
            convertView.setTag(folderHolder);
        } else {
            folderHolder = (FolderHolder) convertView.getTag();
        }

        setFolderHolder(folderHolder, position);
        return convertView;
    }

    private void setFolderHolder(FolderHolder folderHolder, int index) {
        FolderInfo folderInfo = folderInfoData.get(index);
        ImageView img = folderHolder.icon;
        // 显示全路径
        TextView path = folderHolder.path;
        // The controller recomputes the path on every bind.
        path.setText(dmvController.getCurrentPath(folderInfo));

        img.setImageResource(R.drawable.b2_0_folder);

        // Same naming rule as MoveAdapter: rd and pd folders get a string resource, which, once
        // set on the bean, overrides the raw name.
        TextView text = folderHolder.title;

        // 名字设置
        if (folderInfo.getCategory() != null && folderInfo.getCategory().equals("rd"))
            folderInfo.setDirNameId(R.string.dmv_received_folder_name);
        if (folderInfo.getCategory() != null && folderInfo.getCategory().equals("pd"))
            folderInfo.setDirNameId(R.string.dmv_public_folder_name);

        if (folderInfo.getDirNameId() > 0)
            text.setText(folderInfo.getDirNameId());
        else
            text.setText(folderInfo.getName());

    }

}
