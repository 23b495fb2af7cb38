/*
 * Scans the album backup folders returned by the app state service and puts qualifying files into
 * a shared BlockingQueue for another thread to take. The constructor loads the folder set and
 * turns each non-empty path into a File. run then notifies the listener, scans each existing
 * folder in order, notifies the listener again and clears the start flag. A file is queued only if
 * its name does not start with a dot, it is not under the downloads folder, and its extension maps
 * to a type that the current upload settings allow.
 */
package com.jd.upload;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.obnotro.Constants;
import com.jd.solroza.services.ServiceContainer;
import com.jd.util.LogSolroZa;
import com.jd.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

/**
 * 遍历文件目录文件的线程
 * 
 * 
 */
public class TraversalRunnable implements Runnable {

	private static final String TAG = "TraversalRunnable";
	private List<File> files = new ArrayList<File>();
	private Set<String> albumBackupDir = new HashSet<String>();
	private BlockingQueue<File> queue;
	private String downPath = new StringBuilder(Environment
			.getExternalStorageDirectory().toString())
			.append(File.separator).append(
					"SolroZa_Business_DownLoads").toString();
	private Context context;
	private volatile boolean start = false;

	public TraversalRunnable(Context _context, BlockingQueue<File> _queue,
			TraversalListener _listener) {
		queue = _queue;
		context = _context;
		listener = _listener;
		// This replaces the empty default set. If the service returns null, the folder list stays
		// empty and run only fires the two listener callbacks.
		albumBackupDir = ServiceContainer.getInstance().getAppStateService()
				.getAlbumBackupDir(context);
		if (albumBackupDir != null) {
			addPath();
		}
	}

	/**
	 * Each call appends one File per non-empty path. Calling it again after construction adds the
	 * same folders once more, so run would scan them twice.
	 */
	public void addPath() {
		for (String albumPathName : albumBackupDir) {
			if (!TextUtils.isEmpty(albumPathName)) {
				Log.e("TraversalRunnable", "MonitorPath:" + albumPathName);
				files.add(new File(albumPathName));
			}
		}
	}

	@Override
	public void run() {
		setStart(true);
		if (listener != null) {
			listener.startTraversal();
		}
		for (File file : files) {
			if (file.exists()) {
				getAllFiles(file);
			}
		}
		if (listener != null) {
			listener.endTraversal();
		}
		setStart(false);
	}

	private void getAllFiles(File floder) {
		File[] files = floder.listFiles();
		if (files != null && files.length > 0) {
			for (File f : files) {
				if (f.getName().startsWith(".")) {
					continue;
				}
				// Anything whose absolute path contains the downloads folder path is printed and
				// never queued.
				if (f.getAbsolutePath().contains(downPath)) {
					System.out.println(f.getAbsolutePath());
				} else if (!f.isDirectory()) {
					// only the top level of each monitored folder is scanned
					if ((f.getName().startsWith(".") == false)
							&& checkFile(f)) {
						try {
							// put blocks while the queue is full. If the thread is interrupted,
							// the file is logged and skipped, and the loop goes on to the next
							// file.
							queue.put(f);
						} catch (InterruptedException e) {
							LogSolroZa.e(TAG, "getAllFiles", e);
						}
					}
				}
			}
		}
		LogSolroZa.i(TAG, "目录[" + floder.getAbsolutePath() + "]--检索结果："
				+ queue.size() + "件");
	}

	private boolean checkFile(File file) {
		boolean result = false;
		if (ServiceContainer.getInstance().getAppStateService()
				.getAlbumBackupDir(context) != null) {
			Integer type = Constants.B2_0_FILE_EXT_MAPPING.get(StringUtil
					.getExt(file.getName()));
			if (type != null) {
				// Type 4 is allowed by the camera upload setting and type 9 by the video upload
				// setting. Any other type, or an extension with no mapping, yields false.
				if (type.intValue() == 4) {
					result = ServiceContainer.getInstance().getAppStateService().isCameraUpload(context);
				} else if (type.intValue() == 9) {
					result = ServiceContainer.getInstance().getAppStateService().isVideoUpload(context);
				}
			}
		}
		return result;
	}

	public interface TraversalListener {

		public void startTraversal();

		public void endTraversal();

	}

	private TraversalListener listener;

	public boolean isStart() {
		return start;
	}

	public void setStart(boolean start) {
		this.start = start;
	}

}
