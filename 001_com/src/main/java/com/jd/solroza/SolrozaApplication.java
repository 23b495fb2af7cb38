/*
 * Application object that keeps static access to itself and its context. It sets up crash
 * handling, a dated log4j file under the app's external files directory, and a downloads folder on
 * shared storage. It tracks activities in two ActivityStack lists, one general and one for local
 * file screens. Its methods finish all tracked activities, all but index 0, all but file lists, or
 * all local ones. These methods act only on activities that registered themselves through the add
 * methods.
 */
package com.jd.solroza;

import android.app.Activity;
import android.support.multidex.MultiDexApplication;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;

import com.jd.solroza.dmv.ActivityStack;
import com.jd.solroza.dmv.ui.FileListActivity;
import com.jd.solroza.upload.ImgFileListActivity;
import com.jd.solroza.upload.LocalActivity;
import com.jd.util.CrashHandler;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Level;

public class SolrozaApplication extends MultiDexApplication{

	/**
	 * Assigned in onCreate; null before then.
	 */
	public static SolrozaApplication instance;
	
	public static  LogConfigurator logConfigurator;

	/**
	 * Set in onCreate from getApplicationContext and returned by getContext.
	 */
	private static Context context;
	
	
	/**
	 * Both paths are set only when external storage is mounted and stay null otherwise.
	 */
	public static String LOG_PATH_SDCARD_DIR;

	public static String Logfile;

	
	private ActivityStack<Activity> activities = new ActivityStack<Activity>();
	public void addActivity(final Activity activity)
	{
		activities.push(activity);
	}
	
	public void removeActivity(final Activity activity)
	{
		activities.remove(activity);
	}
	/**
	 * Walks from the last index down to 1, finishing and removing each entry, and keeps the entry
	 * at index 0. Example: with size 3 it handles indices 2 and then 1. Walking downward keeps the
	 * unvisited indices valid while removing.
	 */
	public void removeAllActivityWithoutTop() {
		int length = activities.size();
		if (length > 0) {
			for(int i=length-1;i>0;i--){
				Activity a = activities.get(i);
				a.finish();
				activities.remove(a);
			}
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	/**
	 * Overload that the framework does not call: true finishes everything, false keeps index 0.
	 */
	public void onTerminate(boolean all)
	{
		if(all)
			this.removeAllActivity();
		else
			this.removeAllActivityWithoutTop();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		context=this.getApplicationContext();
		instance=this;
		// An exception in any step ends setup at that point, so later steps, including the
		// downloads folder, are skipped.
		try
		{
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(this);
			
			boolean status = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
			// Logging to file is configured only when external storage is mounted.
			if (status) {
				LOG_PATH_SDCARD_DIR = getExternalFilesDir(null)+File.separator+"logs";
				File dir = new File(LOG_PATH_SDCARD_DIR.toString());
				if (!dir.exists()) {
					dir.mkdirs();
				}
			logConfigurator = new LogConfigurator();
			
			// The name is fixed once, at process start, from that day's date.
			Logfile = LOG_PATH_SDCARD_DIR + File.separator + getFileName();
			logConfigurator.setFileName(Logfile);
			logConfigurator.setRootLevel(Level.ALL);
			logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
			// 1024 * 1024 * 576 = 603,979,776 bytes per file.
			logConfigurator.setMaxFileSize(1024 * 1024 * 576);
			logConfigurator.setImmediateFlush(true);
			logConfigurator.configure();
			}
			// Runs whether or not the log setup above happened.
			createDownLoadsFolder();
		}catch(Exception e){
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}



	public static String getFileName() {
		// Pattern gives names like "yyyy-MM-dd_solroza_test.log" in local time.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = dateFormat.format(new Date());
		return date + "_solroza_test.log";
	}

	public void checkAndCreateLogFolder(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	/**
	 * Finishes every tracked activity but removes none from the stack.
	 */
	public void removeAllActivity()
	{
		if(!activities.isEmpty())
		{
			for (final Activity activity : activities)
			{
				activity.finish();
			}
		}
	}
	
	
	public void createDownLoadsFolder(){
		boolean status = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (status) {
			// Folder sits at the shared storage root, not under the app's own files directory.
			File file = new File(new StringBuilder(
					Environment.getExternalStorageDirectory().toString())
					.append(File.separator).append("SolroZa_Business_DownLoads").toString());
			if (!file.exists()) {
				file.mkdirs();
			}
		}
	}
	
	private ActivityStack<LocalActivity> localFileActivities = new ActivityStack<LocalActivity>();
	public void addLocalFileListActivity(final Activity activity){
		localFileActivities.add(activity);
	}
	
	public void removeLocalActivity(final Activity activity){
		localFileActivities.remove(activity);
	}
	
	/**
	 * Finishes the entries in index order, then empties the list.
	 */
	public void goFileHome(){
		final int size = localFileActivities.size();
		if(size > 0){
			for(int i = 0 ; i < size; i ++){
				localFileActivities.get(i).finish();
			}
			localFileActivities.clear();
		}
	}
	
	/**
	 * Walks from the top down, finishing and removing every activity that is not a
	 * FileListActivity. Going downward means removals never shift entries not yet visited. It
	 * always returns true.
	 */
	public boolean goHome(){
		for(int i = activities.size() - 1 ; i >= 0; i --){
			Activity a = activities.get(i);
			if(!(a instanceof FileListActivity)){
				a.finish();
				activities.remove(a);
			}
		}
		return true;
	}
	
	/**
	 * Always returns false.
	 */
	public boolean killSearchListActivty(){
		return false;
	}
	
	public  static Context getContext()
    {
        return context;
    }

	
	
	public void killLocalFileListActivity(){
		// Walks a clone from the last index to 0 and finishes each entry. localFileActivities
		// itself is not changed here.
		final ActivityStack<LocalActivity> cacheStack = (ActivityStack<LocalActivity>) localFileActivities.clone();
		final int size = cacheStack.size();
		for(int i = size - 1 ; i > -1; i --){
			LocalActivity a = (LocalActivity) cacheStack.get(i);
			a.finish();
		}
	}
	
	public void removeImgFileListActivity(){
		// Iterates the live list and finishes only ImgFileListActivity entries, without removing
		// them.
		for(Activity activity : localFileActivities){
			if(activity instanceof ImgFileListActivity){
				activity.finish();
			}
		}
	}
	
}
