/*
 * Card list of files that adds nothing to the base card behaviour except a setData that swaps the
 * list.
 */
package business.surdoc.view;

import android.content.Context;

import business.solroza.presenter3.ListViewHolderPresenter;

import com.obnotro.bean3.BaseFile;
import com.obnotro.bean3.FileInfo;

import java.util.List;

/**
 * 文件卡片列表（历史版本、回收站、移动/复制目标、搜索结果），各项由页面的 presenter 填充
 */
public class HistoryAdapter extends CardListAdapter<BaseFile> {

    /**
     * @param folder 列出的文件所在的文件夹（各 presenter 自己取权限，列表不用它）
     */
    public HistoryAdapter(Context context, FileInfo folder, List<? extends BaseFile> files,
                          ListViewHolderPresenter<BaseFile> presenter) {
        // The folder is not kept.
        super(context, files, presenter);
    }

    public void setData(FileInfo folder, List<? extends BaseFile> files) {
        // Resets expansion without notifying the RecyclerView.
        replaceItems(files);
    }
}
