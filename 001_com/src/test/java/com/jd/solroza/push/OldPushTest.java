package com.jd.solroza.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jd.solroza.services.ServiceContainer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import business.solroza.R;
import business.surdoc.SurdocTestCase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The older generation's push: at the host's broadcast PushReceiver fetches the first message since its last push from the server and shows it once. */
public class OldPushTest extends SurdocTestCase {

    @Test
    public void pushMessageIsShownOnce() {
        // Only the login screen is needed here, not a login.
        oldLoginScreen();   // the server setting points at the stand-in
        server.publish("Maintenance tonight");
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        app.sendBroadcast(new Intent(app, PushReceiver.class));
        // The receiver works in the background, so the test waits for the single notification.
        waitUntil(() -> shadowOf(notifications).size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.push_title), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Maintenance tonight", shown.extras.getString(Notification.EXTRA_TEXT));

        // the next broadcast asks only for what came after it: the newer message, not the one shown already
        waitUntil(() -> !ServiceContainer.getInstance().getAppStateService().getPushTime(app).startsWith("1970"));
        // Cleared, so that the count of one below can only be the new message.
        notifications.cancelAll();
        server.publish("Version 2 is out");
        app.sendBroadcast(new Intent(app, PushReceiver.class));
        waitUntil(() -> shadowOf(notifications).size() == 1);
        assertEquals("Version 2 is out", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
