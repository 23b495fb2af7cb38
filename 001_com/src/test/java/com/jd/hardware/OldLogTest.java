package com.jd.hardware;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Environment;

import com.jd.solroza.SolrozaApplication;
import com.jd.util.LogSolroZa;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import business.surdoc.SurdocTestCase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older generation's log service: at its daily alarm it switches the log to the new day's file and deletes logs over 7 days old. */
@Config(shadows = OldLogTest.MountedStorage.class)
public class OldLogTest extends SurdocTestCase {

    /** The device's shared storage is mounted already when the app starts (the host mounts it only for the test). */
    @Implements(Environment.class)
    public static class MountedStorage extends ShadowEnvironment {
        @Implementation
        protected static String getExternalStorageState() {
            // Without a mounted state the app would not log to the shared storage directory this
            // test reads.
            return Environment.MEDIA_MOUNTED;
        }
    }

    @Test
    public void dailyAlarmSwitchesToTheNewDaysLogAndDeletesExpiredOnes() throws Exception {
        File logs = new File(SolrozaApplication.LOG_PATH_SDCARD_DIR);
        // The name is dated far beyond 7 days ago, so the alarm must delete it.
        File expired = new File(logs, "2020-01-01_solroza_test.log");
        // Only 3 days old, so this file must survive the cleanup.
        File recent = new File(logs, new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L)) + "_solroza_test.log");
        Files.write(expired.toPath(), "old".getBytes());
        Files.write(recent.toPath(), "recent".getBytes());

        // the app was started yesterday: it logs to yesterday's file
        File yesterday = new File(logs, new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L)) + "_solroza_test.log");
        // The logger is pointed at yesterday's file, as the app does on a start the day before.
        SolrozaApplication.Logfile = yesterday.getPath();
        SolrozaApplication.logConfigurator.setFileName(SolrozaApplication.Logfile);
        SolrozaApplication.logConfigurator.configure();

        // Android runs the service that the old splash starts, and at midnight fires the alarm the service sets
        Robolectric.buildService(LogServices.class).create();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The alarm's intent is fired directly instead of moving the clock to midnight.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        idle();
        // Written after the switch, so this line must land in today's file and not in yesterday's.
        LogSolroZa.i("OldLogTest", "after midnight");

        assertFalse(expired.exists());
        assertTrue(recent.exists());
        assertTrue(new String(Files.readAllBytes(yesterday.toPath()), "UTF-8").contains("LogServiceCreate"));
        File today = new File(logs, new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "_solroza_test.log");
        String todays = new String(Files.readAllBytes(today.toPath()), "UTF-8");
        assertTrue(todays.contains("after midnight") && !todays.contains("LogServiceCreate"));
    }
}
