/*
 * Folder picker page presenter: it browses folders with no selected files. On confirm it returns
 * the open folder, its source and its folder type to the caller as result intent extras, then
 * closes.
 */
package business.solroza.presenter3;

import android.content.Intent;

import business.solroza.dialog.FolderPickerDialog;
import business.solroza.view3.GenericView;

import com.obnotro.bean3.FileInfo;

import java.util.ArrayList;

public class GetFolderPagePresenterImp extends MovePagePresenterImp {
    private static final String TAG = "GetFolderPagePresenterImp";

    public GetFolderPagePresenterImp(GenericView<MovePagePresenter.MovePageState> view, FileInfo paths) {
        super(view, paths, 0, null,"", new ArrayList<FileInfo>());
    }

    @Override
    public void titleClick() {
        mListView.showDialogFragment(FolderPickerDialog.newInstance(mListView.getActivity().getSupportActionBar().getHeight(), getPaths().getFolderType(), true, true, false, false, true));
    }

    @Override
    public void doOk() {
        Intent intent = new Intent();
        intent.putExtra("BUNDLE_FOLDER", getPaths().get());
        intent.putExtra("BUNDLE_SOURCE", getPaths().getCurrentFolderSource());
        intent.putExtra("BUNDLE_FOLDER_TAB_TYPE", getPaths().getFolderType());
        // Result code 1 carries the three BUNDLE_ keys; the caller has to read the extras under
        // these exact names.
        mListView.setResult(1, intent);
        mListView.finish();
    }
}
