/*
 * Drives a shared folder's size-limit screen around a FileState that holds the file, its source
 * and two flags. refreshShareLimit fetches the item from its source, asks the API for its size
 * limit, computes the largest allowed size and shows the state. load, select and returns from the
 * tags and description screens all end in that refresh. select turns a percent into a byte quota
 * and sends it before refreshing. The view's progress indicator is raised on each subscription and
 * lowered when the refresh finishes or fails.
 */
package business.surdoc.presenter3;

import android.content.Intent;

import business.surdoc.DescriptionActivity;
import business.surdoc.R;
import business.surdoc.TagsActivity;
import business.solroza.api.Api3Manager;
import business.solroza.model.FileInfoModelImp;
import business.solroza.model.SourceFetchModel;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;
import business.solroza.view3.ItemListView;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.LimitSizeInfo;
import com.obnotro.bean3.LoginResult;
import com.obnotro.bean3.Source;
import com.obnotro.bean3.TextHttpResult;
import com.obnotro.utils.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import business.solroza.presenter3.FileActionPresenter;

public class ShareFolderPresenter implements FileActionPresenter {

    private ItemListView view;
    /**
     * Shared with the view through showFileAction. Its fileSize holds the computed maximum, while
     * getFileInfo().getFileSize() holds the file's own size.
     */
    private FileState shareInfo;
    private SourceFetchModel<FileInfo> model;

    public ShareFolderPresenter(ItemListView view, FileInfo fileInfo, Source source, boolean myShareRoot, boolean checked) {
        this.view = view;

        this.shareInfo = new FileState();
        shareInfo.setMyShareRoot(myShareRoot);
        shareInfo.setChecked(checked);
        shareInfo.setFileInfo(fileInfo);
        shareInfo.setSource(source);
        this.model = new FileInfoModelImp();
    }


    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        // A result code of 0, Android's RESULT_CANCELED, skips the refresh; any other code after
        // request 11 or 12 reloads the limit.
        if (resultCode == 0) {
            return;
        }
        if (requestCode == 11) {
            refreshShareLimit();
        } else if (requestCode == 12) {
            refreshShareLimit();
        }
    }

    @Override
    public void load() {
        refreshShareLimit();
    }

    /**
     * Interpolates between the file's current size and the computed maximum in steps of one
     * ten-thousandth; -1 passes through unchanged. Example: size 1000, maximum 5000 and percent
     * 2500 give 1000 + 2500 * 4000 / 10000 = 2000. The product is computed in long because the
     * difference is long, so it does not overflow int.
     */
    private long calculateQuota(int percent) {
        if (percent == -1) {
            return -1;
        }
        long limitSize = this.shareInfo.getFileInfo().getFileSize();
        return limitSize + percent * (this.shareInfo.getFileSize() - limitSize) / 10000;
    }

    @Override
    public void select(int percent) {
        // Progress stays up after this request; it is lowered only by the refreshShareLimit call
        // that both the success and error paths start.
        Api3Manager.getFileContent(SurUtil.getFileId2(this.shareInfo.getFileInfo()), calculateQuota(percent))
                .compose(view.getContext().bindUntilEvent(ActivityEvent.DESTROY))
                .compose(RxUtils.<TextHttpResult>computationMainTransformer())
                .subscribe(new Consumer<TextHttpResult>() {
                    @Override
                    public void accept(TextHttpResult fileResult) throws Exception {
                        refreshShareLimit();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        view.showErrorDialog(true, throwable);
                        refreshShareLimit(); //仍然加载最新的数据
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        view.showMessageRes(R.string.share_folder_size_set_success);
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        view.showProgress(true);
                    }
                });
    }

    @Override
    public void start() {
        Intent tagsIntent = new Intent(view.getContext(), TagsActivity.class);
        tagsIntent.putExtra("BUNDLE_FILE", shareInfo.getFileInfo());
        tagsIntent.putExtra("BUNDLE_SOURCE", shareInfo.getSource());
        // Request code 11 here, and 12 in stop, are the codes handleResult checks.
        view.getContext().startActivityForResult(tagsIntent, 11);
    }

    @Override
    public void stop() {
        Intent tagsIntent = new Intent(view.getContext(), DescriptionActivity.class);
        tagsIntent.putExtra("BUNDLE_FILE", shareInfo.getFileInfo());
        tagsIntent.putExtra("BUNDLE_SOURCE", shareInfo.getSource());
        view.getContext().startActivityForResult(tagsIntent, 12);
    }


    private void refreshShareLimit() {
        // If the size-limit call fails, onErrorReturnItem still emits the fetched file, so the
        // view updates with the previous limit values.
        this.model.fetchItem(shareInfo.getSource()).flatMap(new Function<FileInfo, ObservableSource<FileInfo>>() {
            @Override
            public ObservableSource<FileInfo> apply(final FileInfo file) throws Exception {
                return Api3Manager.getSizeLimit(SurUtil.getFileKey(file))
                        .map(new Function<HttpResult<LimitSizeInfo>, FileInfo>() {
                            @Override
                            public FileInfo apply(HttpResult<LimitSizeInfo> result) throws Exception {
                                shareInfo.setLimitSizeInfo(result.getData());
                                LoginResult loginResult = ServiceLocator.getInstance().getViewState().getLoginResult();
                                long limitSize = result.getData().getLimitSize();
                                // The maximum is free account space plus the file's current size.
                                // Example: total 10000, used 7000 and file 500 give 3500.
                                limitSize = loginResult.getUsedSize().getTotalSpace() - loginResult.getUsedSize().getUsedSpace() + result.getData().getFileSize();
                                shareInfo.setFileSize(limitSize);
                                return file;
                            }
                        }).onErrorReturnItem(file);
            }
        }).compose(view.getContext().bindUntilEvent(ActivityEvent.DESTROY))
                .compose(RxUtils.<FileInfo>computationMainTransformer())
                .subscribe(new Consumer<FileInfo>() {
                    @Override
                    public void accept(FileInfo file) throws Exception {
                        // Replaces the stored file with the freshly fetched one, so
                        // calculateQuota's base size follows the server.
                        shareInfo.setFileInfo(file);
                        view.showFileAction(shareInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed fetch still shows the last known state and hides progress,
                        // because onComplete will not run.
                        throwable.printStackTrace();
                        view.showFileAction(shareInfo);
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


}
