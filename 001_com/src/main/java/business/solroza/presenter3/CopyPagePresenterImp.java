/*
 * Copy page presenter that reuses the move page's folder browsing and copies the selected files
 * into the folder currently open. doOk shows progress, runs copy on the computation scheduler with
 * results delivered on the main thread, reports the success and failure counts and closes the
 * page. On failure it shows an error dialog instead. The request is cut off when the activity
 * reaches STOP.
 */
package business.solroza.presenter3;

import business.solroza.R;
import business.solroza.dialog.FolderPickerDialog;
import business.solroza.model.MoveFileModel;
import business.solroza.model.MoveFileModelImp;
import business.solroza.utils.ServiceLocator;
import business.solroza.view3.GenericView;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.MutiHttpResult;
import com.obnotro.bean3.MutiItemResult;
import com.obnotro.bean3.Source;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class CopyPagePresenterImp extends MovePagePresenterImp {
    private static final String TAG = "CovePagePresenterImp";

    private MoveFileModel mCopyModel;

    public CopyPagePresenterImp(GenericView<MovePagePresenter.MovePageState> view, FileInfo paths, int folderTab, Source source, List<FileInfo> selectedFiles) {
        super(view, paths, folderTab, source,"", selectedFiles);
        mCopyModel = new MoveFileModelImp();
    }

    @Override
    public void titleClick() {
        // Either branch opens the same folder picker below the action bar for the current folder
        // type, so the title comparison does not change what appears.
        if(ServiceLocator.getInstance().getViewState().getLoginResult().getId().equals(mPageState.getTitle())){
            mListView.showDialogFragment(FolderPickerDialog.newInstance(mListView.getActivity().getSupportActionBar().getHeight(),getPaths().getFolderType(), true, true, false, false, true));
        }else{
            mListView.showDialogFragment(FolderPickerDialog.newInstance(mListView.getActivity().getSupportActionBar().getHeight(), getPaths().getFolderType(), true, true, false, false, true));
        }
    }

    @Override
    public void doOk() {
        // The destination is the folder currently shown. The value 1 is passed as the folder tab,
        // and the cast relies on every selected entry being a FileInfo.
        copy(getPaths().get(), 1, (List<FileInfo>) mPageState.getSelectedFiles())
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
                    // For example, 3 copied and 1 failed fill the copy_result format with 3 and 1.
                    mListView.showMessage(FormatUtils.getFormattedString(R.string.copy_result,result.getSuccessCnt(),result.getFailCnt()));
                    // The page closes only after a result arrives; on error it stays open with the
                    // error dialog.
                    mListView.finish();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    mListView.showProgress(false);
                    mListView.showErrorDialog(true, throwable);
                }
            });
    }

    @Override
    public Observable<MutiHttpResult<MutiItemResult<FileInfo>>> copy(FileInfo target, int folderTab, List<FileInfo> selectedFiles){
        // The destination comes from the open folder's source, and getSources turns the selected
        // files into sources for the batch request.
        return mCopyModel.moveFiles(getPaths().getCurrentFolderSource(),folderTab, getSources(selectedFiles))
                .compose(mListView.getActivity().<MutiHttpResult<MutiItemResult<FileInfo>>>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<MutiHttpResult<MutiItemResult<FileInfo>>>computationMainTransformer());
    }
}
