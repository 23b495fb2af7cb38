/*
 * Card list of files for the main page. It adds a lookup of download records and access to a
 * visible card's title and content views, so progress and status can be updated without rebinding.
 */
package business.surdoc.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import business.solroza.presenter3.ListViewHolderPresenter;

import com.obnotro.bean3.BaseFile;
import com.obnotro.bean3.FileInfo;
import com.obnotro.storage.greenDao.Download;

import java.util.List;
import java.util.Objects;

/**
 * 主页文件列表（云盘文件、共享、外链、本地下载），各项由 MainPagePresenter 填充
 */
public class FileListAdapter extends CardListAdapter<BaseFile> {

    /**
     * @param folder 当前文件夹（presenter 自己取权限，列表不用它）
     */
    public FileListAdapter(Context context, FileInfo folder, List<? extends BaseFile> files,
                           ListViewHolderPresenter<BaseFile> presenter) {
        // The folder is not kept.
        super(context, files, presenter);
    }

    public void attachTo(RecyclerView recyclerView) {
        attachRecyclerView(recyclerView);
    }

    public void setData(FileInfo folder, List<? extends BaseFile> files) {
        // Expansion is reset, but the RecyclerView is not notified here.
        replaceItems(files);
    }

    public List<? extends BaseFile> getFiles() {
        return items;
    }

    /**
     * @return 下载记录所在的位置，不在列表中时为 -1
     */
    public int indexOf(Download download) {
        // A null download gives -1 at once. Only Download items are compared, by _id with
        // Objects.equals, so two null ids match.
        for (int i = 0; download != null && i < getItemCount(); i++) {
            if (items.get(i) instanceof Download && Objects.equals(((Download) items.get(i)).get_id(), download.get_id())) {
                return i;
            }
        }
        return -1;
    }

    public void updateItem(int position) {
        notifyItemChanged(position);
    }

    /** 该项的标题视图（进度显示在这里） */
    public View getProgressView(int position) {
        // Null when the card is off screen, when no RecyclerView is attached, or when the
        // container is empty.
        CardHolder holder = findHolder(position);
        return holder == null ? null : holder.title.getChildAt(0);
    }

    /** 该项展开后的操作视图（下载状态按钮在这里） */
    public View getStatusView(int position) {
        CardHolder holder = findHolder(position);
        return holder == null ? null : holder.content.getChildAt(0);
    }

    private CardHolder findHolder(int position) {
        RecyclerView.ViewHolder holder = recyclerView == null ? null : recyclerView.findViewHolderForAdapterPosition(position);
        return holder instanceof CardHolder ? (CardHolder) holder : null;
    }
}
