/*
 * Runs in the background to switch the app log to a new file each midnight and to prune old log
 * files. On creation it makes a wake lock, registers a receiver for a private broadcast action and
 * schedules a daily repeating alarm that sends that action. Each broadcast first points the logger
 * at a newly named file. It then deletes files in the log folder whose name date is more than
 * seven days old.
 */
package com.jd.hardware;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;

import com.jd.solroza.SolrozaApplication;
import com.jd.util.LogSolroZa;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogServices extends Service
{
    private static final String TAG = "LogService";
    private static String SWITCH_LOG_FILE_ACTION = "SWITCH_LOG_FILE_ACTION";
    private static final int SDCARD_LOG_FILE_SAVE_DAYS = 7; // sDCard中日志文件的最多保存天数
    private PowerManager.WakeLock wakeLock;
    private LogTaskReceiver logTaskReceiver;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate()
    {
    	super.onCreate();
    	LogSolroZa.i(TAG, "LogServiceCreate");
    	init();
    	register();
        deploySwitchLogFileTask();
    }
    
    /**
	 * 初始化 WakeLock
	 */
	private void init() {
	    PowerManager pm = (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);
		wakeLock =  pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
	}
	
    private void register() {
    	IntentFilter logTaskFilter = new IntentFilter();
    	logTaskFilter.addAction(SWITCH_LOG_FILE_ACTION);
    	logTaskReceiver = new LogTaskReceiver();
        registerReceiver(logTaskReceiver, logTaskFilter);
	}

    private void deploySwitchLogFileTask() {
    	Intent intent = new Intent(SWITCH_LOG_FILE_ACTION);
		// Request code 0 and no flags. The alarm below uses RTC_WAKEUP, so it fires even while the
		// device sleeps.
		PendingIntent sender=PendingIntent.getBroadcast(this, 0, intent, 0);
		//开始时间
		Calendar calendar = Calendar.getInstance();
		// Moves to the next day and then zeroes hour, minute and second, so the first alarm falls
		// on the coming midnight rather than today's.
		calendar.add(Calendar.DATE, +1);//时间加1天
		calendar.set((Calendar.HOUR_OF_DAY), 0);//凌晨00:00:00设定
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		AlarmManager am;
		am=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
		//24小时重复一次
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 24 * 60 * 60 * 1000 , sender);
	}
    
    private void deleteSDcardExpiredLog()
    {
    	LogSolroZa.i(TAG, "删除日志开始");
		if (SolrozaApplication.LOG_PATH_SDCARD_DIR != null)
		{
			File dirFile = new File(SolrozaApplication.LOG_PATH_SDCARD_DIR);
			if (dirFile.isDirectory())
			{
				File[] files = dirFile.listFiles();
				for (File file : files)
				{
					try
					{
						String fileName = file.getName();
						// The part of the name before the first underscore must be a yyyy-MM-dd
						// date. A name without an underscore makes substring throw, and the catch
						// below leaves that file in place.
						String createDateInfo = fileName.substring(0, fileName.indexOf("_"));
						if (canDeleteSDLog(createDateInfo))
						{
							LogSolroZa.i(TAG, "删除日志");
							file.delete();
						}
					}
					catch (Exception e)
					{
						//解析失败的表示这个文件或目录格式不正常，不删除
					}
				}
			}
		}
    }
    
    /**
     * Compares the current time minus seven days against midnight of the parsed date. For example,
     * at 10:00 a file dated seven days back parses to that day's 00:00, which is before the cutoff
     * at that day's 10:00, so it is deleted; a file dated six days back is kept. Unparseable text
     * returns false.
     */
    public boolean canDeleteSDLog(String createDateStr)
	{
    	boolean canDelete = false;
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -SDCARD_LOG_FILE_SAVE_DAYS);
		//计算7天前的日期，如果7天前的日期在创建日的后面，则表示可以删除
		Date expiredDate = calendar.getTime();
		try
		{
			Date createDate = sdf.parse(createDateStr);
			//过期日在创建日的后面，即走过了7天
			if (expiredDate.after(createDate))
			{
				canDelete = true;
			}
		}
		catch (ParseException e)
		{
			LogSolroZa.e(TAG, e.getMessage(), e);
		}
		return canDelete;
	}
    
    private void swichLogFile()
    {
    	LogSolroZa.i(TAG, "切换日志");
    	// Only runs once the application has set a log file. The new name comes from getFileName,
    	// and configure is called after setFileName so the new name takes effect.
    	if (SolrozaApplication.Logfile != null)
		{
			File baseDir = new File(SolrozaApplication.LOG_PATH_SDCARD_DIR
					.toString());

			if (!baseDir.exists())
			{
				baseDir.mkdirs();
			}
			SolrozaApplication.Logfile = new StringBuilder(
					SolrozaApplication.LOG_PATH_SDCARD_DIR.toString())
					.append(File.separator)
					.append(SolrozaApplication.getFileName()).toString();
			SolrozaApplication.logConfigurator
					.setFileName(SolrozaApplication.Logfile);
			SolrozaApplication.logConfigurator.configure();
		}
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	// Undoes the receiver registration made in onCreate.
    	unregisterReceiver(logTaskReceiver);
    }
     
    class LogTaskReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent)
    	{
    		// 得到当前广播的动作
    		String action = intent.getAction();
    		if (SWITCH_LOG_FILE_ACTION.equals(action))
    		{
    			swichLogFile();
    			deleteSDcardExpiredLog();
    		}
    	}
    }
}
