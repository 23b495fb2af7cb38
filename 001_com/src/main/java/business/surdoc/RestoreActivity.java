/*
 * Reuses the move screen to restore files: the presenter gets the target folder from the launch
 * intent and the file list from FileListHolder, the confirm button follows a privilege check on
 * the current folder, and folder-creation events from the RxBus go to the presenter.
 */
package business.surdoc;

import android.os.Bundle;
import android.util.Log;

import business.solroza.presenter3.MovePagePresenter;
import business.solroza.presenter3.RestorePagePresenterImp;
import business.solroza.utils.FileListHolder;
import business.solroza.utils.PrivilegeUtils;
import business.surdoc.utils.rxbus.annotation.Subscribe;
import business.surdoc.utils.rxbus.annotation.UseRxBus;
import business.surdoc.utils.rxbus.event.EventThread;

import com.obnotro.bean3.FileInfo;
import com.obnotro.utils.FormatUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

@UseRxBus()
public class RestoreActivity extends MoveActivity {
	@Override
	protected void initPresenter() {
		Bundle args = getIntent().getExtras();
		// Needs an extras bundle carrying "BUNDLE_FOLDER", and FileListHolder must be filled
		// before launch, since the file list is not read from the intent.
		presenter = new RestorePagePresenterImp(this, (FileInfo)args.getSerializable("BUNDLE_FOLDER"), 
				(ArrayList<FileInfo>)FileListHolder.getFiles());

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.recover);
	}

	@Override
	protected void updateButtons(MovePagePresenter.MovePageState state) {
		String privs = presenter.getCurrentFolderPrivs();
		okButton.setEnabled(PrivilegeUtils.canAccessFlag8(privs));
		okButton.setText(FormatUtils
				.getStringRes(R.string.recover));
	}

	@Override
	@Subscribe(tag = 22, thread = EventThread.MAIN_THREAD)
	public void onNewFolderDialogOK(FileInfo parent, String name, int templateId) {
		Log.e("RestoreActivity", "onNewFolderDialogOK:" + parent.getFileName() + "---" + name);
		presenter.createFolder(parent, name, templateId)
			.subscribe(new Consumer<FileInfo>() {
				@Override
				public void accept(FileInfo fileInfo) throws Exception {
					// On success the listing is refreshed and the dialog closed; on failure the
					// dialog stays open and shows the error.
					presenter.refreshFolder(true);
					createFolderDialog.dismiss();
				}

			}, new Consumer<Throwable>()
			{
				@Override
				public void accept(Throwable throwable)
						throws Exception {
					createFolderDialog.handleError(throwable);
				}
			});
	}

	/**
	 * Empty and without super, so the parent's title-arrow setup never runs.
	 */
	@Override
	protected void initTitleArrow() {

	}
}
