/*
 * Builds folder-grouped lists of media and file paths from the MediaStore and loads thumbnails for
 * them off the UI thread. The listAll* queries read the DATA path column of one or two external
 * content tables, newest _id first, and drop paths that contain the app's download directory.
 * LocalFileList picks one of those queries by a GET_* code and groups the paths into one
 * FileTraversal per parent directory. imgExcute starts a LoadBitAsynk task, which decodes a
 * square-cropped bitmap or a video micro thumbnail in the background and hands a non-null result
 * to an ImgCallBack on the UI thread.
 */
package com.jd.solroza.upload;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obnotro.Constants;
import com.jd.util.StringUtil;
import com.obnotro.utils.RxUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class Util {
	/**
	 * Absolute path of the app's download folder on external storage; any query result whose path
	 * contains this string anywhere is left out of the lists.
	 */
	private String downPath;

	/**
	 * 获得所有图片的列表
	 */
	public static final int GET_IMAGES = 0;

	/**
	 * 获得所有视频
	 */
	public static final int GET_VIDEO = 1;

	/**
	 * 获得所有文档
	 */
	public static final int GET_DOCUMENT = 2;
	
	
	/**
	 * 获得所有视频和图片
	 */
	public static final int GET_IMAGES_VIDEO = 3;
	

	private Context context;

	public Util(Context context) {
		this.context = context;
		downPath = Environment.getExternalStorageDirectory().toString() + File.separator + "SolroZa_Business_DownLoads";

	}

	public ArrayList<String> listAllImgdir() {
		// The pick intent only carries the content URI; getData returns the same external images
		// URI that was passed to the constructor.
		Intent it = new Intent(Intent.ACTION_PICK, Images.Media.EXTERNAL_CONTENT_URI);
		Uri uri = it.getData();
		ArrayList<String> mImgs = new ArrayList<String>();
		Cursor cursor = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		// Only the file path column is requested, and ordering by _id descending puts the most
		// recently added rows first.
		cursor = context.getContentResolver().query(uri, proj, null, null, MediaStore.Images.Media._ID + " desc");
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			String name = new File(path).getAbsolutePath();
			// The empty branch skips paths inside downPath, and every other path is kept in cursor
			// order.
			if (name.contains(downPath)) {
			}else {
				mImgs.add(name);
			}
		}
		cursor.close();
		return mImgs;
	}

	/**
	 * Returns all image paths followed by all video paths, each group newest first with downPath
	 * entries removed; the two groups are not interleaved.
	 */
	public ArrayList<String> listAllImgVideodir() {
		Intent it = new Intent(Intent.ACTION_PICK, Images.Media.EXTERNAL_CONTENT_URI);
		Uri uri = it.getData();
		ArrayList<String> mImgs = new ArrayList<String>();
		Cursor cursor = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		cursor = context.getContentResolver().query(uri, proj, null, null, MediaStore.Images.Media._ID + " desc");
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			String name = new File(path).getAbsolutePath();
			if (name.contains(downPath)) {
			}else {
				mImgs.add(name);
			}
		}
		cursor.close();
		
		it = new Intent(Intent.ACTION_PICK, Video.Media.EXTERNAL_CONTENT_URI);
		uri = it.getData();
		// The projection array is reused for the second query by swapping its only column to the
		// video DATA column.
		proj[0] = Video.Media.DATA;
		cursor = context.getContentResolver().query(uri, proj, null, null, MediaStore.Video.Media._ID + " desc");

		while (cursor.moveToNext()) {
			// 获取到视频路径
			String path = cursor.getString(0);
			String name = new File(path).getAbsolutePath();
			if (name.contains(downPath)) {
			}else {
				mImgs.add(name);
			}
		}
		cursor.close();
		return mImgs;
	}

	public ArrayList<String> listAllVideodir() {
		Intent it = new Intent(Intent.ACTION_PICK, Video.Media.EXTERNAL_CONTENT_URI);
		Uri uri = it.getData();
		ArrayList<String> mImgs = new ArrayList<String>();
		Cursor cursor = null;
		String[] proj = { Video.Media.DATA };
		cursor = context.getContentResolver().query(uri, proj, null, null, MediaStore.Video.Media._ID + " desc");

		while (cursor.moveToNext()) {
			// 获取到视频路径
			String path = cursor.getString(0);
				String name = new File(path).getAbsolutePath();
				if (name.contains(downPath)) {
				}else {
					mImgs.add(name);
				}
		}
		cursor.close();
		return mImgs;
	}

	public ArrayList<String> listAllDocumentdir() {
		// Queries the generic external files table, so the result can include images, videos and
		// any other indexed file, not only documents.
		Intent it = new Intent(Intent.ACTION_PICK, Files.getContentUri("external"));
		Uri uri = it.getData();
		ArrayList<String> mImgs = new ArrayList<String>();
		Cursor cursor = null;
		String[] proj = { Files.FileColumns.DATA };
		// The sort column is the _id column shared by all MediaStore tables, so rows still come
		// newest first.
		cursor = context.getContentResolver().query(uri, proj, null, null, MediaStore.Video.Media._ID + " desc");

		while (cursor.moveToNext()) {
			// 获取到文件路径
			String path = cursor.getString(0);
			String name = new File(path).getAbsolutePath();
			if (name.contains(downPath)) {
			}else {
				mImgs.add(name);
			}
		}
		cursor.close();
		return mImgs;
	}

	/**
	 * Groups the selected paths by parent directory, e.g. /sd/DCIM/a.jpg, /sd/DCIM/b.jpg and
	 * /sd/Pic/c.png give two entries, /sd/DCIM with two files and /sd/Pic with one. An unknown
	 * getType leaves the list null and returns an empty result.
	 */
	public List<FileTraversal> LocalFileList(int getType) {
		List<FileTraversal> data = new ArrayList<FileTraversal>();
		// 获得图片列表显示
		List<String> allimglist = null;
		switch (getType) {
		case GET_IMAGES:
			// 获取所有的图片列表
			allimglist = listAllImgdir();
			break;
		case GET_VIDEO:
			// 获取所有的视频列表
			allimglist = listAllVideodir();
			break;
		case GET_DOCUMENT:
			// 获取所有的文档列表
			allimglist = listAllDocumentdir();
			break;
		case GET_IMAGES_VIDEO:
			// 获取所有的图片视频列表
			allimglist = listAllImgVideodir();
			break;
		}

		List<String> retulist = new ArrayList<String>();
		if (allimglist != null) {
			// The TreeSet removes duplicate directories and sorts them in natural string order,
			// which fixes the order of the returned entries.
			Set<String> set = new TreeSet<String>();
			for (int i = 0; i < allimglist.size(); i++) {
				retulist.add(getFileDirPath(allimglist.get(i)));
			}

			for (int i = 0; i < retulist.size(); i++) {
				set.add(retulist.get(i));
			}
			String[] str = set.toArray(new String[] {});
			for (int i = 0; i < str.length; i++) {
				String folderPath = str[i];
				FileTraversal ftl = new FileTraversal();
				ftl.folderPath = folderPath;
				data.add(ftl);
			}
			// Each folder rescans every path, so the cost grows with folders times files; files
			// keep the newest-first query order, and showName is set to the same directory name on
			// every match.
			for (int i = 0; i < data.size(); i++) {
				FileTraversal fileTraversal = (FileTraversal) data.get(i);
				for (int j = 0; j < allimglist.size(); j++) {
					if (fileTraversal.folderPath.equals(getFileDirPath(allimglist.get(j)))) {
						fileTraversal.showName = getFileDirName(allimglist.get(j));
						fileTraversal.filecontent.add(allimglist.get(j));
					}
				}
			}

		}
		return data;
	}

	/**
	 * Decodes an image in two passes and crops it to a square. The first pass reads only the
	 * dimensions. The sample size is then chosen against a pixel budget of a quarter of the screen
	 * width squared, e.g. a 1080 px wide screen gives 291600, and the second pass decodes with
	 * that size.
	 */
	private Bitmap getPathBitmap(Uri imageFilePath, int dw, int dh) throws FileNotFoundException {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		// Each pass opens its own stream because the first decode consumes it; both streams are
		// closed in finally blocks even when decoding throws.
		InputStream boundsIn = context.getContentResolver().openInputStream(imageFilePath);
		try {
			BitmapFactory.decodeStream(boundsIn, null, op);
		} finally {
			RxUtils.closeQuietly(boundsIn);
		}
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		op.inSampleSize = com.jd.solroza.dmv.ui.LoadBitAsynk.computeSampleSize(op, -1, dm.widthPixels * dm.widthPixels / 4);
		op.inJustDecodeBounds = false;
		Bitmap pic;
		InputStream picIn = context.getContentResolver().openInputStream(imageFilePath);
		try {
			pic = BitmapFactory.decodeStream(picIn, null, op);
		} finally {
			RxUtils.closeQuietly(picIn);
		}
		if (null != pic) {
			int width = pic.getWidth();
			int height = pic.getHeight();
			// Portrait images keep the top width-by-width square. Landscape or square ones keep a
			// centered height-by-height square, e.g. 400x300 starts at x=50 and yields 300x300.
			if (height > width) {
				pic = Bitmap.createBitmap(pic, 0, 0, width, width);
			} else {
				pic = Bitmap.createBitmap(pic, (width - height) / 2, 0, height, height);
			}
		}
		return pic;
	}

	/**
	 * Finds the MediaStore id of the video whose DATA column equals the path exactly, then asks
	 * for its micro thumbnail; returns null when no row matches.
	 */
	private Bitmap getVideoThumbnail(String path) {

		Bitmap bitmap = null;
		long videoId;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		// ARGB_4444 uses half the memory per pixel of ARGB_8888 for these small thumbnails.
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;

		String[] projection = { MediaStore.Video.Media._ID };
		String selection = MediaStore.Video.Media.DATA + " = ?";
		Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, new String[] { path }, null);
		if (cursor == null || cursor.getCount() == 0) {
			return bitmap;
		}
		cursor.moveToFirst();
		String videoIdStr = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
		if (videoIdStr == null) {
			return bitmap;
		}
		cursor.close();
		videoId = Long.parseLong(videoIdStr);
		bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoId, Images.Thumbnails.MICRO_KIND, options);
		return bitmap;
	}

	/**
	 * Returns the second-to-last path segment, which is the name of the file's parent folder, e.g.
	 * /sd/DCIM/a.jpg gives DCIM.
	 */
	private String getFileDirName(String data) {
		String tmpStr = null;
		String[] filename = data.split("/");
		if (null != filename) {
			tmpStr = filename[filename.length - 2];
		}
		return tmpStr;
	}

	/**
	 * Returns everything before the last slash, e.g. /sd/DCIM/a.jpg gives /sd/DCIM; a path without
	 * a slash yields null.
	 */
	private String getFileDirPath(String data) {
		String tmpStr = null;
		int i = data.lastIndexOf("/");
		if (i != -1) {
			tmpStr = data.substring(0, i);
		}
		return tmpStr;
	}

	/**
	 * Starts a background load for one thumbnail. Index is passed back so the callback can tell
	 * which item the bitmap belongs to. Type must be GET_IMAGES, GET_VIDEO or GET_IMAGES_VIDEO for
	 * anything to load.
	 */
	public void imgExcute(ImageView imageView, ImgCallBack icb, int index, int type, String... params) {
		LoadBitAsynk loadBitAsynk = new LoadBitAsynk(imageView, icb, index, type);
		loadBitAsynk.execute(params);
	}

	/**
	 * AsyncTask that turns file paths into a bitmap according to type, using getPathBitmap for
	 * images and getVideoThumbnail for videos.
	 */
	public class LoadBitAsynk extends AsyncTask<String, Integer, Bitmap> {
		ImageView imageView;
		ImgCallBack icb;
		int index;
		int type;

		LoadBitAsynk(ImageView imageview, ImgCallBack icb, int index, int type) {
			this.imageView = imageview;
			this.icb = icb;
			this.index = index;
			this.type = type;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			if (null != params) {
				// Each parameter overwrites bitmap, so only the result for the last path is
				// returned.
				for (int i = 0; i < params.length; i++) {
					if (type == GET_IMAGES) {
						try {
							bitmap = getPathBitmap(Uri.fromFile(new File(params[i])), 200, 200);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					} else if (type == GET_VIDEO) {
						bitmap = getVideoThumbnail(params[i]);
					}else if(type == GET_IMAGES_VIDEO){
						// The extension is looked up in a shared mapping to choose between image
						// decoding and a video thumbnail; other mapped values leave bitmap
						// unchanged.
						Integer key = Constants.B2_0_FILE_EXT_MAPPING.get(StringUtil.getExt(params[i]));
						// 4: 图片, 9: 视频
						if(key.intValue() == 4){
							try {
								bitmap = getPathBitmap(Uri.fromFile(new File(params[i])), 200, 200);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}else if(key.intValue() == 9){
							bitmap = getVideoThumbnail(params[i]);
						}
					}
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Runs on the UI thread. A null result, from a missing file or an unmatched type,
			// means the callback is never called.
			if (null != result) {
				icb.resultImgCall(imageView, result, index);
			}
		}
	}

}
