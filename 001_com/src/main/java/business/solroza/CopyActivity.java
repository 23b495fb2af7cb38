/*
 * Reuses the move page to copy instead of move. It swaps in a copy presenter that is fed the files
 * waiting in FileListHolder, and it relabels the title and the OK button with the copy text and
 * the selected count. The two bus handlers only forward to the superclass.
 */
package business.solroza;

import android.os.Bundle;

import business.solroza.presenter3.CopyPagePresenterImp;
import business.solroza.presenter3.MovePagePresenter;
import business.solroza.utils.FileListHolder;
import business.surdoc.MoveActivity;
import business.surdoc.utils.rxbus.annotation.Subscribe;
import business.surdoc.utils.rxbus.annotation.UseRxBus;
import business.surdoc.utils.rxbus.event.EventThread;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.Source;
import com.obnotro.utils.FormatUtils;

import java.util.ArrayList;

/**
 * 复制：选目标文件夹，把 FileListHolder 中的文件复制过去
 */
@UseRxBus
public class CopyActivity extends MoveActivity {

    @Override
    protected void initPresenter() {
        Bundle args = getIntent().getExtras();
        // The caller fills FileListHolder before it starts this page; goCopyPage sets the files
        // and then starts this activity.
        ArrayList selectedFiles = (ArrayList) FileListHolder.getFiles();
        // Needs the start intent to carry extras, namely the target folder, the tab type (0 when
        // missing) and the parent source that buildFolderIntent puts.
        presenter = new CopyPagePresenterImp(this, (FileInfo) args.getSerializable("BUNDLE_FOLDER"),
                args.getInt("BUNDLE_FOLDER_TAB_TYPE", 0), (Source) args.getSerializable("BUNDLE_PARENT_SOURCE"),
                selectedFiles);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.copy);
    }

    @Override
    protected void updateButtons(MovePagePresenter.MovePageState state) {
        super.updateButtons(state);
        // Runs after super, so this copy label replaces any text the superclass gave okButton;
        // three selected files format copy_num with 3.
        okButton.setText(FormatUtils.getFormattedString(R.string.copy_num, new Object[]{state.getSelectedFiles().size()}));
    }

    // RxBus 只登记本类声明的方法

    @Override
    @Subscribe(tag = 23, thread = EventThread.MAIN_THREAD)
    public void switchShareFolder(int folderTab) {
        // Only forwards to the superclass; the override lets the annotation sit on a method
        // declared in this class.
        super.switchShareFolder(folderTab);
    }

    @Override
    @Subscribe(tag = 22, thread = EventThread.MAIN_THREAD)
    public void onNewFolderDialogOK(FileInfo parent, String folder, int folderTab) {
        super.onNewFolderDialogOK(parent, folder, folderTab);
    }
}
