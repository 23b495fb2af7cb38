/*
 * Drives a browser over the device's local file system. A LocalFileListState holds a stack of
 * opened folders, the sort order, the listed files and the selection loader. Each navigation step
 * pushes or pops that stack and then calls loadFiles, which lists the top folder and passes the
 * whole state to the view through showList. For stack positions other than 0 the listing comes
 * from LocalFileQuery; for position 0 the directory is read directly. The stack top's position
 * also chooses the row layout and binder used to create and bind item holders, and a click on an
 * item either descends into a folder or starts EditPicActivity.
 */
package business.surdoc.presenter3;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import business.surdoc.EditPicActivity;
import business.surdoc.GetFolderActivity;
import business.surdoc.SettingActivity;
import business.solroza.model.FileExplorerItemFactory;
import business.solroza.model.FilePathModel;
import business.solroza.model.FilePathModelImp;
import business.solroza.model.FolderItemViewBinder;
import business.solroza.model.ImageItemHolderBinder;
import business.solroza.model.ItemViewBinder;
import business.solroza.model.LocalFileSelection;
import business.solroza.model.SelectionModel;
import business.solroza.upload.UploadController;
import business.solroza.utils.FileUtils;
import business.solroza.utils.SearchType;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;
import business.surdoc.utils.common.LocalFileQuery;
import business.solroza.view3.DetailFileViewHolder;
import business.solroza.view3.FileViewHolder;
import business.solroza.view3.FolderViewHolder;
import business.solroza.view3.GenericView;
import business.solroza.view3.ImageFileViewHolder;

import com.obnotro.bean3.BaseFile;
import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.LocalFileInfo;
import com.obnotro.bean3.Source;
import com.obnotro.utils.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 本地文件夹浏览的业务逻辑
 */
public class FileListPresenterImpl extends LocalFileListPresenter {

    /**
     * Receives progress, data and activity starts; its lifecycle provider also serves as the
     * Context for intents, binders and LocalFileQuery.
     */
    private GenericView<LocalFileListState> view;
    /**
     * The single state object for this screen; showList hands it to the view whole, not only its
     * file list.
     */
    private LocalFileListState model;
    /**
     * getProvider picks one of these three by view type, so a holder created by one binder is
     * bound by the same binder as long as the same viewType is passed to both calls.
     */
    private ItemViewBinder<DetailFileViewHolder> detailProvider;
    private ItemViewBinder<ImageFileViewHolder> iconProvider;
    private ItemViewBinder<FolderViewHolder> listProvider;
    private FilePathModel fileModel;
    private UploadController downloadManager;

    /**
     * Starts with a one-entry stack, the /mnt root, with sort TIME and an empty keyword; loadFiles
     * is not called here.
     */
    public FileListPresenterImpl(GenericView<LocalFileListState> fileFolderView, int pageIndex) {
        this.view = fileFolderView;

        this.model = new LocalFileListState();

        LocalFileStack filePath = new LocalFileStack();
        // The root's stack position is the page index itself, so page index 0 lists /mnt directly
        // and any other value goes through LocalFileQuery.
        filePath.push(pageIndex, this.rootFolder(pageIndex));
        model.setStack(filePath);
        model.setPageIndex(pageIndex);
        model.setLoader(new LocalFileSelection());
        model.setSort(SearchType.Sort.SortEnum.TIME);
        model.setKeyword("");

        listProvider  = new FileExplorerItemFactory();
        iconProvider = new ImageItemHolderBinder();
        detailProvider = new FolderItemViewBinder();
        fileModel = new FilePathModelImp();
        downloadManager = ServiceLocator.getInstance().getLocalStore();
    }

    /**
     * Wraps /mnt as the root entry for any page index.
     */
    private LocalFileInfo rootFolder(int pageIndex){
        return FileUtils.toLocalFileInfo(new File("/mnt"));
    }

    /**
     * While only the root is on the stack, page index 3 pushes the first folder at position 2 and
     * page 5 at position 4. For page 3 the first folder therefore gets view type 3 (icons), and
     * folders entered after it are pushed at 3 and get type 2.
     */
    public void enterFolder(LocalFileInfo info) {
        int pageIndex = model.getPageIndex();
        if (getState().size() == 1 && model.getPageIndex() == 3) {
            pageIndex = 2;
        } else if (getState().size() == 1 && model.getPageIndex() == 5) {
            pageIndex = 4;
        }
        getState().push(pageIndex, info);
        loadFiles();
    }

    /**
     * Reloads after the pop so the view shows the new stack top; canGoBack pops only while more
     * than one entry remains.
     */
    public void popFolder() {
        getState().pop();
        loadFiles();
    }

    @Override
    public void loadFiles() {
        if (getState().peekPosition() != 0) {
            // Bound to ActivityEvent.STOP through RxLifecycle, so a query still running when the
            // screen stops is disposed and its result is never stored.
            Observable.just(getState().peekPosition())
                      .map(new Function<Integer, List<LocalFileInfo>>() {
                @Override
                public List<LocalFileInfo> apply(Integer integer) throws Exception {
                      // Position and path are both read from the stack top at the moment the map
                      // runs, not from the emitted value.
                      return LocalFileQuery.queryFileInfos(view.getLifecycleProvider(), getState().peekPosition(), getState().peekFile().getFilePath());
                }
            }).compose(view.getLifecycleProvider().<List<LocalFileInfo>>bindUntilEvent(ActivityEvent.STOP))
                      .compose(RxUtils.<List<LocalFileInfo>>computationMainTransformer())
                      .subscribe(new Consumer<List<LocalFileInfo>>() {
                          @Override
                          public void accept(List<LocalFileInfo> localFileInfos) throws Exception {
                              handleFiles(localFileInfos);
                          }

                          private void handleFiles(List<LocalFileInfo> localFileInfos) {
                              model.setFiles(localFileInfos);
                              showList();
                          }

                      }, new Consumer<Throwable>() {
                          @Override
                          public void accept(Throwable throwable) throws Exception {
                              handleError(throwable);
                          }
                          // On failure the error is only printed and the model keeps its previous
                          // file list.
                          private void handleError(Throwable throwable){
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
                              handleSubscribe(disposable);
                          }

                          // Progress is shown on subscription and hidden on completion or error,
                          // so a failed query still clears the indicator.
                          private void handleSubscribe(Disposable disposable) {
                              view.showProgress(true);
                          }
                      });
        } else {
            //列出当前目录的子项，/mnt 下只列出 sdcard 开头的目录
            Observable.just(getState().peekFile())
                    .map(new Function<LocalFileInfo,List<LocalFileInfo>>() {
                        @Override
                        public List<LocalFileInfo> apply(LocalFileInfo info) throws Exception {
                            return listChildren(info);
                        }

                        private List<LocalFileInfo> listChildren(LocalFileInfo info) {
                            File dir = new File(info.getFilePath());
                            // A missing path, or a path that is a file, yields an empty list
                            // instead of an error.
                            if (!dir.exists() || !dir.isDirectory()) {
                                return new ArrayList<>();
                            }
                            List<LocalFileInfo> subFiles = new ArrayList<>();
                            File[] dirFiles;
                            if ("/mnt".equals(info.getFilePath())) {
                                dirFiles = dir.listFiles(new FilenameFilter() {
                                    @Override
                                    public boolean accept(File file, String name) {
                                        File currFile = new File(file + File.separator + name);
                                        boolean isDirectory = currFile.isDirectory();
                                        // Under /mnt a child is kept only if it is a directory
                                        // whose lower-cased name starts with "sdcard". A directory
                                        // named "SDCard1" passes, while a file named "sdcard.txt"
                                        // fails because it is not a directory.
                                        boolean startWithSDcard = name.toLowerCase().startsWith("sdcard");
                                        return isDirectory ? (startWithSDcard ? true : false) : false;
                                    }
                                });
                            } else {
                                // The cast chooses the FilenameFilter overload of listFiles; a
                                // null filter returns every child.
                                dirFiles = dir.listFiles((FilenameFilter) null);
                            }
                            // listFiles returns null when the directory cannot be read, and an
                            // empty, unsorted list is returned in that case.
                            if (dirFiles != null) {
                                for (File storageRoot : dirFiles) {
                                    subFiles.add(FileUtils.toLocalFileInfo(storageRoot));
                                }
                                // Ordered by the model's current sort comparator, which is TIME
                                // unless changed.
                                Collections.sort(subFiles, model.getSort().getSortComparator());
                            }
                            return subFiles;
                        }

                    }).compose(view.getLifecycleProvider().<List<LocalFileInfo>>bindUntilEvent(ActivityEvent.STOP))
                    .compose(RxUtils.<List<LocalFileInfo>>computationMainTransformer())
                    .subscribe(new Consumer<List<LocalFileInfo>>() {
                        @Override
                        public void accept(List<LocalFileInfo> storageRootLists) throws Exception {
                            handleFiles(storageRootLists);
                        }
                        private void handleFiles(List<LocalFileInfo> storageRootLists) {
                                model.setFiles(storageRootLists);
                                showList();
                        }
                    });
        }
    }

    @Override
    public boolean isSelectMode() {
        return false;
    }

    @Override
    public void swapSelectMode(boolean mode) {

    }

    @Override
    public void selectAll(Collection fileInfos) {

    }

    @Override
    public void cancelSelectAll() {

    }

    @Override
    public void reloadList() {

    }

    @Override
    public boolean canGoBack() {
        // Above the root, it pops a folder and returns false, so the caller stays on this screen.
        // At the root it returns true.
        if (getState().size() > 1) {
            popFolder();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void refresh() {
        // Closes the screen; no reload happens.
        view.finish();
    }

    @Override
    public void openSelected() {
        // Opens GetFolderActivity with the root folder from SurUtil.createRootFolder(0) under
        // request code 1; the pick returns through onActivityResult.
        Intent intent = new Intent(view.getLifecycleProvider(), GetFolderActivity.class);
        intent.putExtra("BUNDLE_FOLDER", SurUtil.createRootFolder(0));
        view.startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 0, Activity.RESULT_CANCELED, leaves the model unchanged.
        if (0 == resultCode) {
            return;
        }

        FileInfo folder = (FileInfo) data.getSerializableExtra("BUNDLE_FOLDER");
        Source source = (Source) data.getSerializableExtra("BUNDLE_SOURCE");
        // The tab type defaults to 0 when absent and is stored through setTotalCount.
        int currentSelectedTabType = data.getIntExtra("BUNDLE_FOLDER_TAB_TYPE", 0);

        model.setCurrentDir(folder);
        model.setSource(source);
        model.setTotalCount(currentSelectedTabType);
        reloadList();
    }

    @Override
    public SelectionModel<? extends BaseFile> getSelectModel() {
        return model.getLoader();
    }

    public LocalFileStack getState() {
        return model.getStack();
    }

    // 视图类型：1 列表，2 详情，3 图标
    @Override
    public int getItemViewType(int position) {
        // The position argument is not read, so every row shares one layout that follows the stack
        // top's position; a top pushed at 2, for example, gives type 3.
        switch (getState().peekPosition()) {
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

    /**
     * Type 3 uses the ImageItemHolderBinder, type 2 the FolderItemViewBinder, and any other value
     * the FileExplorerItemFactory.
     */
    private ItemViewBinder getProvider(int viewType) {
        switch (viewType) {
            case 3:
                return iconProvider;
            case 2:
                return detailProvider;
            case 1:
                return listProvider;
            default:
                return listProvider;
        }
    }

    @Override
    public FileViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return getProvider(viewType).createViewHolder(view.getLifecycleProvider(), parent, viewType);
    }

    @Override
    public void bindViewHolder(FileViewHolder holder, int position, LocalFileInfo info, int viewType) {
        // Clicking a directory pushes it through enterFolder and reloads; clicking any other entry
        // opens it in the editor.
        getProvider(viewType).bindView(view.getLifecycleProvider(), holder, position, info, new FileViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, LocalFileInfo data) {
                if (data.isDir()) {
                    enterFolder(data);
                }
                else{
                    openEditor(data);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        // Each call starts SettingActivity through the view.
        Intent intent = new Intent(context, SettingActivity.class);
        view.startActivity(intent);
    }

    private void openEditor(LocalFileInfo data){
        Intent intent = new Intent(view.getLifecycleProvider(), EditPicActivity.class);
        intent.putExtra("BUNDLE_IMG_URL", "file:"+File.separator+File.separator+data.getFilePath());
        view.startActivity(intent);
        // refresh finishes this screen, so the list closes once the editor is started.
        refresh();
    }

    private void showList() {
        view.showData(model);
    }

}
