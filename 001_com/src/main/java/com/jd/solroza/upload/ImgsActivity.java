/*
 * Shows the images of one folder in a grid, lets the user tick them, and uploads the ticked paths
 * to a chosen destination folder. The folder and type come from the intent; the ticked paths live
 * in filelist, which the grid adapter receives and which the click callback, select-all and
 * deselect-all each edit before refreshing the upload button count. Pressing upload with one file
 * shows dialog 10002 and checks the file against the upload limits on a worker thread, whose
 * outcome comes back through the handler to msgOther; with several files it calls sendfiles at
 * once. The destination starts from the intent extra and can be replaced by the result of
 * UploadPathListActivity.
 */
package com.jd.solroza.upload;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import business.solroza.R;

import com.actionbarsherlock.app.ActionBar;
import com.jd.solroza.SolrozaApplication;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.dmv.ui.UploadPathListActivity;
import com.jd.solroza.upload.limit.BeyondLengthLimitException;
import com.jd.solroza.upload.limit.BeyondTypeLimitException;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ImgsActivity extends LocalActivity {
	/**
	 * Ticked paths in tap order; the adapter is given this same list object, so both see every
	 * change.
	 */
	public ArrayList<String> filelist;
	private int type;
	private FileTraversal fileTraversal;
	private GridView imgGridView;
	private ImgsAdapter imgsAdapter;
	private Button manage_select;
	private Button upload_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		HOLOTHEME = R.style.b2_0_style_y;
		super.onCreate(savedInstanceState);
		SolrozaApplication sa = (SolrozaApplication) getApplication();
		sa.addLocalFileListActivity(this);
		setContentView(R.layout.photogrally);
		imgGridView = (GridView) findViewById(R.id.gridView1);
		Bundle bundle = getIntent().getExtras();
		type = bundle.getInt("type");
		// The folder whose filecontent fills the grid; the click callback, select-all and
		// checkAllSelect all index into it.
		fileTraversal = bundle.getParcelable("data");
		filelist = new ArrayList<String>();
		imgsAdapter = new ImgsAdapter(this, fileTraversal.filecontent,
				onItemClickClass, type, filelist);
		imgGridView.setAdapter(imgsAdapter);
		// The handler is set up before the buttons because the upload button's worker thread posts
		// its results to it.
		initHandler();
		initButtomBar();
		initActionBar();
	}

	private void initButtomBar() {
		// May be null, in which case the button keeps its layout text.
		selectFolderInfo = (FolderInfo) getIntent().getExtras().getSerializable("BUNDLE_KEY_FOLDER");

		manage_select = (Button) findViewById(R.id.manage_select);
		if (selectFolderInfo != null) {
			manage_select.setText(selectFolderInfo.getName());
		}
		manage_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ImgsActivity.this, UploadPathListActivity.class);
				i.putExtra("OPERATE_WHAT", 2);
				i.putExtra("BUNDLE_KEY_FOLDER", selectFolderInfo);
				// The reply is handled in onActivityResult by result code, not by this request
				// code.
				startActivityForResult(i,0);
			}
		});

		upload_bt = (Button) findViewById(R.id.upload_button);
		upload_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty selection makes the button do nothing.
				if (filelist != null && filelist.size() != 0) {
					// Only a single file goes through the limit check; several files skip it and
					// go straight to sendfiles.
					if (filelist.size() == 1) {
						showDialog(10002);
						new Thread(new Runnable() {
							public void run() {
								// Runs off the main thread, so it only posts messages: 10004 to
								// continue, or 2008 with the error text in arg2.
								try {
									checkFilesInLimit(filelist);
									handler.sendEmptyMessage(10004);
								} catch (FileNotFoundException e) {
									// A missing file is not treated as an error here; it continues
									// the same way as a passed check.
									handler.sendEmptyMessage(10004);
								} catch (BeyondTypeLimitException e) {
									Message msg = handler.obtainMessage();
									msg.what = 2008;
									msg.arg2 = R.string.error_message_openapi_upload_type_beyond_limit;
									handler.sendMessage(msg);
								} catch (BeyondLengthLimitException e) {
									Message msg = handler.obtainMessage();
									msg.what = 2008;
									msg.arg2 = R.string.error_message_openapi_upload_size_beyond_limit;
									handler.sendMessage(msg);
								}
								// Sent after every outcome, success or failure, always following
								// the 10004 or 2008 message.
								handler.sendEmptyMessage(1005);
							}
						}).start();
					} else {
						sendfiles(filelist);
					}
				}
			}
		});
	}

	@Override
	protected void msgOther(Message msg) {
		if (msg.what == 10004) {
			// Arrives after the limit check; one file goes to checkNameIsLock, otherwise the whole
			// list goes to sendfiles.
			if (filelist.size() == 1) {
				checkNameIsLock(filelist.get(0));
			} else {
				sendfiles(filelist);
			}
		}
	}

	ImgsAdapter.OnItemClickClass onItemClickClass = new ImgsAdapter.OnItemClickClass() {
		@Override
		public void OnItemClick(View v, int Position, CheckBox checkBox) {
			// Position indexes the folder's file list, the same list the adapter draws from.
			String filapath = fileTraversal.filecontent.get(Position);
			// Toggles from the checkbox's current state: a ticked box is unticked and its path
			// removed, otherwise it is ticked and the path appended.
			if (checkBox.isChecked()) {
				checkBox.setChecked(false);
				filelist.remove(filapath);
				int filenun = filelist.size();
				if (filenun != 0) {
					// The label shows the count in brackets, e.g. 3 ticked files give the upload
					// text followed by "(3)"; with none left the count is dropped.
					upload_bt.setText(getResources().getText(R.string.upload)
							+ "(" + filenun + ")");
				} else {
					upload_bt.setText(getResources().getText(R.string.upload));
				}
			} else {
				checkBox.setChecked(true);
				filelist.add(filapath);
				int filenun = filelist.size();
				upload_bt.setText(getResources().getText(R.string.upload) + "("
						+ filenun + ")");
			}
			if (filelist.size() == 0) {
			}
			
			// Keeps the select-all button text and the adapter's flag in step after every single
			// tap.
			checkAllSelect();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code; 1 carries a chosen folder in the
		// "BUNDLE_KEY_FOLDER" extra.
		switch (resultCode) {
			case 1:
				selectFolderInfo = (FolderInfo) data.getExtras().getSerializable("BUNDLE_KEY_FOLDER");
				if(selectFolderInfo != null){
					if(selectFolderInfo.getName() != null){
						manage_select.setText(selectFolderInfo.getName());
					}else{
						// A folder without a name is shown with the root path text.
						manage_select.setText(R.string.b2_0_root_path_text);
					}
				}
				break;

			default:
				break;
		}
	}
	
	@Override
	public void finish() {
		if(imgsAdapter != null){
			// Lets the adapter release what it holds before the activity ends.
			imgsAdapter.clear();
		}
		System.gc();
		super.finish();
	}

	@Override
	protected void initActionBar() {
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.show();
		
		View titleView = View.inflate(this, R.layout.b2_0_acitonbar_title, null);
		TextView title = (TextView) titleView
				.findViewById(R.id.actionbar_title_text);
		title.setVisibility(View.VISIBLE);
		// The title is the folder's display name, or empty if no folder came in.
		title.setText(fileTraversal == null ? "" : fileTraversal.showName);
		
		ImageButton leftBtn = (ImageButton) titleView
				.findViewById(R.id.actionbar_back_Btn);
		leftBtn.setVisibility(View.VISIBLE);
		
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		Button rightBtn = (Button) titleView
				.findViewById(R.id.actionbar_right_btn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(android.R.string.selectAll);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (imgsAdapter != null) {
					// The adapter's select-all flag decides which way the button acts, and the
					// label flips to the opposite action.
					if (imgsAdapter.isSelectAll()) {
						disSelectAllFiles();
						rightBtn.setText(android.R.string.selectAll);
					} else {
						selectAllFiles();
						rightBtn.setText(R.string.b2_0_cancel_select_all);
					}
				}
			}
		});
		ab.setCustomView(titleView);
	}

	private void selectAllFiles() {
		// Ticks the checkbox of each view the adapter returns, then appends each folder path not
		// already in filelist, so repeated presses add no duplicates.
		List<View> allviews = imgsAdapter.returnallViews();
		for (int i = 0; i < allviews.size(); i++) {
			ImgsAdapter.Holder holder = (ImgsAdapter.Holder) allviews.get(i).getTag();
			holder.checkBox.setChecked(true);
		}

		List<String> allfiles = fileTraversal.filecontent;
		for (int i = 0; i < allfiles.size(); i++) {
			if (!filelist.contains(allfiles.get(i))) {
				filelist.add(allfiles.get(i));
			}
			// Called inside the loop, so an empty folder never sets the flag.
			imgsAdapter.setSelectAll(true);
		}

		int filenun = filelist.size();
		upload_bt.setText(getResources().getText(R.string.upload) + "("
				+ filenun + ")");
	}

	private void disSelectAllFiles() {
		// Unticks the returned views and removes each of this folder's paths from filelist.
		List<View> allviews = imgsAdapter.returnallViews();
		for (int i = 0; i < allviews.size(); i++) {
			ImgsAdapter.Holder holder = (ImgsAdapter.Holder) allviews.get(i).getTag();
			holder.checkBox.setChecked(false);
		}
		List<String> allfiles = fileTraversal.filecontent;
		for (int i = 0; i < allfiles.size(); i++) {
			if (filelist.contains(allfiles.get(i))) {
				filelist.remove(allfiles.get(i));
			}
		}
		int filenun = filelist.size();
		if (filenun != 0) {
			upload_bt.setText(getResources().getText(R.string.upload) + "("
					+ filenun + ")");
		} else {
			upload_bt.setText(getResources().getText(R.string.upload));
		}

		imgsAdapter.setSelectAll(false);
	}
	
	private void checkAllSelect(){
		List<String> allFiles = fileTraversal.filecontent;
		// Equal sizes count as all selected, e.g. 5 ticked out of 5 switches the button to the
		// cancel-select-all text.
		if(filelist.size() == allFiles.size()){
			((Button)getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right_btn)).setText(R.string.b2_0_cancel_select_all);
			imgsAdapter.setSelectAll(true);
		}else{
			((Button)getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right_btn)).setText(android.R.string.selectAll);
			imgsAdapter.setSelectAll(false);
		}
	}

	@Override
	protected void switchClick(View v) {

	}

}
