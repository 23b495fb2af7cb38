package business.surdoc;

import android.os.Bundle;
import android.util.Log;

import business.solroza.presenter3.MovePagePresenter;
import business.solroza.presenter3.ReceiverPagePresenterImp;
import business.solroza.utils.FileListHolder;
import business.solroza.utils.PrivilegeUtils;
import business.surdoc.utils.rxbus.annotation.Subscribe;
import business.surdoc.utils.rxbus.annotation.UseRxBus;
import business.surdoc.utils.rxbus.event.EventThread;

import com.obnotro.bean3.FileInfo;
import com.obnotro.utils.FormatUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

/**
 * Upload destination picker that reuses the MoveActivity folder browser but swaps in a receiver
 * presenter and labels its confirm action as upload.
 */
@UseRxBus
public class FolderSelectAndUploadActivity extends MoveActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.upload);
    }

    @Override
    protected void initTitleArrow() {
        // left empty on this page
    }

    @Override
    protected void initPresenter() {
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras holding a FileInfo under "BUNDLE_FOLDER" as the
        // starting folder, while the files to upload are read from FileListHolder rather than from
        // the intent.
        presenter = new ReceiverPagePresenterImp(this, (FileInfo)bundle.getSerializable("BUNDLE_FOLDER"), (ArrayList) FileListHolder.getFiles());
    }

    @Override
    protected void updateButtons(MovePagePresenter.MovePageState state) {
        String privs = presenter.getCurrentFolderPrivs();
        // The confirm button is enabled only when PrivilegeUtils accepts the current folder's
        // privilege string, so browsing into a folder without upload rights disables it.
        okButton.setEnabled(PrivilegeUtils.canUpload(privs));
        okButton.setText(FormatUtils.getStringRes(R.string.upload));
    }

    @Override
    @Subscribe(tag = 22, thread = EventThread.MAIN_THREAD)
    public void onNewFolderDialogOK(FileInfo destFolder, String newFolderName, int selectedSourceId) {
        Log.e("FolderSelectActivity", "onNewFolderDialogOK:" + destFolder.getFileName() + "---" + newFolderName);
        presenter.createFolder(destFolder, newFolderName, selectedSourceId).subscribe(new Consumer<FileInfo>() {
                    @Override
                    public void accept(FileInfo fileInfo) throws Exception {
                        onFolderCreated(fileInfo);
                    }

                    public void onFolderCreated(FileInfo newFolder) throws Exception{
                        // On success the listing is refreshed before the dialog closes, so the new
                        // folder appears in the browser.
                        presenter.refreshFolder(true);
                        createFolderDialog.dismiss();
                    }
        }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable err) throws Exception {
                        onFolderCreateFailed(err);
                    }

                    public void onFolderCreateFailed(Throwable err) throws Exception{
                        // On failure the dialog stays open and shows the error, letting the user
                        // retry or cancel.
                        createFolderDialog.handleError(err);
                    }
                });
    }

}
