/*
 * Lists the local image folders for the given type, builds the rows on a worker thread through an
 * AsyncTaskLoader, and opens ImgsActivity for the folder the user taps. onStart starts loader 0
 * and onStop destroys it, so each return to the screen rescans. The background load stores the raw
 * folders in localList and turns each one into a map of count text, first image path, display name
 * and folder path, which onLoadFinished wraps in a new adapter. A tap reads localList at the same
 * position, so the rows must keep the order localList holds.
 */
package com.jd.solroza.upload;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import business.solroza.R;

import com.actionbarsherlock.app.ActionBar;
import com.jd.solroza.SolrozaApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @description 文件list
 */
public class ImgFileListActivity extends LocalActivity implements
		AdapterView.OnItemClickListener,
		LoaderManager.LoaderCallbacks<List<HashMap<String, String>>> {
	private ListView listView;
	/**
	 * Read from the intent extra "type" (0 when absent), then passed to the folder scan, the
	 * adapter and the next screen.
	 */
	private int type;
	private ImgFileListAdapter listAdapter;
	/**
	 * Written by the loader's worker thread and read by onItemClick by row position.
	 */
	private List<FileTraversal> localList;
	private Util util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		HOLOTHEME = R.style.b2_0_style_y;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgfilelist);

		SolrozaApplication sa = (SolrozaApplication) getApplication();
		sa.addLocalFileListActivity(this);
		type = getIntent().getIntExtra("type", 0);
		initActionBar();
		listView = (ListView) findViewById(R.id.listView1);
		setEmptyView(this, listView);
		util = new Util(ImgFileListActivity.this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public Loader<List<HashMap<String, String>>> onCreateLoader(int id,
			Bundle args) {
		AsyncTaskLoader<List<HashMap<String, String>>> asyncTaskLoader = new AsyncTaskLoader<List<HashMap<String, String>>>(
				this) {

			@Override
			public List<HashMap<String, String>> loadInBackground() {
				// Runs off the main thread and replaces localList on every load; a null scan
				// result gives an empty row list.
				localList = util.LocalFileList(type);
				List<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
				if (localList != null) {
					for (int i = 0; i < localList.size(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						// One file picks the singular suffix, any other count the plural, e.g. 3
						// files gives "3" followed by the upload_zhangs text.
						if (localList.get(i).filecontent.size() == 1) {
							map.put("filecount", localList.get(i).filecontent.size()
									+ getText(R.string.upload_zhang).toString());
						} else {
							map.put("filecount", localList.get(i).filecontent.size()
									+ getText(R.string.upload_zhangs).toString());
						}
						// The folder's first path becomes the row thumbnail; a null first element
						// is stored as null.
						map.put("imgpath",
								localList.get(i).filecontent.get(0) == null ? null : localList.get(i).filecontent.get(0));
						map.put("showname", localList.get(i).showName);
						map.put("folderpath", localList.get(i).folderPath);
						listdata.add(map);
					}
				}
				return listdata;
			}

			@Override
			protected void onStartLoading() {
				// AsyncTaskLoader does not start loadInBackground by itself, so every start forces
				// a fresh load instead of waiting for content changes.
				forceLoad();
			}

		};
		return asyncTaskLoader;
	}

	@Override
	public void onLoadFinished(Loader<List<HashMap<String, String>>> loader,
			List<HashMap<String, String>> data) {
		// Each finished load gets a new adapter rather than updating the old one.
		listAdapter = new ImgFileListAdapter(ImgFileListActivity.this, data,
				type);
		listView.setAdapter(listAdapter);

	}

	@Override
	public void onLoaderReset(Loader<List<HashMap<String, String>>> loader) {

	}

	@Override
	protected void onStop() {
		// Destroying loader 0 here and calling initLoader in onStart means a fresh loader, and a
		// new scan, each time the screen becomes visible.
		getLoaderManager().destroyLoader(0);
		super.onStop();
	}

	@Override
	protected void onStart() {
		getLoaderManager().initLoader(0, null, this);
		super.onStart();
	}

	@Override
	protected void initActionBar() {
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.show();
		
		View titleView = View.inflate(this, R.layout.b2_0_acitonbar_title,
				null);
		TextView title = (TextView) titleView
				.findViewById(R.id.actionbar_title_text);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.select_album);
		
		Button rightBtn = (Button) titleView
				.findViewById(R.id.actionbar_right_btn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(android.R.string.cancel);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ab.setCustomView(titleView);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		Intent i;
		i = new Intent(this, ImgsActivity.class);
		Bundle b = new Bundle();
		b.putInt("type", type);
		// The destination folder received by this screen is passed on unchanged.
		b.putSerializable("BUNDLE_KEY_FOLDER", getIntent().getSerializableExtra("BUNDLE_KEY_FOLDER"));
		// The position indexes localList directly, which matches the row because listdata was
		// built in the same order.
		b.putParcelable("data", localList.get(position));
		i.putExtras(b);
		startActivity(i);
	}

	@Override
	protected void switchClick(View v) {

	}

	@Override
	public void finish() {
		// listAdapter stays null until a load finishes, hence the check.
		if(listAdapter != null){
			listAdapter.clear();
		}
		System.gc();
		super.finish();
	}

}
