/*
 * Lets the user pick files from external storage and pass them to sendfiles or checkNameIsLock for
 * upload. onCreate shows a loading text, and 50 ms later the handler starts loader 0. That
 * loader's MediaStore query fills resultFileList and sends MSG_WHAT_GETFILES_COMPLETE, which shows
 * the list. Row taps and the select-all button keep fileList, the chosen paths, in step with the
 * row checkboxes and the count on the upload button. A single file is first limit-checked on a
 * worker thread that reports back through handler messages; several files go straight to
 * sendfiles.
 */
package com.jd.solroza.upload;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import business.solroza.R;

import com.actionbarsherlock.app.ActionBar;
import com.jd.solroza.SolrozaApplication;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.dmv.ui.UploadPathListActivity;
import com.jd.solroza.dmv.ui.holder.FileHolder;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.upload.limit.BeyondLengthLimitException;
import com.jd.solroza.upload.limit.BeyondTypeLimitException;
import com.jd.util.Environment;
import com.jd.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class LocalFilesActivity extends LocalActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Paths the user has selected. LocalFilesAdapter reads it to set each row's checkbox, and
	 * message 10004 uploads it.
	 */
	public ArrayList<String> fileList = new ArrayList<String>();
	/**
	 * Every path found. The adapter is given this same list object, and row positions index into
	 * it.
	 */
	public ArrayList<String> resultFileList = new ArrayList<String>();
	
	/**
	 * Loaded from resources in onCreate; a file matches a category when its name ends with one of
	 * the entries.
	 */
	private String[] audioSuffixArr;
	private String[] videoSuffixArr;
	private String[] documentSuffixArr;
	private String[] apkSuffixArr;
	/**
	 * Values read from the intent under BUNDLE_KEY_UPLOAD_TYPE. The directory scanners match 22,
	 * 23, 24 and 26 by literal, so 21, 25 or any other value adds no files there.
	 */
	public static final int UPLOAD_TYPE_PHOTO = 21;
	public static final int UPLOAD_TYPE_AUDIO = 22;
	public static final int UPLOAD_TYPE_VIDEO = 23;
	public static final int UPLOAD_TYPE_APK = 24;
	public static final int UPLOAD_TYPE_ALL = 25;
	public static final int UPLOAD_TYPE_DOCUMENT = 26;
	/**
	 * Handler codes: one starts the media query, the other shows its result.
	 */
	private int MSG_WHAT_GETFILES = 27;
	private int MSG_WHAT_GETFILES_COMPLETE = 28;

	public static final String BUNDLE_KEY_UPLOAD_TYPE = "BUNDLE_KEY_UPLOAD_TYPE";
	private int uploadtype;

	private ListView dmvListView;
	private boolean isSelectAll;
	private Button upload_bt;
	private Button manage_select;

	private TextView loading_tv;
	
	private LocalFilesAdapter localFilesAdapter;
	/**
	 * Set in onCreate to external root/SolroZa_Business_DownLoads/account/. Paths containing it
	 * are left out of both the query and the scans.
	 */
	private String downPath="";
	
	/**
	 * Scanner threads from getAllFiles(File, boolean) still running; static, so every instance
	 * shares it.
	 */
	public static int threadnum=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already in place while the parent's
		// onCreate runs.
		HOLOTHEME = R.style.b2_0_style_y;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_dmv_list);
		SolrozaApplication sa=(SolrozaApplication) getApplication();
		sa.addLocalFileListActivity(this);
		
		audioSuffixArr = getResources().getStringArray(R.array.backupStatisticTypeAudio);
		videoSuffixArr = getResources().getStringArray(R.array.backupStatisticTypeVideos);
		documentSuffixArr = getResources().getStringArray(R.array.backupStatisticTypeDocumnet);
		apkSuffixArr = getResources().getStringArray(R.array.backupStatisticTypeAPK);
		
		loading_tv=(TextView) findViewById(R.id.local_upload_loading_tv);
		// The intent must carry extras or this throws; a null folder is allowed and handled in
		// initButtomBar.
		selectFolderInfo = (FolderInfo) getIntent().getExtras().getSerializable("BUNDLE_KEY_FOLDER");
		// Falls back to 0 when the extra is absent, which no scanner case matches.
		uploadtype=getIntent().getIntExtra(BUNDLE_KEY_UPLOAD_TYPE, 0);
		dmvListView = (ListView) findViewById(R.id.local_dmv_list_view);
		// Starts empty; MSG_WHAT_GETFILES_COMPLETE replaces the data with resultFileList.
		localFilesAdapter =new LocalFilesAdapter(this, new ArrayList<String>(), onItemClickClass);
		dmvListView.setAdapter(localFilesAdapter);

		initHandler();

		initActionBar();
		initButtomBar();
		downPath=new StringBuilder(com.jd.util.Environment.getExternalStorageDirectory().toString()).append(File.separator)
				.append("SolroZa_Business_DownLoads").append(File.separator).append(ServiceContainer.getInstance().getAppStateService().getUserAccount(LocalFilesActivity.this)).append(File.separator).toString();
		// The list stays hidden behind the loading text until MSG_WHAT_GETFILES_COMPLETE arrives.
		dmvListView.setVisibility(View.GONE);
		loading_tv.setVisibility(View.VISIBLE);
		// The query is started through the handler after 50 ms instead of directly in onCreate.
		handler.sendEmptyMessageDelayed(MSG_WHAT_GETFILES, 50);
		
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onLoadFinished already destroys loader 0; this also releases it when the activity closes
		// before the query finishes.
		getLoaderManager().destroyLoader(0);
	}


	@Override
	protected void switchClick(View v) {
		
	}

	@Override
	protected void msgOther(Message msg) {
		// 10004 comes from the single-file limit check. One file goes through checkNameIsLock and
		// more go to sendfiles.
		if (msg.what == 10004) {

			if (fileList.size() == 1) {
				checkNameIsLock(fileList.get(0));
			} else {
				sendfiles(fileList);
			}
		}else if (msg.what == MSG_WHAT_GETFILES) {
			// Initialising loader 0 calls onCreateLoader, which builds the query.
			getLoaderManager().initLoader(0, null, this);
		}else if (msg.what == MSG_WHAT_GETFILES_COMPLETE) {
			dmvListView.setVisibility(View.VISIBLE);
			loading_tv.setVisibility(View.GONE);
			// Gives the adapter the live resultFileList object, so later changes to it show after
			// a notify.
			localFilesAdapter.setData(resultFileList);
			localFilesAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode. Only 1 is handled; any other result leaves the
		// folder and label unchanged.
		switch (resultCode) {
		case 1:
			// With result 1, data and its extras must be non-null.
			selectFolderInfo = (FolderInfo) data.getExtras().getSerializable("BUNDLE_KEY_FOLDER");
			if (selectFolderInfo != null) {
				if (selectFolderInfo.getName() != null) {
					manage_select.setText(selectFolderInfo.getName());
				} else {
					manage_select.setText(R.string.b2_0_root_path_text);
				}
			}
			break;
		}
	}

	@Override
	protected void initActionBar() {

		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);

		ab.show();
		View titleView = View.inflate(this, R.layout.b2_0_acitonbar_title, null);
		TextView title = (TextView) titleView.findViewById(R.id.actionbar_title_text);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.b2_0_select_file);
		ImageButton leftBtn = (ImageButton) titleView.findViewById(R.id.actionbar_back_Btn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 右侧按钮：全选/取消全选
		final Button rightBtn = (Button) titleView.findViewById(R.id.actionbar_right_btn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(android.R.string.selectAll);
		// Toggles on isSelectAll, which checkAllSelect also updates after single taps, so this
		// label and the flag stay in step.
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != localFilesAdapter) {
					if (isSelectAll) {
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


	/**
	 * Position indexes resultFileList. The checkbox is not clickable, so the toggle happens here.
	 * Example: with 2 files chosen, tapping an unchecked row adds its path and the button shows
	 * the upload text followed by (3).
	 */
	LocalFilesAdapter.OnItemClickClass onItemClickClass = new LocalFilesAdapter.OnItemClickClass() {
		@Override
		public void OnItemClick(View v, int Position,CheckBox checkBox) {
			String filapath = resultFileList.get(Position);
			Log.e("onItemClickClass", ""+filapath);
			Log.e("onItemClickClass", ""+checkBox.isChecked());
			if (checkBox.isChecked()) {
				checkBox.setChecked(false);

				// remove(Object) drops the first matching path; selectAllFiles adds none twice, so
				// one is enough.
				fileList.remove(filapath);
				int filenun = fileList.size();
				if (filenun != 0) {
					upload_bt.setText(getResources().getText(R.string.upload) +"(" + filenun + ")");
				} else {
					upload_bt.setText(getResources().getText(R.string.upload));
				}

			} else {
				checkBox.setChecked(true);
				fileList.add(filapath);

				int filenun = fileList.size();
				upload_bt.setText(getResources().getText(R.string.upload) + "(" + filenun + ")");
			}
			// Runs after every toggle so the right-hand button label follows the selection count.
			checkAllSelect();
		}
	};

	private void initButtomBar() {
		manage_select = (Button) findViewById(R.id.manage_select);
		// With no folder, the button keeps its layout text.
		if (selectFolderInfo != null) {
			manage_select.setText(selectFolderInfo.getName());
		}

		manage_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(LocalFilesActivity.this, UploadPathListActivity.class);
				i.putExtra("OPERATE_WHAT", 2);
				i.putExtra("BUNDLE_KEY_FOLDER", selectFolderInfo);
				// Request code 0 is not checked; onActivityResult looks only at the result code.
				startActivityForResult(i, 0);
			}
		});

		upload_bt = (Button) findViewById(R.id.upload_button);
		upload_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pressing upload with nothing selected does nothing.
				if (fileList == null || fileList.size() == 0) {
					return;
				}
				if (fileList.size() == 1) {
					// Dialog 10002 stays up while the worker thread runs the limit check.
					showDialog(10002);
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								checkFilesInLimit(fileList);
								// A missing file also ends here by sending 10004, so the upload
								// still proceeds.
								handler.sendEmptyMessage(10004);
							} catch (FileNotFoundException e) {  
								// 文件不存在
								handler.sendEmptyMessage(10004);
							} catch (BeyondTypeLimitException e) {
								// 类型非法，发消息
								Message msg = handler.obtainMessage();
								// 2008 carries the error string resource id in arg2.
								msg.what = 2008;
								msg.arg2 = R.string.error_message_openapi_upload_type_beyond_limit;
								handler.sendMessage(msg);
							} catch (BeyondLengthLimitException e) {
								// 大小超限，发消息
								Message msg = handler.obtainMessage();
								msg.what = 2008;
								msg.arg2 = R.string.error_message_openapi_upload_size_beyond_limit;
								handler.sendMessage(msg);
							}
							// 1005 is sent in every outcome, after the result or error message.
							handler.sendEmptyMessage(1005);
						}
					}).start();
				} else {
					// With several files no limit check runs here.
					sendfiles(fileList);
				}
			}
		});
	}
	
	/**
	 * 全部选中
	 */
	private void selectAllFiles() {
		// Only row views the adapter has already inflated are updated directly; rows bound later
		// take their state from fileList in setFileHolder.
		List<View> allviews = localFilesAdapter.returnallViews();
		for (int i = 0; i < allviews.size(); i++) {
			View four_frame_item = allviews.get(i);
			FileHolder holder = (FileHolder) four_frame_item.getTag();
			holder.check.setChecked(true);
		}
		int i = 0;
		for (i = 0; i < resultFileList.size(); i++) {
			// The contains check keeps already selected paths from being added twice.
			if (!fileList.contains(resultFileList.get(i))) {
				String file = resultFileList.get(i);
				fileList.add(file);
			}
			// Called once per path with the same value; the adapter only stores the flag.
			localFilesAdapter.setSelectAll(true);
		}
		int filenun = fileList.size();
		upload_bt.setText(getResources().getText(R.string.upload) + "(" + filenun + ")");
		isSelectAll = true;
	}

	/**
	 * 取消全选
	 */
	private void disSelectAllFiles() {
		List<View> allviews = localFilesAdapter.returnallViews();
		for (int i = 0; i < allviews.size(); i++) {
			View four_frame_item = allviews.get(i);
			FileHolder holder = (FileHolder) four_frame_item.getTag();
			holder.check.setChecked(false);
		}
		int i = 0;
		// Removes only paths that are in the result list, leaving the button count at whatever
		// else fileList holds.
		for (i = 0; i < resultFileList.size(); i++) {
			if (fileList.contains(resultFileList.get(i))) {
				fileList.remove(resultFileList.get(i));
			}
		}
		int filenun = fileList.size();
		if (filenun != 0) {
			upload_bt.setText(getResources().getText(R.string.upload) + "(" + filenun + ")");
		} else {
			upload_bt.setText(getResources().getText(R.string.upload));
		}
		isSelectAll = false;
	}

	/**
	 * 找该文件目录的所有文件夹方法，每个子文件夹开一个线程
	 * 
	 * @param floder
	 *            需要搜索的路径
	 */
	private void getAllFiles(File floder, boolean duoxiancheng) {
		// listFiles returns null when the path is not a directory or cannot be read, and then the
		// loop is skipped.
		File[] files = floder.listFiles();
		if (files != null && files.length > 0) {
			for (final File f : files) {
				// Hidden directories are skipped here; hidden files are skipped further down.
				if (f.isDirectory()&&f.getName().startsWith(".")) {
					//如果是隐藏文件夹，跳过
					continue;
				}else{
					// This is a substring match on the absolute path, so files and directories
					// anywhere under the download folder or any Android/data/ tree are excluded.
					if (
						//如果是已下载的SurDoc文档
						f.getAbsolutePath().contains(downPath) 
						||
						//如果是安卓规范产生的Android文件，跳过
						f.getAbsolutePath().contains("Android/data/")
						) {
						continue;
					}
				}
				
				// Each subdirectory gets its own thread. That thread walks the whole subtree with
				// the single-threaded overload into a private list, then appends it to
				// resultFileList.
				if (f.isDirectory()) {
					//开了多少个线程
					threadnum++;
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							List<String> templist=new ArrayList<String>();
							getAllFiles(f,templist);
							resultFileList.addAll(templist);
							threadnum--;
							//开的线程都结束了，则算加载完毕
							if (threadnum==0) {
								handler.sendEmptyMessage(MSG_WHAT_GETFILES_COMPLETE);
							}
						}
					}).start();
				}
				else {
					if (!f.getName().startsWith(".")) {
						// Matches the type codes by literal: 22 audio, 23 video, 24 APK, 26
						// document suffixes.
						switch (uploadtype) {
						case 22:
							if (FileUtil.checkEndsWithInStringArray(f.getName(), audioSuffixArr)) {
								resultFileList.add(f.getAbsolutePath());
							}
							break;
						case 23:
							if (FileUtil.checkEndsWithInStringArray(f.getName(), videoSuffixArr)) {
								resultFileList.add(f.getAbsolutePath());
							}
							break;
						case 24:
							if (FileUtil.checkEndsWithInStringArray(f.getName(), apkSuffixArr)) {
								resultFileList.add(f.getAbsolutePath());
							}
							break;
						case 26:
							if (FileUtil.checkEndsWithInStringArray(f.getName(), documentSuffixArr)) {
								resultFileList.add(f.getAbsolutePath());
							}
							break;

						default:
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * 找该文件目录的所有文件夹方法
	 * 
	 * @param floder
	 *            需要搜索的路径
	 */
	private void getAllFiles(File floder,  List<String> templist) {
		// Same filters as the threaded scan, but recursion stays on the caller's thread and
		// results go into templist.
		File[] files = floder.listFiles();
		if (files != null && files.length > 0) {
			for (final File f : files) {
				if (f.isDirectory()&&f.getName().startsWith(".")) {
					//如果是隐藏文件夹，跳过
					continue;
				}else{
					if (
							//如果是已下载的SurDoc文档
							f.getAbsolutePath().contains(downPath) 
							||
							//如果是安卓规范产生的Android文件，跳过
							f.getAbsolutePath().contains("Android/data/")
							) {
						continue;
					}
				}
				
				if (f.isDirectory()) {
						//单线程
						getAllFiles(f,templist);
					
				}
				else {
					if (!f.getName().startsWith(".")) {
						switch (uploadtype) {
						case 22:
							if (FileUtil.checkEndsWithInStringArray(f.getName(), audioSuffixArr)) {
								templist.add(f.getAbsolutePath());
							}
							break;
						case 23:
							if (FileUtil.checkEndsWithInStringArray(f.getName(), videoSuffixArr)) {
								templist.add(f.getAbsolutePath());
							}
							break;
						case 24:
							if (FileUtil.checkEndsWithInStringArray(f.getName(), apkSuffixArr)) {
								templist.add(f.getAbsolutePath());
							}
							break;
						case 26:
							if (FileUtil.checkEndsWithInStringArray(f.getName(), documentSuffixArr)) {
								templist.add(f.getAbsolutePath());
							}
							break;
							
						default:
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * 检测是否全部选中，并进行按钮显示转化
	 */
	private void checkAllSelect() {
		// Compares sizes only, and fileList holds only paths taken from resultFileList. Example: 5
		// results with 5 chosen shows the cancel label; two empty lists also count as all
		// selected.
		if (fileList.size() == resultFileList.size()) {
			((Button) getSupportActionBar().getCustomView()
					.findViewById(R.id.actionbar_right_btn))
					.setText(R.string.b2_0_cancel_select_all);
			isSelectAll = true;

		} else {
			((Button) getSupportActionBar().getCustomView()
					.findViewById(R.id.actionbar_right_btn))
					.setText(android.R.string.selectAll);
			isSelectAll = false;

		}
	}
	

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The intent only carries the MediaStore Files external URI, which getData returns.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Files.getContentUri("external"));
        Uri uri = intent.getData();
        // Only the file path column is fetched; onLoadFinished reads it as column 0.
        String[] proj = { MediaStore.Images.Media.DATA };
        // Builds a selection such as: path not like 'downPath%' and path not like
        // '<root>/Android/data%' and (path like '%s1' or path like '%s2' ).
        StringBuffer sele=new StringBuffer(MediaStore.Images.Media.DATA);
        sele.append(" not like '");
        sele.append(downPath);
        sele.append("%' and ");
        sele.append(MediaStore.Images.Media.DATA);
        sele.append(" not like '");
        sele.append(com.jd.util.Environment.getExternalStorageDirectory()+File.separator+"Android"+File.separator+"data");
        sele.append("%' and (");
        // Uses the document suffixes whatever the upload type is.
        for(String suffix:documentSuffixArr){
        	sele.append(MediaStore.Images.Media.DATA+" like '%");
        	sele.append(suffix);
        	sele.append("' ");
        	sele.append("or ");
        }
        // 去掉末尾多余的 "or "
        sele.delete(sele.length()-3, sele.length());
        sele.append(") ");
        
        // Sorted by descending _id, so the newest MediaStore entries come first.
        CursorLoader loader=new CursorLoader(LocalFilesActivity.this, uri, proj, sele.toString(), null, "_id desc");//"_id desc" 降序排列
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		 // An empty cursor adds nothing, but the completion message is still sent so the loading
		 // text is replaced.
		 if (data.moveToFirst()) {
			 do {
				String path = data.getString(0);
				File file = new File(path);
				String filepath = file.getAbsolutePath();

				resultFileList.add(filepath);
			} while (data.moveToNext());
		}
		data.close();
		// The loader is destroyed after one read, so later MediaStore changes do not rerun the
		// query.
		getLoaderManager().destroyLoader(0);
		handler.sendEmptyMessage(MSG_WHAT_GETFILES_COMPLETE);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}
}
