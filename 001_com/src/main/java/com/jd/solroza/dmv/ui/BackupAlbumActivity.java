/*
 * Lists local photo and video folders as a multiple-choice list and stores the checked folder
 * paths as the album backup set. The folders are scanned on a worker thread and shown on the UI
 * thread, where saved choices are checked again. onPause writes the current checks back.
 * folderPaths and the list rows share the same index order, and both steps rely on it.
 */
package com.jd.solroza.dmv.ui;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import business.solroza.R;

import com.jd.solroza.BaseActivity;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.upload.FileTraversal;
import com.jd.solroza.upload.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选择自动备份的相册(本地照片与视频所在的文件夹)，离开画面时保存
 */
public class BackupAlbumActivity extends BaseActivity {

	private ListView listView;
	private List<String> folderPaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.b2_0_actionbar_backup_album_title);
		listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		setContentView(listView);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The storage scan runs off the UI thread; its result is posted back because views
				// may only be touched on the UI thread.
				final List<FileTraversal> albums = new Util(BackupAlbumActivity.this).LocalFileList(Util.GET_IMAGES_VIDEO);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showAlbums(albums);
					}
				});
			}
		}).start();
	}

	private void showAlbums(List<FileTraversal> albums) {
		// The scan may finish after the user has left, so the list is not built in that case.
		if (isFinishing()) {
			return;
		}
		List<String> names = new ArrayList<String>();
		for (FileTraversal album : albums) {
			folderPaths.add(album.folderPath);
			names.add(album.showName + " (" + album.filecontent.size() + ")");
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		Set<String> selected = ServiceContainer.getInstance().getAppStateService().getAlbumBackupDir(this);
		for (int i = 0; i < folderPaths.size(); i++) {
			// Saved paths that no longer appear in the scan get no row, so the next save drops
			// them from the set.
			listView.setItemChecked(i, selected.contains(folderPaths.get(i)));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// No adapter means the scan has not finished; the stored set is left untouched rather than
		// cleared.
		if (listView.getAdapter() == null) {
			return;
		}
		Set<String> selected = new HashSet<String>();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < folderPaths.size(); i++) {
			if (checked.get(i)) {
				selected.add(folderPaths.get(i));
			}
		}
		ServiceContainer.getInstance().getAppStateService().setAlbumBackupDir(this, selected);
	}

	@Override
	protected void switchClick(View view) {
	}
}
