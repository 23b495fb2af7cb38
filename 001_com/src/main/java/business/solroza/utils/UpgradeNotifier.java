/*
 * Posts or updates the single notification for the upgrade download. While the download runs it
 * shows an ongoing progress bar. Once done it becomes a tappable entry that opens the package
 * installer on the given APK URI and clears itself after the tap.
 */
package business.solroza.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import business.solroza.R;

/**
 * The notification that shows the progress of the app upgrade download; when it is done, a tap installs it.
 */
public class UpgradeNotifier {

    /**
     * A fixed id, so each call replaces the same notification instead of stacking new ones.
     */
    private static final int NOTIFICATION_ID = 0x5107;

    public static void notifyProgress(Context context, int progress, boolean done, Uri apkUri) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setOnlyAlertOnce(true);
        if (done) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The read grant lets the installer open a content URI that belongs to this app;
            // FLAG_UPDATE_CURRENT refreshes the pending intent that shares request code 0.
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentText(context.getString(R.string.b2_0_download_press_install))
                    .setContentIntent(PendingIntent.getActivity(context, 0, install, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setAutoCancel(true);
        } else {
            // The progress value is taken as a part of 100 and is not clamped here.
            builder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentText(context.getString(R.string.preview_downloading))
                    .setProgress(100, progress, false)
                    .setOngoing(true);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
