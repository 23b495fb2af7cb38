/*
 * Presents a checkable list of local entries, fetched from LocalFileQuery for page index 6, for
 * choosing album backup sources, with the given paths preselected. All state lives in one
 * LocalFileListState: loadFiles fills its file list, while taps and the select-all calls edit its
 * selection. Every change is pushed to the view through refreshView. refresh saves the selected
 * paths to preferences as the album backup set and closes the screen. There is no folder stack, so
 * back navigation and the destination callbacks do nothing.
 */
package business.solroza.presenter3;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import business.surdoc.SettingActivity;
import business.solroza.model.LocalFileSelection;
import business.solroza.model.ItemViewBinder;
import business.solroza.model.FileItemViewBinder;
import business.solroza.model.SelectionModel;
import business.surdoc.utils.common.LocalFileQuery;
import business.solroza.utils.FileUtils;
import business.solroza.utils.SearchType;
import business.solroza.utils.ServiceLocator;
import business.solroza.view3.CheckableFolderViewHolder;
import business.solroza.view3.FileViewHolder;
import business.solroza.view3.GenericView;


import com.obnotro.bean3.BaseFile;
import com.obnotro.bean3.LocalFileInfo;
import com.obnotro.utils.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import business.surdoc.presenter3.LocalFileListPresenter;

public class PathListPresenter extends LocalFileListPresenter {

    private GenericView<LocalFileListState> view;

    private LocalFileListState state;
    /**
     * Sole row binder; getBinder returns it for every view type.
     */
    private ItemViewBinder<CheckableFolderViewHolder> binder;

    /**
     * Page index 6 is fixed here and used by loadFiles. Each path is converted and selected before
     * any list is loaded, and paths that FileUtils cannot convert are dropped. The select-all flag
     * starts true, which is what isSelectMode reports.
     */
    public PathListPresenter(GenericView<LocalFileListState> view,ArrayList<String> paths) {
        this.view = view;
        this.state = new LocalFileListState();
        state.setPageIndex(6);
        SelectionModel<LocalFileInfo> selection = new LocalFileSelection();
        selection.setSelectAll(true);

        for(String filePath : paths) {
            LocalFileInfo fileInfo = FileUtils.toLocalFileInfo(new File(filePath));
            if(fileInfo != null) {
                selection.select(fileInfo);
            }
        }

        state.setLoader(selection);
        state.setSort(SearchType.Sort.SortEnum.TIME);
        state.setKeyword("");
        binder = new FileItemViewBinder();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * All rows share one layout, so type 0 is returned for every position.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void loadFiles() {
        // Queries page 6 with an empty path and stores no page size. Progress shows on subscribe
        // and hides on error or completion, and the stream is disposed when the activity stops.
        Observable.just(state.getPageIndex())
                .map(new Function<Integer, List<LocalFileInfo>>() {
                    @Override
                    public List<LocalFileInfo> apply(Integer folderType) throws Exception {
                        return LocalFileQuery.queryFileInfos(
                                view.getLifecycleProvider(),
                                folderType,
                                ""
                        );
                    }
                })
                .compose(view.getLifecycleProvider().bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.computationMainTransformer())
                .subscribe(new Consumer<List<LocalFileInfo>>() {
                    @Override
                    public void accept(List<LocalFileInfo> fileList) throws Exception {
                        state.setFiles(fileList);
                        refreshView();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        view.showProgress(false);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        view.showProgress(false);
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        view.showProgress(true);
                    }
                });
    }

    /**
     * With no navigation stack, back always lets the caller leave.
     */
    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public void reloadList() {

    }

    /**
     * Collects the selected paths into a set, so duplicate paths are saved once. It then stores
     * the set as the album backup directories and finishes the screen.
     */
    @Override
    public void refresh() {
        ArrayList<LocalFileInfo> localFileList = state.getLoader().getSelectedList();

        Set<String> fileSet = new HashSet<>();
        for(LocalFileInfo fileInfo : localFileList) {
            fileSet.add(fileInfo.getFilePath());
        }

        Observable.just(fileSet)
                .compose(view.getLifecycleProvider().<Set<String>>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<Set<String>>computationMainTransformer())
                .map(new Function<Set<String>, Boolean>() {
                    @Override
                    public Boolean apply(Set<String> paths) throws Exception {
                        ServiceLocator.getInstance().getViewState().getPrefs().setAlbumBackupDir(paths);
                        return true;
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        view.showProgress(true);
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // The screen closes only after the preference write has completed.
                        view.showProgress(false);
                        view.finish();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the screen stays open and the error is only printed.
                        view.showProgress(false);
                        throwable.printStackTrace();
                    }
                })
                .subscribe();
    }

    @Override
    public void openSelected() {

    }

    /**
     * Toggles only the select-all flag, then redraws.
     */
    @Override
    public void swapSelectMode(boolean isEdit) {
        state.getLoader().setSelectAll(isEdit);
        refreshView();
    }

    /**
     * Selects every loaded file; the argument is not read.
     */
    @Override
    public void selectAll(Collection selection) {
        state.getLoader().selectAll(state.getFiles());
        refreshView();
    }

    @Override
    public void cancelSelectAll() {
        state.getLoader().clearSelection();
        refreshView();
    }

    @Override
    public boolean isSelectMode() {
        // Reports the flag without recomputing it, so it stays as the constructor set it unless
        // swapSelectMode or the selection model changes it.
        return state.getLoader().isSelectAll();
    }

    @Override
    public SelectionModel<? extends BaseFile> getSelectModel() {
        return state.getLoader();
    }

    private ItemViewBinder getBinder(int type) {
        return binder;
    }

    @Override
    public FileViewHolder createViewHolder(ViewGroup parent, int viewType) {
        ItemViewBinder binder = getBinder(viewType);
        return binder.createViewHolder(view.getLifecycleProvider(), parent, viewType);
    }

    /**
     * Every tap, whether on a folder or a file, goes to the selection model; nothing navigates
     * into folders.
     */
    @Override
    public void bindViewHolder(FileViewHolder holder, int position, LocalFileInfo item, int viewType) {
        item.setCheck(state.getLoader().isSelected(item));
        ItemViewBinder binder = getBinder(viewType);
        binder.bindView(view.getLifecycleProvider(), holder, position, item, new FileViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, LocalFileInfo fileInfo) {
                state.getLoader().select(fileInfo);
                refreshView();
            }
        });
    }


    private void refreshView() {
        view.showData(state);
    }

    /**
     * As in LocalListPresenter, attaching opens SettingActivity.
     */
    @Override
    public void onAttach(Context context) {
        // 进入设置页面
        Intent intent = new Intent(context, SettingActivity.class);
        view.startActivity(intent);
    }
}
