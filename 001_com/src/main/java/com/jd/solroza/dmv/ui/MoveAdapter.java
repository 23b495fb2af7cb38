/*
 * Adapter that shows folders as equal-size grid cells, each with an icon, a display name and a
 * file count. The size of a new cell comes from the screen width passed in and from the physical
 * diagonal measured at construction, with wider gaps on screens of six inches or more.
 * setFolderInfoData replaces the list and sorts it so that special categories come first, while
 * the list given to the constructor keeps its order. Each bind may write a name resource id into
 * the FolderInfo for the rd and pd categories.
 */
package com.jd.solroza.dmv.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import business.solroza.R;

import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.services.ServiceContainer;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MoveAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<FolderInfo> folderInfoData;
    /**
     * Width in pixels that the grid spans; every cell dimension is derived from it.
     */
    private int screenWidth;
    /**
     * Gap used in the cell-size math; it is recomputed each time a new view is inflated.
     */
    private int horizontalgridSpace;
    private Context context;
    /**
     * Physical diagonal in inches, or 0.0 if measuring failed, which selects the narrow-gap
     * layout.
     */
    private double screenInches;

    public List<FolderInfo> getFolderInfoData() {
        return folderInfoData;
    }

    public void setFolderInfoData(List<FolderInfo> folderInfoData) {
        this.folderInfoData = folderInfoData;
        // Sorts the caller's list in place, so the caller also sees the new order.
        Collections.sort(this.folderInfoData, new FolderComparator());
    }

    public MoveAdapter(Context context, List<FileInfo> fileInfoData, List<FolderInfo> folderInfoData, int screenWidth) {
        this.mInflater = LayoutInflater.from(context);
        this.folderInfoData = folderInfoData;
        this.screenWidth = screenWidth;
        this.context = context;
        this.screenInches = getScreenInches();

    }

    @Override
    public int getCount() {
        return folderInfoData.size();
    }

    @Override
    public Object getItem(int index) {
        return folderInfoData.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ViewHolder folderHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.folder_grid_item, null);
            folderHolder = new ViewHolder();
            folderHolder.icon = (ImageView) convertView.findViewById(R.id.iv_item);
            folderHolder.title = (TextView) convertView.findViewById(R.id.tv_item);
            folderHolder.size = (TextView) convertView.findViewById(R.id.tv_item3);
            // Size is set only when a view is first inflated; recycled views keep it, since it
            // depends only on fields fixed at construction.
            setGirdItemSize(convertView);
            convertView.setTag(folderHolder);
        } else {
            folderHolder = (ViewHolder) convertView.getTag();

        }
        setFolderHolder(folderHolder, index, convertView);
        return convertView;
    }

    private void setFolderHolder(ViewHolder folderHolder, int index, View convertView) {
        FolderInfo folderInfo = folderInfoData.get(index);
        TextView text = null;
        // The icon drawable's level picks the picture: 3 for a shared folder directly under the
        // root, 1 otherwise. A shared folder must have a non-null parent here.
        if (folderInfo.isShared()
                && folderInfo.getParent().getId()
                        .equals(ServiceContainer.getInstance().getAppStateService().getRootDirId(context))) {
            ImageView img = folderHolder.icon;
            img.getDrawable().setLevel(3);
        } else {
            ImageView img = folderHolder.icon;
            img.getDrawable().setLevel(1);
        }

        text = folderHolder.title;
        // Changes the bean itself: rd and pd folders get a fixed string resource, which from then
        // on wins over their own name.
        if (folderInfo.getCategory() != null && folderInfo.getCategory().equals("rd"))
            folderInfo.setDirNameId(R.string.dmv_received_folder_name);
        if (folderInfo.getCategory() != null && folderInfo.getCategory().equals("pd"))
            folderInfo.setDirNameId(R.string.dmv_public_folder_name);

        // A positive resource id takes precedence over the raw name.
        if (folderInfo.getDirNameId() > 0)
            text.setText(folderInfo.getDirNameId());
        else
            text.setText(folderInfo.getName());

        text = folderHolder.size;
        if (folderInfo.getFileCount() <= 1)
            text.setText(folderInfo.getFileCount().toString());
        else
            text.setText(folderInfo.getFileCount().toString());
    }

    class ViewHolder {
        ImageView icon;
        TextView title;
        TextView size;
    }

    /**
     * Ranks rd first, then pd, sd and mrd, then the folder named by the literal below, then
     * everything else; null categories and names count as everything else. Equal ranks return 0,
     * and Collections.sort is stable, so ties keep their given order. Example: [other, pd, rd]
     * sorts to [rd, pd, other].
     */
    class FolderComparator implements Comparator<FolderInfo> {
        @Override
        public int compare(FolderInfo lhs, FolderInfo rhs) {
            if (lhs.getCategory() != null && lhs.getCategory().equals("rd")) {
                return (rhs.getCategory() != null && rhs.getCategory().equals("rd")) ? 0 : -1;
            }
            if (rhs.getCategory() != null && rhs.getCategory().equals("rd")) {
                return 1;
            }
            if (lhs.getCategory() != null && lhs.getCategory().equals("pd")) {
                return (rhs.getCategory() != null && rhs.getCategory().equals("pd")) ? 0 : -1;
            }
            if (rhs.getCategory() != null && rhs.getCategory().equals("pd")) {
                return 1;
            }

            if (lhs.getCategory() != null && lhs.getCategory().equals("sd")) {
                return (rhs.getCategory() != null && rhs.getCategory().equals("sd")) ? 0 : -1;
            }
            if (rhs.getCategory() != null && rhs.getCategory().equals("sd")) {
                return 1;
            }

            if (lhs.getCategory() != null && lhs.getCategory().equals("mrd")) {
                return (rhs.getCategory() != null && rhs.getCategory().equals("mrd")) ? 0 : -1;
            }
            if (rhs.getCategory() != null && rhs.getCategory().equals("mrd")) {
                return 1;
            }
            if (lhs.getName() != null && lhs.getName().equals("手机备份")) {
                return (rhs.getName() != null && rhs.getName().equals("手机备份")) ? 0 : -1;
            }

            if (rhs.getName() != null && rhs.getName().equals("手机备份")) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Four columns with five gaps; the gap is width/30 under six inches and width/15 otherwise.
     * Example: width 1080 under six inches gives gap 36 and cell width (1080-180)/4 = 225, and the
     * height is 225*115/125 = 207 plus 32dp.
     */
    private void setGirdItemSize(View convertView) {
        if (this.screenInches < 6) {
            horizontalgridSpace = screenWidth / 15 / 2;
            int height = (screenWidth - horizontalgridSpace * 5) / 4 * 115 / 125 + dip2px(context, 32);
            int width = (screenWidth - horizontalgridSpace * 5) / 4;
            android.widget.AbsListView.LayoutParams lp1 = new android.widget.AbsListView.LayoutParams(width, height);
            convertView.setLayoutParams(lp1);
        } else {
            horizontalgridSpace = screenWidth / 15;
            int height = (screenWidth - horizontalgridSpace * 5) / 4 * 115 / 125 + dip2px(context, 32);
            int width = (screenWidth - horizontalgridSpace * 5) / 4;
            android.widget.AbsListView.LayoutParams lp1 = new android.widget.AbsListView.LayoutParams(width, height);
            convertView.setLayoutParams(lp1);
        }
    }

    /**
     * Rounds to the nearest pixel; for example 32dp at density 3.0 gives (int) 96.5 = 96.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The diagonal comes from pixels over dpi on each axis; for example 1080x1920 at 480 dpi gives
     * sqrt(2.25² + 4²), about 4.59 inches. Any exception leaves 0.0.
     */
    private double getScreenInches() {
        double screenInches = 0.0;
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            screenInches = Math.sqrt(x + y);// 屏幕尺寸
        } catch (Exception e) {
        }
        return screenInches;
    }

}
