/*
 * Wraps a native SEP document reader in a GLSurfaceView, addressed through the native handle
 * m_viewerid. The constructor clears and refills a temp folder from raw resources and draws a
 * "loading" placeholder into m_docBmp. postInitViewer then schedules initViewer on the main
 * handler, which creates the native viewer, configures host, credentials, fonts and SSL, opens the
 * document, and restores saved browse mode, eraser width and last position from small JSON files.
 * Touch input either draws a signature into m_signitureBmp or pans, pinch-zooms and flings the
 * document in m_docBmp, and after each native render the changed bitmap is handed to
 * RenderManager. One Timer/TimerTask pair posts MOVE_VIEW, INIT_VIEW or NOTIFY_HIDE_PAGE_INFO
 * messages to mHandler, and starting any timer cancels the previous one.
 */
package com.lorranix.sepreader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.Toast;

import business.solroza.R;

import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.services.ServiceContainer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.holoeverywhere.app.AlertDialog;
import org.json.JSONException;
import org.json.JSONObject;

class SepView extends GLSurfaceView {

	// Native methods of the SEP reader library.
	private static native long sepreaderCreate(Bitmap docBitmap, String tmpPath, int flag);

	/**
	 * Binds the native viewer to this view instance; finishViewer undoes it with
	 * sepreaderDeinitJNIEnv before sepreaderDestroy.
	 */
	private static native void sepreaderInitJNIEnv(long viewerId, SepView myview);

	private static native void sepreaderDeinitJNIEnv(long viewerId);

	private static native void sepreaderDestroy(long viewerId);

	private static native void sepreaderSetLineWidth(long viewerId, int penSize);

	private static native void sepreaderSetEraserWidth(long viewerId, int eraserWidth);

	private static native void sepreaderSetLineColor(long viewerId, int r, int g, int b);

	private static native void sepreaderSetCaCertPathname(long viewerId, String caPathName);

	private static native void sepreaderSetUserName(long viewerId, String userName);

	private static native void sepreaderSetUserPassword(long viewerId, String userPsw);

	private static native void sepreaderSetUserAuthorization(long viewerId, String userAuth);

	private static native int sepreaderOpenSep(long viewerId, String fileName, String sharedFolderId);

	private static native void sepreaderCloseSep(long viewerId);

	/**
	 * Returns the page number the view now shows. Callers treat it as zero-based: they add 1 for
	 * m_findPageNo and pass it unchanged to ShowPgaeInfo, which displays curpageno + 1.
	 */
	private static native int sepreaderRender(long viewerId, int refreshUI);

	private static native int sepreaderIsLoadedSep(long viewerId);

	private static native int sepreaderIsChanged(long viewerId);

	private static native void sepreaderBeginStroke(long viewerId);

	private static native void sepreaderSetFirstTick(long viewerId, long tick);

	private static native void sepreaderAddStrokePosition(long viewerId, long tick, float x, float y);

	private static native void sepreaderInsertFullScreenPath(long viewerId);

	private static native int sepreaderSendSignatruePixels(long viewerId);

	private static native void sepreaderRenderPage(long viewerId, int pageNo);

	private static native void sepreaderSetHostName(long viewerId, String hostName);

	private static native void sepreaderSetSSL(long viewerId, int isSSL);

	private static native void sepreaderSetExtraArg(long viewerId, String extraArg);

	private static native float sepreaderGetRatio(long viewerId);

	private static native float sepreaderGetCurRatio(long viewerId);

	private static native void sepreaderReSize(long viewerId, Bitmap bmp);

	private static native int sepreaderGetViewScrollX(long viewerId);

	private static native int sepreaderGetViewScrollY(long viewerId);

	private static native int sepreaderGetViewScrollMaxX(long viewerId);

	private static native int sepreaderGetViewScrollMaxY(long viewerId);

	private static native void sepreaderSetTouchOperationType(long viewerId, int type);

	private static native void sepreaderPrepareSignitureSurface(long viewerId, int isFullScreen);
	
	private static native void sepreaderClearSignitureSurface(long viewerId);

	private static native void sepreaderGenSignitureSep(long viewerId);

	private static native void sepreaderOKSigniturePathStream(long viewerId);

	private static native void sepreaderOKSigniturePressStream(long viewerId);

	private static native void sepreaderCancelSigniturePathStream(long viewerId);

	private static native void sepreaderInitSigniturePen(long viewerId, String penPath);

	private static native void sepreaderSignitureReSize(long viewerId, Bitmap bmp);

	private static native void sepreaderTouchSignitureDown(long viewerId, float x, float y);

	private static native void sepreaderTouchSignitureMove(long viewerId, float x, float y);

	private static native void sepreaderTouchSignitureUp(long viewerId);

	private static native int sepreaderGenSigniturePng(long viewerId);

	private static native void sepreaderSetViewOffset(long viewerId, int newOffsetX, int newOffsetY, int isZoom);

	/**
	 * Returns the ratio the native side actually applied, and callers overwrite m_ratio with it.
	 * isZoom is 1 while a pinch is in progress and 0 when the zoom is committed or restored.
	 */
	private static native float sepreaderSetViewRatio(long viewerId, float newRatio, int isZoom);

	/**
	 * Switching browse mode returns a new view ratio, which every caller stores in m_ratio. Mode 1
	 * is the page-by-page mode that the fling logic in onTouchEvent and MoveView tests for.
	 */
	private static native float sepreaderSetPhotoBrowseMode(long viewerId, int mode);

	private static native int sepreaderGetPhotoBrowseMode(long viewerId);

	private static native int sepreaderIsZoomAllow(long viewerId);

	/**
	 * GotoPage treats a return of 0 as an out-of-range page and shows the page count instead of
	 * rendering.
	 */
	private static native int sepreaderGotoPage(long viewerId, int pageNo);

	private static native int sepreaderGetPageCount(long viewerId);

	private static native int sepreaderGetCurrentPageNo(long viewerId);

	private static native void sepreaderSetSysfontpathEn(long viewerId, String fontPathName);

	static native void sepreaderSetSysfontpathCn(long viewerId, String fontPathName);

	/**
	 * Returns 0 when nothing is found. Otherwise it returns a page number that FindText stores
	 * directly in m_findPageNo and then passes as m_findPageNo - 1 to ShowPgaeInfo.
	 */
	private static native int sepreaderFindText(long viewerId, String srchText, int fromPageNo, int next,
			int ignoreCase);

	private static native void sepreaderClearFindTextResult(long viewerId);

	private static native void sepreaderMarkedObjTouchDown(long viewerId, float x, float y);

	private static native void sepreaderMarkedObjTouchMove(long viewerId, float x, float y);

	/**
	 * Queried in page mode at the end of a drag to decide between a small in-page fling and a full
	 * page turn.
	 */
	private static native int sepreaderNeedScrollPage(long viewerId);

	/**
	 * Polled on every page-mode MoveView tick. A return of 1 ends the fling and starts the
	 * countdown that hides the page indicator.
	 */
	private static native int sepreaderIsStopTimerScroll(long viewerId);

	private static native int sepreaderGetScrollDir(long viewerId);

	/**
	 * Set by every constructor call, so the last SepView built is the one that notifyRedeaw
	 * reaches.
	 */
	public static SepView m_viewinstance = null;

	public Context m_context;
	public String m_servername;
	public String m_portno;
	public String m_hostname;
	public String m_username;
	public String m_userpassword;
	public String m_extraarg;
	public boolean m_isPathSignature;
	/**
	 * Document id from FileInfo. initViewer prefixes it with "remote:" or "local:" to build
	 * m_filename, and uses it in the server stream path.
	 */
	private String tempfilename;
	private boolean isShared;
	private String sharedFolderID;
	/**
	 * The constructor's flag argument. A value of 1 selects the "remote:" prefix in initViewer,
	 * and any other value selects "local:".
	 */
	private int whatkindread;

	public String m_tmppath;
	private String m_cacrrfilename;
	public Bitmap m_docBmp;
	public Bitmap m_signitureBmp;
	private long m_viewerid;
	private String m_filename;
	private boolean m_firstMove;
	private double m_lastdist;
	public boolean m_isSigniture;

	/**
	 * One-based page from which FindText starts its next search. Renders and page jumps keep it
	 * updated.
	 */
	public int m_findPageNo;
	private String m_lastFoundText;
	/**
	 * Width at construction time. onSizeChanged compares it with the new width to rescale the
	 * minimum zoom ratio.
	 */
	private int m_initWidth;
	/**
	 * Minimum ratio computed for m_initWidth in InitRatioAndPageCount; the baseline for rescaling
	 * the minimum on resize.
	 */
	private float m_initMinRatio;
	private Context context;
	/**
	 * Wall-clock time of the last ACTION_DOWN, compared against thisEventTime in the long-press
	 * test.
	 */
	private long lastDownTime;
	private float mLastMotionX;
	private float mLastMotionY;
	private float thisX;
	private float thisY;
	private long thisEventTime;
	/**
	 * Page passed in by the caller. When above 0 it takes priority over the saved last position in
	 * InitRatioAndPageCount.
	 */
	private int m_startuppageno;

	private Toast m_toastPageInfo;

	/**
	 * Eraser width index from 1 to 5. SetEraserWidth maps it to a pixel width, and it is persisted
	 * to eraserwidth.txt.
	 */
	public int m_eraserindex;

	/**
	 * Palette index from 0 to 15, applied through SetLineColor and persisted to linecolor.txt.
	 */
	public int m_pencolorindex;

	public int getPencolorindex() {
		return this.m_pencolorindex;
	}

	public void setMainActivity(Sepreader mainActivity) {
		this.mainActivity = mainActivity;
	}

	/**
	 * 标记用户是否发生过长按事件（长按过功能菜单）
	 */
	private boolean mIsLongPressed = false;
	/**
	 * 启动和暂停Timer
	 */
	private Timer mTimer = null;
	/**
	 * 用来处理Timer中用到的Task
	 */
	private TimerTask mTimerTask = null;

	private boolean m_isMove;
	private float m_firstx;
	private float m_firsty;
	private float m_lastx;
	private float m_lasty;

	/**
	 * Lower bound for pinch zoom and resize clamping. It is half the fit ratio, rescaled by
	 * onSizeChanged when the width changes.
	 */
	private float m_minratio;
	/**
	 * Upper bound for zoom: the fit ratio or 2.0, whichever is larger.
	 */
	private float m_maxratio;
	private float m_ratio;
	/**
	 * True when a page-mode fling scrolls within the page. Only then does MoveView count down
	 * m_stepCount in page mode.
	 */
	private boolean m_insidePageScroll;
	private boolean m_isZoom;
	/**
	 * Whether the native side accepted the last pinch step. ACTION_UP commits the zoom only when
	 * it is true.
	 */
	private boolean m_isZoomAllow;
	/**
	 * Remaining fling ticks. Each MoveView tick moves by m_stepCount * direction * 0.075, so the
	 * movement shrinks as the count falls.
	 */
	private int m_stepCount;
	/**
	 * Fling velocity in pixels per millisecond (start point minus end point over elapsed time), or
	 * a fixed ±45 for a page turn.
	 */
	private float m_moveDirX;
	private float m_moveDirY;
	/**
	 * Time of ACTION_DOWN, used to turn the drag distance into a velocity on release.
	 */
	private long m_firstTimeMillis;
	private int m_pageCount;
	/**
	 * Page-mode guard: MoveView returns at once while this is true. It is cleared when a fling
	 * starts and set again when the native side reports that scrolling has stopped.
	 */
	private boolean m_moveViewStop;

	/**
	 * Message codes shared by startTimer, sendMessage and both handlers.
	 */
	private static final int MOVE_VIEW = 0;
	private static final int INIT_VIEW = 1;
	private static final int NOTIFY_LOADED = 2;
	private static final int NOTIFY_HIDE_PAGE_INFO = 3;
	private static final int LONG_TAP = 5;

	/**
	 * Last line width index saved by SaveLineWidth and written out by createJSONObject.
	 */
	public int m_penSize = 1;
	/**
	 * When false, onSizeChanged keeps the base-class behaviour only and skips reallocating bitmaps
	 * and re-rendering.
	 */
	public boolean pizhuSizeflag = true;
	private Sepreader mainActivity = null;

	/**
	 * Second stage of NOTIFY_LOADED. It renders the requested page, and the handler's Looper is
	 * the one of the thread that constructs the view, the same as mHandler.
	 */
	@SuppressLint("HandlerLeak")
	private Handler m_renderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == NOTIFY_LOADED) {
				try {
					// Waits 10 ms on this handler's thread before the native page render for
					// msg.arg1.
					Thread.sleep(10);
					SepView.sepreaderRenderPage(m_viewerid, msg.arg1);
					// While a signature is being drawn, the signature bitmap is on screen, so the
					// document bitmap is not pushed.
					if (!m_isSigniture)
						RenderManager.getInstance().bmpDataChanged(SepView.this.m_docBmp);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			super.handleMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// Receives the messages posted by the timer tasks, by sendMessage and by notifyRedeaw.
			// The timer is periodic, so cases that should run only once stop it first.
			switch (msg.what) {

			case MOVE_VIEW:
				MoveView();
				break;

			case INIT_VIEW:
				// INIT_VIEW is scheduled with a 5000 ms period, so stopping the timer before
				// initViewer keeps the viewer from being created a second time.
				stopTimer();
				initViewer();
				break;

			case NOTIFY_LOADED: {
				final int pageno = msg.arg1;
				// Sends the page number to m_renderHandler from a short-lived thread, so the
				// render runs as a separate message after this one returns.
				new Thread() {
					public void run() {
						SepView.this.m_renderHandler.sendMessage(SepView.this.m_renderHandler
								.obtainMessage(NOTIFY_LOADED, pageno, 0));
					}
				}.start();
			}
				break;

			case NOTIFY_HIDE_PAGE_INFO: {
				// Hides the page number and scrollbar overlay by rendering again without it. The
				// timer is stopped so the periodic hide runs only once.
				stopTimer();
				if (!m_isSigniture) {
					sepreaderRender(m_viewerid, 0);
					RenderManager.getInstance().bmpDataChanged(SepView.this.m_docBmp);
				}
				break;
			}

			case LONG_TAP: {
				// Long-press menu built from a string-array resource. Only item 0 is handled, and
				// it asks the host activity to delete.
				AlertDialog.Builder builder = new AlertDialog.Builder(SepView.this.context).setItems(
						SepView.this.context.getResources().getStringArray(R.array.sepreader_menu),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								switch (which) {
								case 0:
									// 刪除
									mainActivity.doDelete();
									dialog.dismiss();
									break;
								}
							}
						});
				builder.show();
			}
			}
		}
	};

	/**
	 * width and height size both bitmaps. strpageno may be null or empty (meaning page 0), and any
	 * other value must parse as an int. flag selects remote or local naming, and extra is
	 * forwarded to the native side as an extra argument.
	 */
	public SepView(Context context, int width, int height, FileInfo info, String strpageno, int flag, String extra) {
		super(context);
		this.context = context;
		m_extraarg = extra;
		isShared = info.isShared();
		whatkindread = flag;
		tempfilename = info.getId();

		// Shared files are opened with their folder's share id looked up through the service
		// container, and other files with an empty id.
		if (info.isShared()) {
			sharedFolderID = ServiceContainer.getInstance().getDMVController(context)
					.getFolderSharedID(info.getParent().getId(), info.getShare());
		} else {
			sharedFolderID = "";
		}
		// The file version is what initViewer later hands to sepreaderSetUserPassword.
		m_userpassword = String.valueOf(info.getVersion());
		if (strpageno == null || strpageno.equals("")) {
			m_startuppageno = 0;
		} else {
			m_startuppageno = Integer.parseInt(strpageno);
		}

		String env = Environment.getDataDirectory().getPath();
		m_tmppath = env + File.separator + "data/"
				+ "business.solroza" + "/sepres" + File.separator;
		File fp;
		fp = new File(m_tmppath);
		// Only plain files left over in the temp folder are deleted, and subdirectories are kept.
		// A missing folder is created instead.
		if (fp.exists()) {
			// 删除上次留在该目录下的临时文件
			for (File ff : fp.listFiles())
				if (ff.isFile())
					ff.delete();
		}
		else {
			File file = new File(m_tmppath);
			file.mkdir();
		}

		// The process exits when the temp folder cannot be both read and written, so the code
		// below can assume it is usable.
		if (fp.canRead() && fp.canWrite()) {
			try {
				// Copies the pen resource into the temp folder; each resource is read in a single
				// read sized by available(). Exceptions anywhere in this block are only printed.
				InputStream inputStream = this.getResources().openRawResource(R.raw.pen42);
				int len = inputStream.available();
				byte[] imagebyte = new byte[len];
				inputStream.read(imagebyte);
				inputStream.close();

				File fileImage = new File(m_tmppath + "");

				FileOutputStream outStream = new FileOutputStream(fileImage);
				outStream.write(imagebyte);
				outStream.close();

				// The CA certificate bytes are written twice, as cacert.cer and as client.pem.
				// initViewer points the native reader at cacert.cer.
				inputStream = this.getResources().openRawResource(R.raw.cacert);
				len = inputStream.available();
				imagebyte = new byte[len];
				inputStream.read(imagebyte);
				inputStream.close();

				fileImage = new File(m_tmppath + "cacert.cer");
				outStream = new FileOutputStream(fileImage);
				outStream.write(imagebyte);
				outStream.close();

				fileImage = new File(m_tmppath + "client.pem");
				outStream = new FileOutputStream(fileImage);
				outStream.write(imagebyte);
				outStream.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
			System.exit(0);

		String state = Environment.getExternalStorageState();

		// m_cacrrfilename is set only when external storage is mounted, and stays null otherwise.
		if (state.equals(Environment.MEDIA_MOUNTED))
			m_cacrrfilename = Environment.getExternalStorageDirectory().getPath() + File.separator + "cacert.cer";

		m_initWidth = width;
		m_docBmp = null;
		m_viewerid = 0;

		m_viewinstance = this;
		m_firstMove = true;
		m_isSigniture = false;

		m_findPageNo = 0;
		m_lastFoundText = null;
		m_moveViewStop = true;

		// Both bitmaps are RGB_565 and the size of the view. onSizeChanged replaces them when the
		// size changes.
		m_docBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		m_signitureBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

		String mstrTitle = context.getResources().getString(R.string.reader_loading);
		Canvas canvasTemp = new Canvas(m_docBmp);
		canvasTemp.drawColor(0xff888888);
		Paint p = new Paint();
		p.setColor(0xff000000);
		p.setStyle(Paint.Style.FILL);
		// Loading placeholder: a 120x40 rounded black box centred horizontally just below the
		// middle. For 720x1280 the box spans x 300 to 420 and y 640 to 680, and the text starts at
		// (320, 666).
		RectF r = new RectF(width / 2 - 60, height / 2, width / 2 + 60, height / 2 + 40);
		canvasTemp.drawRoundRect(r, 4, 4, p);

		String familyName = "Arial";
		Typeface font = Typeface.create(familyName, Typeface.NORMAL);
		p.setColor(0xffffffff);
		p.setTypeface(font);
		p.setTextSize(18);
		canvasTemp.drawText(mstrTitle, width / 2 - 40, height / 2 + 26, p);

		// The client size is given to RenderManager before the first bitmap, so the placeholder is
		// shown at the right size.
		RenderManager.getInstance().clientSizeChanged(width, height);
		RenderManager.getInstance().bmpDataChanged(m_docBmp);
	}

	/**
	 * True once initViewer has built m_filename with the "remote:" prefix (flag 1). It is false
	 * before initViewer runs, because m_filename is still null.
	 */
	public boolean IsRemoteDoc() {
		boolean isremote = false;

		if (m_filename != null && m_filename.length() > 0) {
			int nPos = m_filename.lastIndexOf("remote:");
			if (nPos >= 0)
				isremote = true;
		}
		return isremote;
	}

	public void postInitViewer() {
		// Fires after 1 ms. The 5000 ms period never repeats, because the INIT_VIEW handler stops
		// the timer first.
		startTimer(1, 5000, INIT_VIEW);
	}

	/**
	 * Joins all lines of the asset with no separator between them. If an exception occurs, it
	 * returns whatever was collected before the failure.
	 */
	public String getFromAssets(String fileName) {
		String Result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				Result += line;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return Result;
	}

	public void SaveSepfile() {
		// The signature is written into the .sep file only when a document is loaded and the
		// native side reports changes.
		if (IsLoadedSep() != 0 && IsChanged()) {
			// 签字写入到.sep文件中
			sepreaderGenSignitureSep(m_viewerid);
		}
	}

	public void PressureOK() {
		// Commits the pressure signature and leaves signature mode. It then re-renders the
		// document with refresh 1 and shows it again.
		sepreaderOKSigniturePressStream(m_viewerid);
		m_isSigniture = false;
		sepreaderRender(m_viewerid, 1);
		RenderManager.getInstance().bmpDataChanged(m_docBmp);
	}

	public void PathOK() {
		sepreaderOKSigniturePathStream(m_viewerid);
		m_isSigniture = false;
		sepreaderRender(m_viewerid, 1);
		RenderManager.getInstance().bmpDataChanged(m_docBmp);
	}

	public void PathCancel() {
		// The native path stream is cancelled only for path signatures, but signature mode is left
		// in every case.
		if (m_isPathSignature)
			sepreaderCancelSigniturePathStream(m_viewerid);

		m_isSigniture = false;
		sepreaderRender(m_viewerid, 1);
		RenderManager.getInstance().bmpDataChanged(m_docBmp);
	}

	public void SetTouchOperationType(int newType) {
		sepreaderSetTouchOperationType(m_viewerid, newType);
		// Pushes the signature bitmap, not the document one, because the operation type changes
		// what the signature surface shows.
		RenderManager.getInstance().bmpDataChanged(m_signitureBmp);
	}

	public void PrepareSignture(int isfullscreen) {
		sepreaderPrepareSignitureSurface(m_viewerid, isfullscreen);
	}

	public void InsertFullScreenPath() {
		sepreaderInsertFullScreenPath(m_viewerid);

		// Type 2 is the touch operation type that follows inserting a full-screen path.
		SetTouchOperationType(2);
	}

	public int InsertFullScreenPressure() {
		// A return of 1 means new signature pixels exist, and only then is the signature bitmap
		// pushed. The raw result goes back to the caller.
		int ret = sepreaderSendSignatruePixels(m_viewerid);
		if (ret == 1)
			RenderManager.getInstance().bmpDataChanged(SepView.this.m_signitureBmp);
		return ret;
	}

	/***
	 * 显示页码信息
	 * 
	 * @param curpageno
	 */
	private void ShowPgaeInfo(int curpageno) {

		// Draws the page label and scrollbars straight onto m_docBmp, so the next plain render
		// (the NOTIFY_HIDE_PAGE_INFO handler) erases them. Label width is (text length - 2) * 18 +
		// 10: "3 / 12" has 6 characters, giving a box from x 5 to 87.
		if (m_docBmp != null) {
			int w = m_docBmp.getWidth();
			int h = m_docBmp.getHeight();
			String tmpStr1 = String.valueOf(curpageno + 1);
			String tmpStr2 = tmpStr1 + " / " + String.valueOf(m_pageCount);
			Canvas canvasTemp = new Canvas(m_docBmp);
			Paint p = new Paint();
			p.setColor(0xff888888);
			p.setStyle(Paint.Style.FILL);
			p.setAlpha(200);
			int offw = (tmpStr2.length() - 2) * 18 + 10;
			RectF r = new RectF(5, 105, 5 + offw, 140);
			canvasTemp.drawRoundRect(r, 4, 4, p);

			String familyName = "Arial";
			Typeface font = Typeface.create(familyName, Typeface.BOLD);
			p.setColor(0xffffffff);
			p.setTypeface(font);
			p.setTextSize(22);
			canvasTemp.drawText(tmpStr2, 15, 130, p);

			int maxlx = sepreaderGetViewScrollMaxX(m_viewerid);
			int maxly = sepreaderGetViewScrollMaxY(m_viewerid);
			int curlx = sepreaderGetViewScrollX(m_viewerid);
			int curly = sepreaderGetViewScrollY(m_viewerid);
			int tmpw = 12;
			int Fpaddingy = 13;
			// A vertical bar is drawn only when there is vertical scroll range, which also keeps
			// maxly out of the divisions. The thumb length is the viewport share of the content:
			// with h=1000 and maxly=3000 it is 974 * 0.25 = 243, with a minimum of 12. At
			// curly=1500, pos = 0.5 * (1000-243-26) = 365, so the line runs from 378 to 621.
			if (maxly > 0) {
				int lw = (int) ((h - Fpaddingy * 2) * ((float) h / (maxly + h)));
				if (lw < tmpw)
					lw = tmpw;
				p.setStrokeCap(Paint.Cap.ROUND);
				p.setStrokeWidth(6);
				int pos = (int) (((float) curly / maxly) * (h - lw - 2 * Fpaddingy));
				p.setColor(0xff000000);
				p.setAlpha(100);
				canvasTemp.drawLine(w - 8, pos > 0 ? pos + Fpaddingy : Fpaddingy, w - 8, pos + lw + Fpaddingy < h
						- Fpaddingy ? pos + lw + Fpaddingy : h - Fpaddingy, p);
			}

			// The horizontal bar uses the same arithmetic on width and maxlx, drawn 8 px above the
			// bottom edge.
			if (maxlx > 0) {
				int lw = (int) ((w - Fpaddingy * 2) * ((float) w / (maxlx + w)));
				if (lw < tmpw)
					lw = tmpw;
				p.setStrokeCap(Paint.Cap.ROUND);
				p.setStrokeWidth(6);
				int pos = (int) (((float) curlx / maxlx) * (w - lw - 2 * Fpaddingy));
				p.setColor(0xff000000);
				p.setAlpha(100);
				canvasTemp.drawLine(pos > 0 ? pos + Fpaddingy : Fpaddingy, h - 8, pos + lw + Fpaddingy < w
						- Fpaddingy ? pos + lw + Fpaddingy : w - Fpaddingy, h - 8, p);
			}
		}
	}

	/***
	 * 滑动翻页
	 */
	private void MoveView() {

		// Page mode (1). A fling runs until m_moveViewStop is set. The step count falls only while
		// scrolling inside a page; for a page turn the native stop signal ends the fling.
		if (sepreaderGetPhotoBrowseMode(m_viewerid) == 1) {

			if (m_moveViewStop)
				return;
			if (m_stepCount <= 0) {
				// 进行滚动条消失倒记时
				startTimer(500, 2000, NOTIFY_HIDE_PAGE_INFO);
				return;
			}

			int maxlx = sepreaderGetViewScrollMaxX(m_viewerid);
			int maxly = sepreaderGetViewScrollMaxY(m_viewerid);
			int curlx = sepreaderGetViewScrollX(m_viewerid);
			int curly = sepreaderGetViewScrollY(m_viewerid);

			// The fling stops when both axes sit at their minimum or both at their maximum, and
			// the indicator-hide countdown starts.
			if ((curlx <= 0 && curly <= 0) || (curlx >= maxlx && curly >= maxly)) {
				// 进行滚动条消失倒记时
				startTimer(500, 2000, NOTIFY_HIDE_PAGE_INFO);
				return;
			}

			// Offsets shrink linearly as m_stepCount falls. For example, 75 steps with a direction
			// of 2 px/ms moves 11 px on this tick.
			sepreaderSetViewOffset(m_viewerid, (int) (m_stepCount * m_moveDirX * 0.075f), (int) (m_stepCount * m_moveDirY * 0.075f), 1);

			if (sepreaderIsStopTimerScroll(m_viewerid) == 1) {
				m_moveViewStop = true;
				startTimer(1500, 2000, NOTIFY_HIDE_PAGE_INFO);
			}

			int pageno = sepreaderRender(m_viewerid, 0);
			// m_findPageNo follows the rendered page during a fling, so a later FindText starts
			// from the page being viewed.
			m_findPageNo = pageno + 1;
			ShowPgaeInfo(pageno);
			m_ratio = sepreaderGetRatio(m_viewerid);

			if (m_insidePageScroll)
				m_stepCount -= 1;
		}
		else {

			// Continuous mode: the step count is decremented on every tick, so the fling always
			// ends after m_stepCount ticks.
			if (m_stepCount <= 0) {
				// 进行滚动条消失倒记时
				startTimer(500, 2000, NOTIFY_HIDE_PAGE_INFO);
				return;
			}

			int maxlx = sepreaderGetViewScrollMaxX(m_viewerid);
			int maxly = sepreaderGetViewScrollMaxY(m_viewerid);
			int curlx = sepreaderGetViewScrollX(m_viewerid);
			int curly = sepreaderGetViewScrollY(m_viewerid);

			if ((curlx <= 0 && curly <= 0) || (curlx >= maxlx && curly >= maxly)) {
				// 进行滚动条消失倒记时
				startTimer(500, 2000, NOTIFY_HIDE_PAGE_INFO);
				return;
			}

			sepreaderSetViewOffset(m_viewerid, (int) (m_stepCount * m_moveDirX * 0.075f), (int) (m_stepCount * m_moveDirY * 0.075f), 0);

			int pageno = sepreaderRender(m_viewerid, 0);
			ShowPgaeInfo(pageno);
			m_findPageNo = pageno + 1;
			m_stepCount -= 1;
		}
		// Reached only when a step was applied, because every early return above skips this push.
		RenderManager.getInstance().bmpDataChanged(m_docBmp);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);

		// Runs only after initViewer has created the native viewer and while pizhuSizeflag allows
		// it. Any running fling or countdown is stopped first.
		if (pizhuSizeflag && m_viewerid != 0) {

			stopTimer();

			if (m_isSigniture && w < h)
				Toast.makeText(m_context, "", Toast.LENGTH_LONG).show();

			// New bitmaps are handed to the native side before the fields are swapped, so it never
			// renders into a bitmap of the old size.
			Bitmap tmpbmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			sepreaderSignitureReSize(m_viewerid, tmpbmp);
			m_signitureBmp = null;
			m_signitureBmp = tmpbmp;

			tmpbmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

			sepreaderReSize(m_viewerid, tmpbmp);

			m_docBmp = null;
			m_docBmp = tmpbmp;

			if (sepreaderGetPhotoBrowseMode(m_viewerid) == 1) {
				m_ratio = sepreaderSetPhotoBrowseMode(m_viewerid, 1);
			}
			else {
				if (this.m_initWidth != w)
					m_minratio = (w - 4.0f) / ((this.m_initWidth - 4.0f) / this.m_initMinRatio);
				else
					m_minratio = this.m_initMinRatio;

				// The current ratio is clamped into [m_minratio, m_maxratio] and re-applied, and
				// m_ratio takes the value the native side accepts.
				m_ratio = sepreaderGetCurRatio(m_viewerid);
				m_ratio = m_ratio < m_maxratio ? m_ratio : m_maxratio;
				m_ratio = m_ratio > m_minratio ? m_ratio : m_minratio;
				m_ratio = sepreaderSetViewRatio(m_viewerid, m_ratio, 0);
			}

			// 重新渲染
			sepreaderRender(m_viewerid, 1);

			// The screen shows whichever bitmap matches the current mode.
			if (m_isSigniture) {
				RenderManager.getInstance().clientSizeChanged(w, h);
				RenderManager.getInstance().bmpDataChanged(m_signitureBmp);
			}
			else {
				RenderManager.getInstance().clientSizeChanged(w, h);
				RenderManager.getInstance().bmpDataChanged(m_docBmp);
			}
		}
	}

	/**
	 * A press counts as long when the pointer stays within 10 px on both axes and at least
	 * longPressTime ms have passed since the down time.
	 */
	private boolean isLongPressed(float lastX, float lastY, float thisX, float thisY, long lastDownTime,
			long thisEventTime, long longPressTime) {
		float offsetX = Math.abs(thisX - lastX);
		float offsetY = Math.abs(thisY - lastY);
		long intervalTime = thisEventTime - lastDownTime;
		if (offsetX <= 10 && offsetY <= 10 && intervalTime >= longPressTime) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Events are consumed but ignored until a document is loaded.
		if (m_viewerid == 0 || sepreaderIsLoadedSep(m_viewerid) != 1)
			return true;

		float x = event.getX();
		float y = event.getY();

		int pointercount = event.getPointerCount();

		// In signature mode every touch goes to the native signature surface, and the signature
		// bitmap is pushed after each step.
		if (m_isSigniture) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				sepreaderTouchSignitureDown(m_viewerid, x, y);
				RenderManager.getInstance().bmpDataChanged(SepView.this.m_signitureBmp);
				break;
			case MotionEvent.ACTION_MOVE:
				sepreaderTouchSignitureMove(m_viewerid, x, y);
				RenderManager.getInstance().bmpDataChanged(SepView.this.m_signitureBmp);
				break;

			case MotionEvent.ACTION_UP:
				sepreaderTouchSignitureUp(m_viewerid);
				RenderManager.getInstance().bmpDataChanged(SepView.this.m_signitureBmp);
				break;
			}

			return true;
		}

		// getAction() is compared without masking, so secondary-pointer down and up actions, which
		// carry a pointer index, match none of these cases.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;

			// 判断是否为长按的含义：如果touch事件只有button press而没有button released事件，使用之前的（x,y）坐标和当前的（x,y）坐标建立起来
			// 的坐标系作为判断依据。若两个点间位移量小于10个像素(这个长度可以根据实际情况调整),将当次touch事件的press和release之间的时间与某设定的时间
			// （该值大于500ms）比较， 超过该时间长度，即可认定为长按，该值越小判断越灵敏。显然，道理不仅仅在于在最初按下的位置判定为长按，而是在最初
			// 按下到两坐标系移动量小于10个像素的时间内均可以判定为长按
			lastDownTime = System.currentTimeMillis();

			// mIsLongPressed is cleared on ACTION_UP, so each new press starts unflagged.
			if (!mIsLongPressed) {
				mIsLongPressed = isLongPressed(mLastMotionX, mLastMotionY, x, y, lastDownTime, thisEventTime, 500);
			}
			if (mIsLongPressed) {
				sendMessage(LONG_TAP, 0, 0);
				break;
			}

			// Resets gesture state: m_lastx/m_lasty track incremental pan offsets, and
			// m_firstx/m_firsty measure the total drag for the move threshold and the fling
			// velocity.
			m_lastx = x;
			m_lasty = y;

			m_isZoom = false;
			m_isMove = false;
			m_firstx = x;
			m_firsty = y;

			// Touching down halts any running fling or indicator countdown.
			stopTimer();
			m_firstTimeMillis = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:

			// Release has three outcomes: commit a pinch zoom, treat a tap as a request for page
			// info, or decide whether a drag becomes a fling.
			if (m_isZoom) {
				if (m_isZoomAllow) {
					m_ratio = sepreaderSetViewRatio(m_viewerid, m_ratio, 0);
					sepreaderRender(m_viewerid, 1);
					RenderManager.getInstance().bmpDataChanged(SepView.this.m_docBmp);
				}
			}
			else if (!m_isMove) {
				// A tap renders a clean page, overlays the page info, and starts a countdown (1500
				// ms delay) that hides it again.
				int pageno = sepreaderRender(m_viewerid, 0);
				ShowPgaeInfo(pageno);
				RenderManager.getInstance().bmpDataChanged(SepView.this.m_docBmp);
				// 进行滚动条消失倒记时
				startTimer(1500, 2000, NOTIFY_HIDE_PAGE_INFO);
			}
			else {

				// Elapsed time is floored at 80 ms to bound the velocity. For example, a 400 px
				// upward drag in 100 ms gives m_moveDirY = 4 px/ms.
				float millis = System.currentTimeMillis() - m_firstTimeMillis;
				if (millis < 80)
					millis = 80;

				m_moveDirX = (float) (m_firstx - x) / millis;
				m_moveDirY = (float) (m_firsty - y) / millis;

				if (sepreaderGetPhotoBrowseMode(m_viewerid) == 0) {
					// In continuous mode the vertical velocity is clamped to ±8 px/ms.
					if (m_moveDirY > 8)
						m_moveDirY = 8;
					if (m_moveDirY < -8)
						m_moveDirY = -8;
				}

				// 进行滚动条消失倒记时
				if (millis < 240 && (Math.abs(m_moveDirX) > 0.001f || Math.abs(m_moveDirY) > 0.001f)) {
					// A fast release (under 240 ms) becomes a fling of 50 + |dirY| * 25 steps;
					// with dirY = 4 that is 150 steps. Continuous mode ticks every 20 ms, so the
					// first step is 150 * 4 * 0.075 = 45 px.
					m_stepCount = (int) (50 + Math.abs(m_moveDirY) * 25);
					if (sepreaderGetPhotoBrowseMode(m_viewerid) == 1) {
						m_moveViewStop = false;

						m_insidePageScroll = false;
						// In page mode, scrolling inside the page halves speed and steps and ticks
						// every 25 ms. A page turn instead uses a fixed horizontal direction of
						// ±45 (sign taken from the drag) and ticks every 50 ms until the native
						// side stops it.
						if (sepreaderNeedScrollPage(m_viewerid) == 0) {
							m_moveDirX = m_moveDirX / 2;
							m_moveDirY = m_moveDirY / 2;
							m_stepCount /= 2;
							m_insidePageScroll = true;
							startTimer(5, 25, MOVE_VIEW);
						}
						else {
							if (m_moveDirX > 0)
								m_moveDirX = 45;
							else
								m_moveDirX = -45;
							startTimer(5, 50, MOVE_VIEW);
						}
					}
					else
						startTimer(5, 20, MOVE_VIEW);
				}
				else if (sepreaderGetPhotoBrowseMode(m_viewerid) == 1
						&& sepreaderNeedScrollPage(m_viewerid) == 1) {
					m_stepCount = 50;
					m_moveViewStop = false;

					if (sepreaderGetScrollDir(m_viewerid) > 0)
						m_moveDirX = 45;
					else
						m_moveDirX = -45;
					startTimer(5, 50, MOVE_VIEW);
				}
				else {
					startTimer(500, 2000, NOTIFY_HIDE_PAGE_INFO);
				}
			}

			// Re-arms the pinch baseline for the next two-finger gesture.
			m_firstMove = true;
			mIsLongPressed = false;
			break;
		case MotionEvent.ACTION_MOVE:

			if (!mIsLongPressed) {
				thisX = x;
				thisY = y;
				thisEventTime = System.currentTimeMillis();
				// Long-press detection runs on each move until it first succeeds, measured from
				// the down point and time.
				mIsLongPressed = isLongPressed(mLastMotionX, mLastMotionY, x, y, lastDownTime, thisEventTime, 500);
				if (mIsLongPressed) {
					sendMessage(LONG_TAP, 0, 0);
					break;
				}

				if (pointercount == 1 && !m_isZoom) {
					// The last point is updated before the 10 px threshold test, so small moves
					// near the start are absorbed and do not pan.
					int offsetX = (int) (m_lastx - x);
					int offsetY = (int) (m_lasty - y);
					m_lastx = x;
					m_lasty = y;

					double lastdis = (m_firstx - x) * (m_firstx - x) + (m_firsty - y) * (m_firsty - y);
					lastdis = Math.sqrt(lastdis);
					if (lastdis < 10)
						return true;
					else
						m_isMove = true;

					sepreaderSetViewOffset(m_viewerid, offsetX, offsetY, 0);

					m_isZoom = false;
				}
				else if (pointercount == 2) {
					// In page mode, a pinch is ignored once a one-finger pan has started in the
					// same gesture.
					if (sepreaderGetPhotoBrowseMode(m_viewerid) == 1 && m_isMove)
						break;

					double dis = Math
							.sqrt((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1))
									+ (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));

					// The first two-finger move only records the finger distance as a baseline.
					if (m_firstMove) {
						m_firstMove = false;
						m_lastdist = dis;
						return true;
					}

					// Distance changes under 5 px are ignored, so small jitter does not zoom.
					if (dis - m_lastdist < 5 && dis - m_lastdist > -5)
						return true;

					m_isZoom = true;
					// When the native side forbids zooming, the gesture is still marked as a zoom
					// so release does not pan. m_isZoomAllow is cleared so release does not commit
					// a zoom.
					if (sepreaderIsZoomAllow(m_viewerid) != 1) {
						m_isZoomAllow = false;
						return true;
					}

					// Each accepted move changes the ratio by 0.03, whatever the size of the
					// distance change. For example, 1.00 becomes 1.03, then the value is clamped
					// to [m_minratio, m_maxratio].
					if (dis > m_lastdist) {
						m_ratio += 0.03f;
					}
					else {
						m_ratio -= 0.03f;
					}
					m_lastdist = dis;

					if (m_ratio < m_minratio)
						m_ratio = m_minratio;

					if (m_ratio > m_maxratio)
						m_ratio = m_maxratio;

					m_ratio = sepreaderSetViewRatio(m_viewerid, m_ratio, 1);
					m_isZoomAllow = true;
				}

				// Renders after every pan or zoom step. Page info is overlaid only for one-finger
				// panning.
				int pageno = sepreaderRender(m_viewerid, 0);
				if (pointercount == 1 && !m_isZoom) {
					ShowPgaeInfo(pageno);
					m_findPageNo = pageno + 1;
				}

				RenderManager.getInstance().bmpDataChanged(SepView.this.m_docBmp);
			}
			break;
		}

		return true;
	}

	/**
	 * 开启计时器
	 * 
	 * @param delay
	 *            选项延迟(Time before task is to be executed)
	 * @param period
	 *            选项循环(Time in milliseconds between successive task executions)
	 * @param what
	 *            区别启动哪个Timer线程
	 */
	private void startTimer(long delay, long period, int what) {
		// Cancels any previous timer, because a cancelled java.util.Timer cannot be reused. Only
		// one of move, init or hide-info is ever scheduled at a time.
		stopTimer();

		if (mTimer == null) {
			mTimer = new Timer();
		}

		// stopTimer leaves mTimerTask null, so a new task is always built here. An unknown code
		// leaves it null, and then nothing is scheduled.
		switch (what) {

		case MOVE_VIEW:
			if (mTimerTask == null) {
				mTimerTask = new TimerTask() {
					@Override
					public void run() {
						// Timer tasks run on the Timer's own thread and only post messages, so the
						// view and native work happens on mHandler's thread.
						sendMessage(MOVE_VIEW, 0, 0);
					}
				};
			}
			break;

		case INIT_VIEW:
			if (mTimerTask == null) {
				mTimerTask = new TimerTask() {
					@Override
					public void run() {
						sendMessage(INIT_VIEW, 0, 0);
					}
				};
			}
			break;

		case NOTIFY_HIDE_PAGE_INFO:
			if (mTimerTask == null) {
				mTimerTask = new TimerTask() {
					@Override
					public void run() {
						sendMessage(NOTIFY_HIDE_PAGE_INFO, 0, 0);
					}
				};
			}
			break;

		default:
			break;

		}

		if (mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, delay, period);
	}

	/**
	 * 停止计时器
	 */
	private void stopTimer() {
		// Idempotent: it can be called when nothing is scheduled, and it leaves both fields null
		// for startTimer.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * 往消息队列发送一条消息
	 * 
	 * @param what
	 *            消息 what 标记
	 * @param arg1
	 *            消息 arg1
	 * @param arg2
	 *            消息 arg2
	 */
	public void sendMessage(int what, int arg1, int arg2) {
		if (mHandler != null) {
			// The message is obtained with mHandler as its target, so arg1 carries values such as
			// the page number for NOTIFY_LOADED.
			Message message = Message.obtain(mHandler, what, arg1, arg2);
			mHandler.sendMessage(message);
		}
	}

	public boolean IsChanged() {
		// Reports false when no native viewer exists, and otherwise true only when the native side
		// returns 1.
		boolean changed = true;
		if (m_viewerid != 0) {
			if (sepreaderIsChanged(m_viewerid) != 1)
				changed = false;
		}
		else
			changed = false;
		return changed;
	}

	public void finishViewer() {
		if (m_viewerid != 0) {
			// The position is saved while the document is still open, because it reads page and
			// scroll state from the native viewer. Close, deinit and destroy then follow in that
			// order, and zeroing the handle makes later calls skip native work.
			SaveLastPosition();
			stopTimer();
			sepreaderCloseSep(m_viewerid);
			sepreaderDeinitJNIEnv(m_viewerid);
			sepreaderDestroy(m_viewerid);
			m_viewerid = 0;
		}
	}

	public void GotoPage(int pageno) {

		// Does nothing until InitRatioAndPageCount has read a positive page count.
		if (m_pageCount > 0) {
			if (sepreaderGotoPage(m_viewerid, pageno) == 0) {
				String strPageRange = "" + String.valueOf(m_pageCount) + ".";
				Toast.makeText(m_context, strPageRange, Toast.LENGTH_LONG).show();
			}
			else {
				// A successful jump renders with refresh and records the shown page as one-based.
				// In page mode the ratio is re-read, because each page may fit differently.
				m_findPageNo = sepreaderRender(m_viewerid, 1) + 1;
				if (sepreaderGetPhotoBrowseMode(m_viewerid) == 1) {
					m_ratio = sepreaderGetCurRatio(m_viewerid);
				}
				RenderManager.getInstance().bmpDataChanged(SepView.this.m_docBmp);
			}
		}
	}

	public void ClearFindTextResult() {
		// Clears the search highlights, then redraws and pushes the document.
		sepreaderClearFindTextResult(m_viewerid);
		sepreaderRender(m_viewerid, 1);
		RenderManager.getInstance().bmpDataChanged(SepView.this.m_docBmp);
	}

	@SuppressLint("NewApi")
	public void FindText(boolean down, boolean caseinsensitive, String text) {

		// Runs only for a non-empty search on a document with pages, and stops any fling first so
		// it does not move the view after the jump.
		if (m_pageCount > 0 && !text.isEmpty() && text.length() > 0) {
			stopTimer();
			int idown = down ? 1 : 0;
			int icaseinsensitive = caseinsensitive ? 1 : 0;
			int foundpageno = sepreaderFindText(m_viewerid, text, m_findPageNo, idown, icaseinsensitive);
			// When the text is not found, m_findPageNo and m_lastFoundText stay unchanged, so
			// repeating the search starts from the same page.
			if (foundpageno == 0) {
				if (m_lastFoundText != null && m_lastFoundText != null && text.equals(m_lastFoundText))
					Toast.makeText(m_context, "", Toast.LENGTH_LONG).show();
				else
					Toast.makeText(m_context, "", Toast.LENGTH_LONG).show();
			}
			else {
				m_findPageNo = foundpageno;
				m_lastFoundText = text;
			}

			if (foundpageno != 0) {
				sepreaderRender(m_viewerid, 1);
				if (sepreaderGetPhotoBrowseMode(m_viewerid) == 1)
					m_ratio = sepreaderGetCurRatio(m_viewerid);

				ShowPgaeInfo(m_findPageNo - 1);
				RenderManager.getInstance().bmpDataChanged(SepView.this.m_docBmp);
			}
		}
	}

	/**
	 * Holds only the "pensize" key, taken from m_penSize.
	 */
	private JSONObject createJSONObject() {
		JSONObject person = new JSONObject();

		try {
			person.put("pensize", m_penSize);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return person;
	}

	/**
	 * Writes the JSON text to the given path, creating parent folders and replacing any earlier
	 * content. A FileNotFoundException is only printed.
	 */
	private void writeJSONObjectToSdCard(JSONObject person, String pathname) {
		File file = new File(pathname);

		if (!file.getParentFile().exists())
			file.getParentFile().mkdirs();

		PrintStream outputStream = null;
		try {
			outputStream = new PrintStream(new FileOutputStream(file));
			outputStream.print(person.toString());
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}

	/**
	 * Returns null only when the file does not exist. Otherwise it returns each line followed by
	 * "\n", and after a read error it returns what was read so far.
	 */
	private String readJSONtxt(String pathname) {
		String ret = null;

		File file = new File(pathname);
		if (file.exists() == true) {
			StringBuilder sb = new StringBuilder();
			InputStream is;
			try {
				is = new FileInputStream(file);
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String line = null;
				try {
					while ((line = reader.readLine()) != null) {
						sb.append(line).append("\n");
					}
				}
				catch (IOException e) {
				}
			}
			catch (UnsupportedEncodingException e) {
			}
			catch (IOException e) {
			}

			ret = sb.toString();
		}
		return ret;

	}

	public void SetBrowseMode(int mode) {
		// Applies the mode, redraws, and saves it to browsemode.txt, which initViewer reads at the
		// next start.
		m_ratio = sepreaderSetPhotoBrowseMode(m_viewerid, mode);

		sepreaderRender(m_viewerid, 1);
		RenderManager.getInstance().bmpDataChanged(m_docBmp);

		JSONObject person = new JSONObject();
		try {
			person.put("browsemode", mode);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		writeJSONObjectToSdCard(person, Environment.getDataDirectory().getPath() + File.separator 
				+ "data/business.solroza/cof" + File.separator
				+ "browsemode.txt");
	}

	public int GetBrowseMode() {
		// Returns 0 when no native viewer exists.
		return m_viewerid != 0 ? sepreaderGetPhotoBrowseMode(m_viewerid) : 0;
	}

	public void SaveLastPosition() {
		JSONObject person = new JSONObject();
		try {
			person.put("filename", m_filename);
			// The file holds the position of one document, keyed by m_filename. Page mode stores
			// the current page + 1, and other modes store ratio and scroll offsets.
			if (sepreaderGetPhotoBrowseMode(m_viewerid) == 1)
				person.put("pageno", sepreaderGetCurrentPageNo(m_viewerid) + 1);
			else {
				person.put("ratio", m_ratio);
				person.put("", sepreaderGetViewScrollX(m_viewerid));
				person.put("offsety", sepreaderGetViewScrollY(m_viewerid));
			}

		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		writeJSONObjectToSdCard(person, Environment.getDataDirectory().getPath() + File.separator 
				+ "data/business.solroza/cof" + File.separator
				+ "lastposition.txt");
	}

	public void SaveLineColor(int colorindex) {
		// The color index is stored, applied to the native pen, and saved to linecolor.txt.
		m_pencolorindex = colorindex;

		SetLineColor(colorindex);

		JSONObject person = new JSONObject();
		try {
			person.put("pencolor", m_pencolorindex);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		writeJSONObjectToSdCard(person, Environment.getDataDirectory().getPath() + File.separator 
				+ "data/business.solroza/cof" + File.separator
				+ "linecolor.txt");
	}

	public void SaveEraserWidth(int widthindex) {
		// The index is stored, applied, and saved to eraserwidth.txt, which initViewer reads back.
		m_eraserindex = widthindex;

		SetEraserWidth(widthindex);

		JSONObject person = new JSONObject();
		try {
			person.put("eraserindex", m_eraserindex);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		writeJSONObjectToSdCard(person, Environment.getDataDirectory().getPath() + File.separator 
				+ "data/business.solroza/cof" + File.separator
				+ "eraserwidth.txt");
	}

	public void SetEraserWidth(int widthindex) {
		// Indexes 1 to 5 map to 2, 9, 16, 23 and 30 px (steps of 7). Any other index leaves the
		// width unchanged.
		if (m_viewerid != 0) {
			if (widthindex == 1)
				sepreaderSetEraserWidth(m_viewerid, 2);
			else if (widthindex == 2)
				sepreaderSetEraserWidth(m_viewerid, 9);
			else if (widthindex == 3)
				sepreaderSetEraserWidth(m_viewerid, 16);
			else if (widthindex == 4)
				sepreaderSetEraserWidth(m_viewerid, 23);
			else if (widthindex == 5)
				sepreaderSetEraserWidth(m_viewerid, 30);
		}
	}

	public void SetLineWidth(int widthindex) {
		// Same index-to-pixel table as the eraser: 1 to 5 give 2, 9, 16, 23 and 30 px.
		if (m_viewerid != 0) {
			if (widthindex == 1)
				sepreaderSetLineWidth(m_viewerid, 2);
			else if (widthindex == 2)
				sepreaderSetLineWidth(m_viewerid, 9);
			else if (widthindex == 3)
				sepreaderSetLineWidth(m_viewerid, 16);
			else if (widthindex == 4)
				sepreaderSetLineWidth(m_viewerid, 23);
			else if (widthindex == 5)
				sepreaderSetLineWidth(m_viewerid, 30);
		}
	}

	public void SetLineColor(int colorindex) {
		// Sixteen-entry palette of RGB triples, from black at 0 to white at 15. Indexes outside 0
		// to 15 change nothing.
		if (m_viewerid != 0) {
			if (colorindex == 0)
				sepreaderSetLineColor(m_viewerid, 0, 0, 0);
			else if (colorindex == 1)
				sepreaderSetLineColor(m_viewerid, 0, 0, 128);
			else if (colorindex == 2)
				sepreaderSetLineColor(m_viewerid, 0, 0, 255);

			else if (colorindex == 3)
				sepreaderSetLineColor(m_viewerid, 0, 128, 0);
			else if (colorindex == 4)
				sepreaderSetLineColor(m_viewerid, 0, 128, 128);
			else if (colorindex == 5)
				sepreaderSetLineColor(m_viewerid, 0, 255, 0);
			else if (colorindex == 6)
				sepreaderSetLineColor(m_viewerid, 0, 255, 255);

			else if (colorindex == 7)
				sepreaderSetLineColor(m_viewerid, 128, 0, 0);
			else if (colorindex == 8)
				sepreaderSetLineColor(m_viewerid, 128, 0, 128);
			else if (colorindex == 9)
				sepreaderSetLineColor(m_viewerid, 128, 128, 0);
			else if (colorindex == 10)
				sepreaderSetLineColor(m_viewerid, 128, 128, 128);
			else if (colorindex == 11)
				sepreaderSetLineColor(m_viewerid, 193, 193, 193);

			else if (colorindex == 12)
				sepreaderSetLineColor(m_viewerid, 255, 0, 0);
			else if (colorindex == 13)
				sepreaderSetLineColor(m_viewerid, 255, 0, 255);
			else if (colorindex == 14)
				sepreaderSetLineColor(m_viewerid, 255, 255, 0);
			else if (colorindex == 15)
				sepreaderSetLineColor(m_viewerid, 255, 255, 255);
		}
	}

	public void SaveLineWidth(int width) {
		// The index is stored, applied, and saved to linewidth.txt through createJSONObject.
		m_penSize = width;

		SetLineWidth(width);

		JSONObject person = createJSONObject();
		writeJSONObjectToSdCard(person, Environment.getDataDirectory().getPath() + File.separator 
				+ "data/business.solroza/cof" + File.separator
				+ "linewidth.txt");
	}

	/**
	 * Called from the INIT_VIEW message. The order matters: create and bind the native viewer, set
	 * fonts, connection and credentials, open the document, then restore settings and render.
	 */
	protected void initViewer() {

		if (whatkindread == 1) {
			m_filename = "remote:" + tempfilename;
		}
		else {
			m_filename = "local:" + tempfilename;
		}

		// The native viewer renders into m_docBmp and uses the temp folder filled in by the
		// constructor.
		m_viewerid = sepreaderCreate(m_docBmp, m_tmppath, 0);
		sepreaderInitJNIEnv(m_viewerid, this);
		// System fonts are registered only when the files exist and are readable.
		File testFontfile = new File("/system/fonts/DroidSans.ttf");
		if (testFontfile.exists() && testFontfile.canRead()) {
			sepreaderSetSysfontpathEn(m_viewerid, "/system/fonts/DroidSans.ttf");
		}

		File testFontfile1 = new File("/system/fonts/DroidSansFallback.ttf");
		if (testFontfile1.exists() && testFontfile1.canRead()) {
			sepreaderSetSysfontpathCn(m_viewerid, "/system/fonts/DroidSansFallback.ttf");
		}
		// The host sent to the native side is the resource server followed directly by the stream
		// path; m_portno is empty, so no port is added. Shared files use the share-folder path.
		String ip = ServiceContainer.getInstance().getAppStateService().getResourceServer(context);

		m_hostname = ip;
		m_portno = "";
		if (isShared)
			m_servername = "api/v1/sharefolders/files/svg/" + tempfilename + "/sepreaderGetStream";
		else
			m_servername = "api/v1/files/svg/" + tempfilename + "/sepreaderGetStream";
		// The access token goes through the user-name setter, and the file version through the
		// password setter.
		m_username = ServiceContainer.getInstance().getAppStateService().getAccessToken();

		String hostname = m_hostname;
		if (m_portno != null && m_portno.length() > 0) {
			hostname += ":";
			hostname += m_portno;
		}
		if (m_servername != null && m_servername.length() > 0)
			hostname += m_servername;

		// SSL is always on, verified against the certificate copied into the temp folder.
		sepreaderSetSSL(m_viewerid, 1);

		sepreaderSetCaCertPathname(m_viewerid, m_tmppath + "cacert.cer");

		if (hostname != null && hostname.length() > 0)
			sepreaderSetHostName(m_viewerid, hostname);

		if (m_username != null && m_username.length() > 0)
			sepreaderSetUserName(m_viewerid, m_username);

		if (m_userpassword != null && m_userpassword.length() > 0)
			sepreaderSetUserPassword(m_viewerid, m_userpassword);

		if (m_extraarg != null && m_extraarg.length() > 0)
			sepreaderSetExtraArg(m_viewerid, m_extraarg);

		sepreaderOpenSep(m_viewerid, m_filename, sharedFolderID);

		sepreaderInitSigniturePen(m_viewerid, m_tmppath + "");

		// 浏览模式
		String browsemode = readJSONtxt(Environment.getDataDirectory().getPath() + File.separator 
				+ "data/business.solroza/cof" + File.separator
				+ "browsemode.txt");

		// With no saved file, browse mode 0 is used. On a parse error m_ratio is left as it was.
		if (browsemode == null) {
			m_ratio = sepreaderSetPhotoBrowseMode(m_viewerid, 0);
		}
		else {
			JSONObject person = null;
			try {
				person = new JSONObject(browsemode);
				m_ratio = sepreaderSetPhotoBrowseMode(m_viewerid, person.getInt("browsemode"));
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String eraserwidth = readJSONtxt(Environment.getDataDirectory().getPath() + File.separator 
				+ "data/business.solroza/cof" + File.separator
				+ "eraserwidth.txt");

		// The eraser index defaults to 1 (2 px) when nothing is saved.
		if (eraserwidth == null) {
			m_eraserindex = 1;
		}
		else {
			JSONObject person = null;
			try {
				person = new JSONObject(eraserwidth);
				m_eraserindex = person.getInt("eraserindex");
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		SetEraserWidth(m_eraserindex);
		// Pen color and width always start at index 0 and 1 here. Only browse mode, eraser index
		// and last position are restored from files.
		SetLineColor(0);
		SetLineWidth(1);
		// Sizes the signature surface to the current signature bitmap before any signing starts.
		sepreaderSignitureReSize(m_viewerid, m_signitureBmp);

		// Zoom limits, page count and the restored position are set up only for a loaded document.
		// The render and push happen in both branches.
		if (sepreaderIsLoadedSep(m_viewerid) > 0) {
			InitRatioAndPageCount();
			// 重新渲染
			sepreaderRender(m_viewerid, 1);
			RenderManager.getInstance().bmpDataChanged(m_docBmp);
		}
		else {
			sepreaderRender(m_viewerid, 1);
			RenderManager.getInstance().bmpDataChanged(m_docBmp);
		}
	}

	private void InitRatioAndPageCount() {
		// The minimum is half the fit ratio, and the maximum is the fit ratio or 2.0, whichever is
		// larger. A fit ratio of 0.6 gives [0.3, 2.0], and 2.5 gives [1.25, 2.5].
		m_ratio = sepreaderGetCurRatio(m_viewerid);
		m_minratio = m_ratio / 2.0f;
		m_initMinRatio = m_minratio;
		m_maxratio = m_ratio > 2.0f ? m_ratio : 2.0f;
		// 获取页数是否应该放在独立的线程中？
		m_pageCount = sepreaderGetPageCount(m_viewerid);

		// An explicit startup page overrides the saved position.
		if (m_startuppageno > 0) {
			sepreaderGotoPage(m_viewerid, m_startuppageno);
			m_ratio = sepreaderGetCurRatio(m_viewerid);
		}
		else {
			String lastposition = readJSONtxt(Environment.getDataDirectory().getPath() + File.separator 
					+ "data/business.solroza/cof" + File.separator
					+ "lastposition.txt");

			if (lastposition != null) {
				JSONObject person = null;
				try {
					person = new JSONObject(lastposition);
					// The saved position is applied only when it belongs to the same m_filename. A
					// missing key throws JSONException, which is printed, and the document then
					// stays at its default view.
					if (m_filename != null && m_filename.length() > 0
							&& m_filename.equals(person.getString("filename"))) {
						if (sepreaderGetPhotoBrowseMode(m_viewerid) == 1) {
							sepreaderGotoPage(m_viewerid, person.getInt("pageno"));
							m_ratio = sepreaderGetCurRatio(m_viewerid);
						}
						else {
							m_ratio = (float) person.getDouble("ratio");
							sepreaderSetViewRatio(m_viewerid, m_ratio, 0);
							sepreaderSetViewOffset(m_viewerid, person.getInt(""), person.getInt("offsety"), 0);
						}

					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void OpenSepByFileName(String fileName) {
		// Reuses the existing native viewer for another file, reinitialising zoom limits and page
		// count when it loads. It does nothing before initViewer.
		if (m_viewerid != 0) {
			sepreaderOpenSep(m_viewerid, fileName, sharedFolderID);

			if (sepreaderIsLoadedSep(m_viewerid) > 0) {
				InitRatioAndPageCount();

				// 重新渲染
				sepreaderRender(m_viewerid, 1);
				RenderManager.getInstance().bmpDataChanged(m_docBmp);
			}
			else
				RenderManager.getInstance().bmpDataChanged(m_docBmp);
		}
	}

	public void CloseSep() {
		// Closes the document and blanks the view to the same grey as the loading placeholder.
		if (m_viewerid != 0) {
			sepreaderCloseSep(m_viewerid);

			Canvas canvasTemp = new Canvas(m_docBmp);
			canvasTemp.drawColor(0xff888888);

			RenderManager.getInstance().bmpDataChanged(m_docBmp);
		}
	}

	public int IsLoadedSep() {
		// Returns 0 when no native viewer exists, and otherwise the native load state.
		return m_viewerid != 0 ? sepreaderIsLoadedSep(m_viewerid) : 0;
	}

	public void saveDocBitmap(String path) throws IOException {
		File file = new File(path);
		file.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Writes the current document bitmap as PNG; the quality value does not affect lossless
		// PNG output.
		m_docBmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static void notifyRedeaw(int pageno) {
		// Static entry that posts NOTIFY_LOADED for the given page to the last constructed view.
		// mHandler then relays it to m_renderHandler, which renders that page.
		SepView.m_viewinstance.sendMessage(NOTIFY_LOADED, pageno, 0);
	}

}
