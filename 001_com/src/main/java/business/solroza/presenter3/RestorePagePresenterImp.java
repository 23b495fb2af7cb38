/*
 * Restores the selected files into the folder at the end of the page's Paths stack, extending
 * MovePagePresenterImp and overriding doOk and restore. Progress is shown while the request runs.
 * On success a message with the success and failure counts appears and the page closes. On failure
 * an error dialog is shown and the page stays open.
 */
package business.solroza.presenter3;

import business.solroza.R;
import business.solroza.model.RestoreModel;
import business.solroza.model.RestoreModelImp;
import business.solroza.view3.GenericView;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.MutiHttpResult;
import com.obnotro.bean3.MutiItemResult;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class RestorePagePresenterImp extends MovePagePresenterImp {
    private static final String TAG = "RestorePagePresenterImp";
    private RestoreModel mRestoreModel;
    /**
     * Passes the fixed values 0, null and an empty string to the superclass along with the source
     * folder and files, as ReceiverPagePresenterImp does.
     */
    public RestorePagePresenterImp(GenericView<MovePagePresenter.MovePageState> view,   FileInfo source, List<FileInfo> files) {
        super(view, source, 0, null, "", files);
        mRestoreModel = new RestoreModelImp();
    }

    @Override
    public void titleClick(){
    }

    @Override
    public void doOk() {
        // getPaths().get() is null when the stack is empty, and that null then goes to restore as
        // the target folder.
        restore(getPaths().get(), 1, (List<FileInfo>)mPageState.getSelectedFiles())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        mListView.showProgress(true);
                    }
                })
                .subscribe(new Consumer<MutiHttpResult<MutiItemResult<FileInfo>>>() {
                    @Override
                    public void accept(MutiHttpResult<MutiItemResult<FileInfo>> result) throws Exception {
                        mListView.showProgress(false);
                        // For example, a result with a success count of 2 and a fail count of 1
                        // formats copy_result with 2 and then 1.
                        mListView.showMessage(FormatUtils.getFormattedString(R.string.copy_result,
                                result.getSuccessCnt(),
                                result.getFailCnt()));
                        mListView.finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mListView.showProgress(false);
                        mListView.showErrorDialog(true,throwable);
                    }
                });
    }

    @Override
    public Observable<MutiHttpResult<MutiItemResult<FileInfo>>> restore(final FileInfo currentPath, final int mOperation, List<FileInfo> files) {
        // Each file is turned into a Source relative to the current folder by Paths.getSources
        // before the request; the stream ends when the activity stops and is returned
        // unsubscribed.
        Observable<MutiHttpResult<MutiItemResult<FileInfo>>> o = mRestoreModel.restore(currentPath, mOperation, getPaths().getSources(files))
                .compose(mListView.<MutiHttpResult<MutiItemResult<FileInfo>>>getLifecycleProvider().<MutiHttpResult<MutiItemResult<FileInfo>>>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<MutiHttpResult<MutiItemResult<FileInfo>>>computationMainTransformer());
        return o;
    }





}
