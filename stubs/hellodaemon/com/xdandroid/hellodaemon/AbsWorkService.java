package com.xdandroid.hellodaemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * Stand-in for com.xdandroid.hellodaemon.AbsWorkService (HelloDaemon, not served): a service that runs the work
 * its subclass gives (startWork) unless told to stop, and keeps itself alive with an alarm that starts it again
 * every few minutes until cancelJobAlarmSub() is called.
 */
public abstract class AbsWorkService extends Service {

    private static final long WAKE_UP_INTERVAL = 6 * 60 * 1000;

    private static Context appContext;
    private static Class<? extends AbsWorkService> serviceClass;

    public abstract Boolean shouldStopService(Intent intent, int flags, int startId);

    public abstract void startWork(Intent intent, int flags, int startId);

    public abstract void stopWork(Intent intent, int flags, int startId);

    public abstract Boolean isWorkRunning(Intent intent, int flags, int startId);

    public abstract IBinder onBind(Intent intent, Void alwaysNull);

    public abstract void onServiceKilled(Intent rootIntent);

    /** Cancels the alarm that keeps the service alive. */
    public static void cancelJobAlarmSub() {
        if (appContext != null) {
            AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(wakeUpIntent());
        }
    }

    private static PendingIntent wakeUpIntent() {
        return PendingIntent.getService(appContext, 0, new Intent(appContext, serviceClass),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    protected int onStart(Intent intent, int flags, int startId) {
        appContext = getApplicationContext();
        serviceClass = getClass();
        if (Boolean.TRUE.equals(shouldStopService(intent, flags, startId))) {
            stopWork(intent, flags, startId);
            cancelJobAlarmSub();
        } else {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + WAKE_UP_INTERVAL,
                    WAKE_UP_INTERVAL, wakeUpIntent());
            if (!Boolean.TRUE.equals(isWorkRunning(intent, flags, startId))) {
                startWork(intent, flags, startId);
            }
        }
        return START_STICKY;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return onStart(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        onStart(intent, 0, 0);
        return onBind(intent, null);
    }

    /**
     * Only reports the kill here; HelloDaemon's own service also starts itself and its watchdog
     * service again at this point.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        onServiceKilled(rootIntent);
    }

    @Override
    public void onDestroy() {
        onServiceKilled(null);
    }
}
