/*
 * Drives a local file picker screen whose selected files are uploaded to a cloud destination. A
 * LocalFileStack of (page index, folder) pairs, kept in the shared LocalFileListState, records
 * navigation. openFolder and popFolder change that stack and call loadFiles. loadFiles either
 * queries LocalFileQuery for the top page index or lists the real directory, stores the result in
 * the state and hands the state to the GenericView through refreshView. The page index on top of
 * the stack also picks the row layout and decides isSelectMode. The destination folder comes back
 * from GetFolderActivity through onActivityResult, and refresh uploads the selection through the
 * UploadController.
 */
package business.solroza.presenter3;

import android.content.Context;
import android.content.Intent;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import business.surdoc.GetFolderActivity;
import business.solroza.R;
import business.surdoc.SettingActivity;
import business.surdoc.UploadActivity;
import business.surdoc.dialog.NetworkAlertDialog;
import business.solroza.model.FileExplorerItemFactory;
import business.solroza.model.FilePathModel;
import business.solroza.model.FilePathModelImp;
import business.solroza.model.ImageItemHolderBinder;
import business.solroza.model.ItemViewBinder;
import business.solroza.model.LocalFileSelection;
import business.solroza.model.FolderItemViewBinder;
import business.solroza.model.SelectionModel;
import business.solroza.upload.UploadController;
import business.surdoc.utils.common.LocalFileQuery;
import business.solroza.utils.FileUtils;
import business.solroza.utils.SearchType;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;
import business.solroza.view3.DetailFileViewHolder;
import business.solroza.view3.FileViewHolder;
import business.solroza.view3.FolderViewHolder;
import business.solroza.view3.GenericView;
import business.solroza.view3.ImageFileViewHolder;


import com.obnotro.bean3.BaseFile;
import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.LocalFileInfo;
import com.obnotro.bean3.Source;
import com.obnotro.exception.NetworkNotAllowException;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.Logger2;
import com.obnotro.utils.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import business.surdoc.presenter3.LocalFileListPresenter;

public class LocalListPresenter extends LocalFileListPresenter {

    /**
     * Screen this presenter drives; its lifecycle provider also serves as the Android Context for
     * queries, the storage lookup and intents.
     */
    private GenericView<LocalFileListState> view;

    /**
     * Single mutable state shared by every method and handed whole to the view on each refresh:
     * stack, files, selection, sort, destination folder and source.
     */
    private LocalFileListState state;
    /**
     * One row binder per layout type from getItemViewType; getBinder maps type 3 to imageBinder, 2
     * to folderBinder, and 1 or any other value to detailBinder.
     */
    private ItemViewBinder<ImageFileViewHolder> imageBinder;
    private ItemViewBinder<DetailFileViewHolder> detailBinder;
    private ItemViewBinder<FolderViewHolder> folderBinder;
    /**
     * Turns the destination folder into path segments for the label built in reloadList.
     */
    private FilePathModel filePathModel;
    /**
     * Upload service taken from ServiceLocator's local store and used by refresh.
     */
    private UploadController uploadController;

    /**
     * The stack starts with one entry: /mnt under page index folderType. A folderType of 0
     * therefore browses the real file system starting from the storage volume list, while other
     * values go through LocalFileQuery. folderTabType is kept as the state's total count, which
     * reloadList reads to name the cloud type, and value is the upload destination folder.
     */
    public LocalListPresenter(GenericView<LocalFileListState> generalLocalView,int folderTabType,int folderType,FileInfo value,Source source){
        view = generalLocalView;
        state = new LocalFileListState();
        LocalFileStack stack = new LocalFileStack();
        stack.push(folderType,createRootInfo(folderType));
        state.setStack(stack);
        state.setPageIndex(folderType);
        state.setTotalCount(folderTabType);
        state.setCurrentDir(value);
        state.setLoader(new LocalFileSelection());
        state.setSort(SearchType.Sort.SortEnum.TIME);
        state.setKeyword("");
        state.setSource(source);

        detailBinder = new FileExplorerItemFactory();
        imageBinder = new ImageItemHolderBinder();
        folderBinder = new FolderItemViewBinder();
        filePathModel = new FilePathModelImp();
        uploadController = ServiceLocator.getInstance().getLocalStore();
    }

    /**
     * Returns the /mnt directory as the root entry for every page index.
     */
    private LocalFileInfo createRootInfo(int position) {
        return FileUtils.toLocalFileInfo(new File("/mnt"));
    }

    /**
     * Pushes the folder under the current page index, except at the root of page 3 or 5, where it
     * is pushed under 2 or 4. For example, opening an entry from page 3 pushes page 2, so
     * getItemViewType switches from folder rows (2) to image rows (3). The selection is cleared
     * because it belonged to the previous listing.
     */
    public void openFolder(LocalFileInfo fileInfo) {
        int pageIndex = state.getPageIndex();
        if(getStack().size() == 1 && state.getPageIndex() == 3) {
            pageIndex = 2;
        } else if(getStack().size() == 1 && state.getPageIndex() == 5) {
            pageIndex = 4;
        }
        getStack().push(pageIndex, fileInfo);

        state.getLoader().clearSelection();
        loadFiles();
    }

    /**
     * Drops the top folder and reloads its parent with an empty selection; canGoBack only calls
     * this when more than one entry remains.
     */
    public void popFolder() {
        getStack().pop();
        state.getLoader().clearSelection();
        loadFiles();
    }

    /**
     * Fills state.files for the top of the stack and pushes the state to the view. A nonzero page
     * index is served by LocalFileQuery, and page index 0 lists the actual directory on disk. Both
     * streams are disposed when the activity stops, through RxLifecycle's bindUntilEvent.
     */
    @Override
    public void loadFiles() {
        if(getStack().peekPosition() != 0) {
            Observable.just(getStack().peekPosition())
                    .map(new Function<Integer, List<LocalFileInfo>>() {
                        @Override
                        public List<LocalFileInfo> apply(Integer folderType) throws Exception {
                            // The stack is read again when the map runs, rather than being taken
                            // from the emitted value.
                            List<LocalFileInfo> fileList = LocalFileQuery.queryFileInfos(
                                    view.getLifecycleProvider(),
                                    getStack().peekPosition(),
                                    getStack().peekFile().getFilePath()
                            );
                            // Pages 3, 5 and 6 report a page size of 0; any other page reports the
                            // number of returned entries.
                            if(folderType == 3 || folderType == 5 || folderType == 6) {
                                state.setPageSize(0);
                            } else {
                                state.setPageSize(fileList.size());
                            }
                            return fileList;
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
                            // A failed query leaves the previous file list in place and only hides
                            // the progress indicator.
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
                            // Progress is shown on subscription and hidden by either the error or
                            // the completion callback.
                            view.showProgress(true);
                        }
                    });
        } else {
            Observable.just(getStack().peekFile())
                    .map(new Function<LocalFileInfo, List<LocalFileInfo>>() {
                        @Override
                        public List<LocalFileInfo> apply(LocalFileInfo fileInfo) throws Exception {
                            Logger2.debug("LocalListPresenterImp", "refresh:" + fileInfo.getFilePath());
                            File file = new File(fileInfo.getFilePath());

                            // A missing path or a plain file yields an empty list, so the view
                            // shows nothing instead of failing.
                            if (!file.exists() || !file.isDirectory()) {
                                Logger2.debug("LocalListPresenterImp", "refresh:不存在或不是文件夹");
                                return new ArrayList<LocalFileInfo>();
                            }
                            // dataCount counts only non-hidden entries that are not directories;
                            // it stays 0 for the /mnt volume list.
                            int dataCount = 0;
                            List<LocalFileInfo> fileList = new ArrayList<>();
                            File[] files = file.listFiles();
                            if ("/mnt".equals(fileInfo.getFilePath())) {
                                // root level: show the internal and removable storage volumes
                                String path = findStoragePath(view.getLifecycleProvider(), false);
                                String removablePath = findStoragePath(view.getLifecycleProvider(), true);
                                // When both volumes are found, the internal one comes first. The
                                // removable one is added only if its info is non-null and its
                                // count is nonzero, so an empty card is not listed. If neither
                                // volume is found, the root list is empty.
                                if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(removablePath)) {
                                    LocalFileInfo inS = FileUtils.toLocalFileInfo(new File(path));
                                    inS.setFileName(FormatUtils.getStringRes(R.string.internal_sdcard));
                                    fileList.add(inS);

                                    LocalFileInfo exS = FileUtils.toLocalFileInfo(new File(removablePath));
                                    if (exS != null && exS.getCount() != 0) {
                                        exS.setFileName(FormatUtils.getStringRes(R.string.external_sdcard));
                                        fileList.add(exS);
                                    }
                                } else if (!TextUtils.isEmpty(path)) {
                                    LocalFileInfo inS = FileUtils.toLocalFileInfo(new File(path));
                                    inS.setFileName(FormatUtils.getStringRes(R.string.internal_sdcard));
                                    fileList.add(inS);
                                } else if (!TextUtils.isEmpty(removablePath)) {
                                    LocalFileInfo exS = FileUtils.toLocalFileInfo(new File(removablePath));
                                    if (exS != null && exS.getCount() != 0) {
                                        exS.setFileName(FormatUtils.getStringRes(R.string.external_sdcard));
                                        fileList.add(exS);
                                    }
                                }
                            } else {
                                // Entries that FileUtils cannot convert (null) or that are hidden
                                // are skipped. For example, a folder holding a.jpg, .nomedia and a
                                // subfolder lists two entries and gives dataCount 1.
                                files = file.listFiles();
                                if (files != null) {
                                    for (File f : files) {
                                        Logger2.debug("LocalListPresenterImp", "refresh-listFiles:" + f.getName());
                                        LocalFileInfo info = FileUtils.toLocalFileInfo(f);
                                        if (info != null && !info.isHidden()) {
                                            fileList.add(info);
                                            if (!info.isDir()) {
                                                dataCount += 1;
                                            }
                                        }
                                    }
                                }
                                // Sorted with the comparator of the current sort, which the
                                // constructor sets to TIME; the /mnt volume list stays in
                                // discovery order.
                                Collections.sort(fileList, state.getSort().getSortComparator());
                            }
                            Logger2.debug("LocalListPresenterImp", "refresh-listFiles:" + (files != null ? files.length : 0));
                            // Set inside the map, before the list reaches the subscriber that
                            // stores it.
                            state.setPageSize(dataCount);
                            Logger2.debug("LocalListPresenterImp", "refresh-fileList:" + fileList.size());
                            return fileList;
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
                            // Errors on this path are only logged; progress is neither shown nor
                            // hidden here.
                            Logger2.error("LocalListPresenterImp", "refresh error", throwable);
                        }
                    });
        }
    }

    /**
     * Looks up StorageManager.getVolumeList, StorageVolume.getPath and StorageVolume.isRemovable
     * by reflection. It returns the path of the first volume whose removable flag equals
     * isRemovable and whose directory can be listed. It returns null when no volume matches or
     * when one of the four caught reflection exceptions occurs; other runtime exceptions reach the
     * caller, here the loadFiles error handler.
     */
    private String findStoragePath(Context context, boolean isRemovable) {
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Class<?> storageVolumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = manager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClass.getMethod("getPath");
            Method isRemovableMethod = storageVolumeClass.getMethod("isRemovable");


            Object result = getVolumeList.invoke(manager);
            // getVolumeList returns an array, so java.lang.reflect.Array reads its length and
            // elements without a compile-time element type.
            int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);

                String mountPath = (String) getPath.invoke(storageVolumeElement);
                boolean isRemovableResult = ((Boolean) isRemovableMethod.invoke(storageVolumeElement)).booleanValue();

                if (isRemovable == isRemovableResult) {
                        Logger2.debug("LocalListPresenterImp", "getStoragePath :" + mountPath);
                        // File.list returns null for a path that is not a readable directory, so
                        // such volumes are passed over and the loop tries the next match.
                        if(new File(mountPath).list() != null){
                            return mountPath;
                        }
                }
            }
        } catch (ClassNotFoundException exception) {
            exception.printStackTrace();
            Logger2.error("LocalListPresenterImp", "getStoragePath error", exception);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Logger2.error("LocalListPresenterImp", "getStoragePath error", e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Logger2.error("LocalListPresenterImp", "getStoragePath error", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Logger2.error("LocalListPresenterImp", "getStoragePath error", e);
        }
        return null;
    }

    /**
     * Acts as the back handler. Below the root it pops one folder and returns false, so the caller
     * stays on the screen; at the root it returns true to let the caller leave.
     */
    @Override
    public boolean canGoBack() {
        if(getStack().size() > 1) {
            popFolder();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uploads the current selection to state.source through the UploadController. On completion it
     * opens the upload screen and finishes this one. A NetworkNotAllowException shows the network
     * dialog, and any other error shows the generic error dialog. Progress is shown on subscribe
     * and hidden on either outcome.
     */
    @Override
    public void refresh() {
        Observable.just(state.getLoader().getSelectedList())
                .flatMap(new Function<ArrayList<LocalFileInfo>, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(ArrayList<LocalFileInfo> slist) throws Exception {
                        // The selection is read once, when refresh is called, and later changes do
                        // not affect this upload.
                        return uploadController.uploadLocalFiles(view.getLifecycleProvider(), slist, state.getSource());
                    }
                })
                .compose(RxUtils.computationMainTransformer())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        view.showProgress(true);
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        view.showProgress(false);
                        view.startActivity(new Intent(view.getLifecycleProvider(), UploadActivity.class));
                        view.finish();
                    }
                })
                .doOnError(new Consumer<Throwable>() {// handle error
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if(throwable instanceof NetworkNotAllowException) {
                            view.showDialogFragment(NetworkAlertDialog.newInstance(false));
                        } else {
                            view.showErrorDialog(true, throwable);
                        }
                        view.showProgress(false);
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.error("LocalListPresenterImp", "upload error", throwable);
                    }
                });
    }

    /**
     * Asks GetFolderActivity for a destination folder, starting from root folder 0; the answer
     * arrives in onActivityResult under request code 1.
     */
    @Override
    public void openSelected() {
        Intent intent = new Intent(view.getLifecycleProvider(),GetFolderActivity.class);
        intent.putExtra("BUNDLE_FOLDER",SurUtil.createRootFolder(0));
        view.startActivityForResult(intent, 1);
    }

    /**
     * A result code of 0 (Activity.RESULT_CANCELED) leaves the state unchanged. Otherwise the
     * chosen folder, its source and its tab type replace the destination in the state, and the
     * request code is not checked. The label is rebuilt only when reloadList is called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 0)
            return;

        FileInfo folder = (FileInfo) data.getSerializableExtra("BUNDLE_FOLDER");
        Source source = (Source) data.getSerializableExtra("BUNDLE_SOURCE");
        int folderTabType = data.getIntExtra("BUNDLE_FOLDER_TAB_TYPE",0);

        state.setCurrentDir(folder);
        state.setSource(source);
        state.setTotalCount(folderTabType);
    }

    /**
     * Builds the destination label from the cloud type name for state.totalCount followed by the
     * folder's path segments. SurUtil.joinPath joins them, and check_folder_paths formats the
     * result into state.keyword.
     */
    @Override
    public void reloadList() {
        filePathModel.getFilePaths(state.getCurrentDir())
                .map(new Function<List<String>, String>() {
                    @Override
                    public String apply(List<String> paths) throws Exception {
                        List<String> result = new ArrayList<String>();
                        result.add(SurUtil.getCloudTypeName(state.getTotalCount()));
                        result.addAll(paths);
                        return SurUtil.joinPath(result);
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String path) throws Exception {
                        state.setKeyword(FormatUtils.getFormattedString(R.string.check_folder_paths, path));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The view is refreshed on failure too, still showing whatever keyword it
                        // held before.
                        throwable.printStackTrace();
                        refreshView();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        refreshView();
                    }
                });
    }

    @Override
    public void swapSelectMode(boolean isEdit) {
        state.getLoader().setSelectAll(isEdit);
        refreshView();
    }

    /**
     * Selects every file in state.files; the selection argument is not read.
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

    /**
     * Decides whether selection is available and writes that answer into the selection model
     * before returning it. Pages 3 and 5, and the /mnt volume list (page 0 with one stack entry),
     * return false. For example, after opening internal storage from /mnt the stack has two
     * entries, so the answer becomes true.
     */
    @Override
    public boolean isSelectMode() {
        int position = getStack().peekPosition();
        boolean openStatus;
        if (position == 3
                || position == 5
                || (getStack().size() == 1 && position == 0)) {
            openStatus = false;
        } else {
            openStatus = true;
        }
        state.getLoader().setSelectAll(openStatus);
        return state.getLoader().isSelectAll();
    }

    @Override
    public SelectionModel<? extends BaseFile> getSelectModel() {
        return state.getLoader();
    }

    public LocalFileStack getStack() {
        return state.getStack();
    }

    /**
     * Maps the top page index to a layout type: 0 and 1 use detail rows (1), 2 and 4 use image
     * rows (3), and 3, 5 and 6 use folder rows (2). Any other index falls back to 1. The row
     * position is not used, so every row of a listing shares one layout.
     */
    @Override
    public int getItemViewType(int position) {
        switch (getStack().peekPosition()) {
            case 0:
            case 1:
                return 1;

            case 2:
            case 4:
                return 3;

            case 3:
            case 5:
            case 6:
                return 2;

            default:
                return 1;
        }
    }

    private ItemViewBinder getBinder(int type) {
        switch (type) {
            case 1:
                return detailBinder;
            case 2:
                return folderBinder;
            case 3:
                return imageBinder;
            default:
                return detailBinder;
        }
    }

    /**
     * viewType is the value from getItemViewType and picks the binder that creates the holder.
     */
    @Override
    public FileViewHolder createViewHolder(ViewGroup parent, int viewType) {
        ItemViewBinder binder = getBinder(viewType);
        return binder.createViewHolder(view.getLifecycleProvider(), parent, viewType);
    }

    /**
     * The item's check flag is set from the selection model on every bind, so it matches the
     * selection whenever the row is shown. Tapping a folder navigates into it; tapping a file
     * passes it to the selection model and redraws.
     */
    @Override
    public void bindViewHolder(FileViewHolder holder, int position, LocalFileInfo item, int viewType) {
        Logger2.debug("LocalListPresenterImp", "onBindViewHolder:" + item.getFileName());
        item.setCheck(state.getLoader().isSelected(item));
        ItemViewBinder binder = getBinder(viewType);
        binder.bindView(view.getLifecycleProvider(), holder, position, item, new FileViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, LocalFileInfo fileInfo) {
                if (fileInfo.isDir()) {
                    openFolder(fileInfo);
                } else {
                    state.getLoader().select(fileInfo);
                    refreshView();
                }
            }
        });
    }

    /**
     * Hands the whole shared state to the view; called after each change to files, selection or
     * label.
     */
    private void refreshView() {
        view.showData(state);
    }

    /**
     * Attaching opens SettingActivity from the passed context rather than from the view's
     * lifecycle provider.
     */
    @Override
    public void onAttach(Context context) {
        // 进入设置页面
        Intent intent = new Intent(context, SettingActivity.class);
        view.startActivity(intent);
    }
}
