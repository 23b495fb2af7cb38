/*
 * RecyclerView adapter that holds a list of LocalFileInfo and hands view types, holder creation
 * and binding to a LocalFileListPresenter, so the presenter decides how each row looks.
 */
package business.solroza.view3;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import business.surdoc.presenter3.LocalFileListPresenter;

import com.obnotro.bean3.LocalFileInfo;
import com.obnotro.utils.Logger2;

import java.util.List;

public class LocalFileAdapter extends RecyclerView.Adapter {
    private LocalFileListPresenter presenter = null;
    private List<LocalFileInfo> files;
    private Context context;

    public LocalFileAdapter(Context context, LocalFileListPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    public void setFiles(List<LocalFileInfo> files) {
        // Only logs the size and keeps the reference. RecyclerView is not notified, so callers
        // must refresh the adapter after setting files.
        Logger2.log("LocalFileAdapter", "refresh-fileList:"+files.size());
        this.files = files;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the presenter, which must agree with the holder types its
        // createViewHolder builds.
        return presenter.getItemViewType(position);
    }

    public FileViewHolder createHolder(ViewGroup parent, int viewType) {
        return presenter.createViewHolder(parent, viewType);
    }

    public void bindHolder(FileViewHolder holder, int position) {
        // Passes the file and its view type along, so the presenter can bind without asking the
        // adapter again.
        presenter.bindViewHolder(holder, position, getFile(position), getItemViewType(position));
    }

    @Override
    public int getItemCount() {
        // Zero rows until setFiles has been called.
        return files == null ? 0 : files.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast requires every holder from the presenter's createViewHolder to be a
        // FileViewHolder.
        bindHolder((FileViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public LocalFileInfo getFile(int position) {
        return files.get(position);
    }
}
