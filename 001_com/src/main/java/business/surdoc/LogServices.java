/*
 * Keeps the app's log files rotated daily while the service runs. onCreate creates a partial wake
 * lock, registers a receiver for a private action and schedules a repeating RTC_WAKEUP alarm that
 * broadcasts that action at the next local midnight and daily after that. Each broadcast points
 * SurApplication.appDataPath at a freshly named file under SurApplication.logDir, then deletes
 * files whose date prefix is more than seven days old.
 */
package business.surdoc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;

import com.obnotro.utils.Logger2;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogServices extends Service{
    /**
     * Parses the date prefix of log file names; a prefix that does not match makes isOlderThanWeek
     * return false, so the file is kept.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static String switchLogAction = "SWITCH_LOG_FILE_ACTION";
    private PowerManager.WakeLock wakeLock;//锁屏唤醒


    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.debug("LogService", "LogServiceCreate");
        acquireWakeLock();
        registerSwitchReceiver();
        scheduleDailyAlarm();
    }

    //电源锁
    private void acquireWakeLock()
    {
        wakeLock = ((PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LogService");
    }

    private void registerSwitchReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(switchLogAction);
        switchReceiver = new SwitchLogReceiver();
        // The receiver is registered at run time, so alarm broadcasts are handled only while this
        // service is alive; onDestroy removes it.
        this.registerReceiver(switchReceiver, filter);

    }
    private void scheduleDailyAlarm(){
        Intent intent = new Intent(switchLogAction);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,0,intent,0);
        // The first trigger is tomorrow at 00:00:00 local time, for example a call at 15:30 fires
        // at the coming midnight, and repeats every INTERVAL_DAY after that.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

    }
    private void deleteOldLogs(){
        Logger2.debug("LogService", "删除日志开始");
        if(SurApplication.logDir!=null){
            File dir = new File(SurApplication.logDir);
            if(dir.isDirectory()){
                File[] files = dir.listFiles();
                for(File file:files){
                    try{
                        String fileName = file.getName();
                        // The name up to the first underscore is taken as the date; a name without
                        // one makes substring throw, and the catch skips that file.
                        String fileDateName = fileName.substring(0,fileName.indexOf("_"));
                        if(isOlderThanWeek(fileDateName)){
                            Logger2.debug("LogService", "删除日志");
                            file.delete();
                        }
                    }catch(Exception e){
                        continue;
                    }
                }
            }
        }
    }

    public boolean isOlderThanWeek(String dateString) {
        Calendar calendar = Calendar.getInstance();
        // The cutoff is the current moment seven days back, while a parsed date is that day's
        // midnight; at 00:05, a file dated seven days ago parses to 00:00 on that day, falls
        // before the cutoff and is deleted.
        calendar.add(Calendar.DAY_OF_MONTH,-7);
        Date date = calendar.getTime();
        try {
            Date inputDate = dateFormat.parse(dateString);
            return inputDate.before(date);
        } catch (ParseException e) {
            Logger2.error("LogService",e.getMessage(), e);
            return false;
        }

    }

    private void switchLogFile(){
        Logger2.debug("LogService", "切换日志");
        if(SurApplication.appDataPath!= null) {

            File foderFile = new File(SurApplication.logDir.toString());
            if (!foderFile.exists()) {
                foderFile.mkdirs();
            }
            // Only the path string changes here; the log folder is created first if absent so the
            // new file name, from SurApplication.createLogFileName, points into an existing
            // directory.
            SurApplication.appDataPath = new StringBuilder(SurApplication.logDir.toString())
                    .append(File.separator).
                            append(SurApplication.createLogFileName()).toString();
        }

    }

    private SwitchLogReceiver switchReceiver;
    class SwitchLogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (switchLogAction.equals(action)) {
                switchLogFile();
                deleteOldLogs();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(switchReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
