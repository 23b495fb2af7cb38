/*
 * Activity that shows a document through an OpenGL view. onCreate reads the FileInfo and storage
 * key from the intent, builds the progress and error dialogs, registers itself with RenderManager
 * and creates its texture. It then embeds a SepView, rendered by SepGLRenderer, into the inflated
 * layout. The renderer's first frame calls back activityPostInitViewer, which forwards once to
 * SepView.postInitViewer. A Handler receives status codes from the DMV controller and uses them to
 * show or dismiss dialogs, close the activity or rebuild the menu.
 */
package com.lorranix.sepreader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import business.solroza.R;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jd.solroza.BaseActivity;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.ui.MyProgressDialog;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.SolrozaException;

import org.apache.log4j.lf5.util.Resource;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ProgressDialog;

public class Sepreader extends BaseActivity {
	static final String packageName = "business.solroza";
	static {
		// Loads the native library once, when the class is first initialized and before any
		// instance is created.
		System.loadLibrary("sepparse");
	}

	private FileInfo fileInfo;
	private ProgressDialog pd;
	private AlertDialog alert;
	private MyProgressDialog pds;
	private Menu myMenu;
	private String base64_storageKey;
	View ownView;

	// 有窗口相关的view,先建立一个窗口，在放入渲染窗口
	SepView m_mainView = null;
	Rect frame = new Rect();

	/**
	 * Read by RenderManager.glVisit on every frame; once true, the post-init callback is no longer
	 * made.
	 */
	public boolean m_initViewered = false;

	Resource res = new Resource();
	int i = 0;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware menu key triggers the action_more item, but only after onPrepareOptionsMenu
		// has stored myMenu; otherwise the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_UP && myMenu != null) {
			myMenu.performIdentifierAction(R.id.action_more, 0);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The intent must carry extras holding this file info, because its name is needed right
		// away for the action bar title.
		fileInfo = (FileInfo) getIntent().getExtras().get(
				"BUNDLE_KEY_FILE_INFO_READER");
		base64_storageKey = getIntent().getStringExtra("Base64_StorageKey");

		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		getSupportActionBar().setTitle(fileInfo.getName());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Both progress dialogs cancel the current DMV controller operation when they are
		// dismissed by cancel. The horizontal one can't be closed by an outside touch, while the
		// spinner can.
		pds = new MyProgressDialog(this);
		pds.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pds.setCanceledOnTouchOutside(false);
		pds.setCancelable(true);
		pds.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ServiceContainer.getInstance().getDMVController(Sepreader.this)
						.cancel();
			}
		});

		pds.setDocName(fileInfo.getName());
		pds.setDocExt(null);

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(getString(R.string.please_wait));
		pd.setCanceledOnTouchOutside(true);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ServiceContainer.getInstance().getDMVController(Sepreader.this)
						.cancel();
			}
		});

		alert = new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.ErrorDialog)).setIcon(R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.Close, null).create();

		// RenderManager needs the activity and the texture before the GL view starts drawing,
		// because glVisit and the size and bitmap updates depend on them.
		RenderManager.getInstance().setMainActivity(this);
		RenderManager.getInstance().initTexture();

		// 获取文档数据
		String pageno = "1";
		int whatkindreadflag = 1; // 判断阅读文档的流程（下载完成后，文档阅读格式的转换）

		GLSurfaceView.Renderer render = new SepGLRenderer();

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ownView = mInflater.inflate(R.layout.readview, null);
		RelativeLayout layout = (RelativeLayout) ownView
				.findViewById(R.id.readercontiner);
		// A positive HEIGHT extra replaces the screen height for the view; a missing or zero value
		// uses the full display height.
		if (getIntent().getIntExtra("HEIGHT", 0) <= 0) {
			m_mainView = new SepView(this, dm.widthPixels, dm.heightPixels,
					fileInfo, pageno, whatkindreadflag, base64_storageKey);
		} else {
			m_mainView = new SepView(this, dm.widthPixels,
					getIntent().getIntExtra("HEIGHT", 0), fileInfo, pageno,
					whatkindreadflag, base64_storageKey);
		}

		m_mainView.setRenderer(render);
		m_mainView.setMainActivity(this);
		m_mainView.m_context = getApplicationContext();
		layout.addView(m_mainView);

		setContentView(ownView);
	}

	/**
	 * The guard makes repeated calls do nothing, so postInitViewer runs at most once per activity.
	 */
	public void activityPostInitViewer() {
		if (!m_initViewered) {
			m_initViewered = true;
			m_mainView.postInitViewer();
		}
	}

	@Override
	public int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;

		// Adding 0.5 before truncating rounds positive values to the nearest pixel; at density
		// 1.5, 10 dp gives 15.5, which becomes 15.
		return (int) (dipValue * scale + 0.5f);

	}

	@Override
	@SuppressLint("NewApi")
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home and Exit both close the activity, and Delete asks for confirmation first. The
		// result comes from the superclass in every case.
		switch (item.getItemId()) {
		case android.R.id.home:
		case R.id.action_Exit:
			finish();
			break;
		case R.id.action_Delete:
			doDelete();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only the button labelled OK sends the recycle request; the controller reports its progress
	 * and result back through mhandler.
	 */
	void doDelete() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.delete_file_title)
				.setMessage(R.string.recyclefileStr)
				.setPositiveButton(R.string.Cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						})
				.setNegativeButton(R.string.OK,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ServiceContainer
										.getInstance()
										.getDMVController(
												getApplicationContext())
										.recycle(fileInfo, mhandler);
							}
						}).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.reader_normal_menu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	};

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared before it is inflated again, so repeated preparation doesn't stack
		// duplicate items. It is also stored so onKeyUp can reach it.
		menu.clear();
		menu.close();
		getSupportMenuInflater().inflate(R.menu.reader_normal_menu, menu);
		myMenu = menu;
		return super.onPrepareOptionsMenu(menu);
	}

	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler() {

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {

			// A message with what 0 carries a status code in arg1, and one with what 1 sets a flag
			// on the main view.
			switch (msg.what) {

			case 0:
				// arg1 carries the status code reported by the DMV controller
				if (msg.arg1 == 1000) {
					pd.dismiss();
					finish();
				}

				else if (msg.arg1 == 1003) {
					pd.show();
				}

				else if (msg.arg1 == 1005) {
					pd.dismiss();
				}

				else if (msg.arg1 == 1006) {
					// Closes both progress dialogs and shows the SolrozaException stored in the
					// bundle. If none was stored, SolrozaException(0) supplies the title and
					// message.
					pd.dismiss();
					pds.dismiss();
					SolrozaException e = (SolrozaException) msg.getData()
							.getSerializable(
									"BUNDLE_DATA_ERROR_TITLE");
					if (e == null) {
						e = new SolrozaException(0);
					}
					alert.setTitle(e.getErrorName());
					alert.setMessage(getString(e.getErrorMsgId()));
					alert.show();
				}

				else if (msg.arg1 == 1018) {
					// The progress value comes from arg2 and is applied only while the horizontal
					// dialog is visible.
					if (null != pds && pds.isShowing()) {
						pds.setProgress(msg.arg2);
					}
				} else if (msg.arg1 == 1016) {
					// Shows the horizontal dialog only if it isn't already showing.
					if (!(pds != null && pds.isShowing())) {
						pds.show();
					}
				} else if (msg.arg1 == 1017) {
					pds.dismiss();
				} else if (msg.arg1 == 1018) {
					if (null != pds && pds.isShowing()) {
						pds.setProgress(msg.arg2);
					}
				} else {
					// Any code not handled above invalidates the menu, so onPrepareOptionsMenu
					// rebuilds it.
					i = 1;
					invalidateOptionsMenu();
				}
				break;
			case 1:
				m_mainView.pizhuSizeflag = true;
				break;
			}
		}

	};

	@Override
	protected void switchClick(View view) {
	}

}
