/*
 * Runs the app's start through the login screen against the test server and checks three outcomes.
 * A good login reaches the file list at the root and is kept, so a new SolrozaActivity opens the
 * list at once. A session ended on the server is renewed on refresh with the kept login and a new
 * token. A wrong password leaves a toast and starts no activity.
 */
package com.jd.solroza;

import android.app.Activity;
import android.widget.EditText;

import com.jd.solroza.dmv.ui.FileListActivity;
import com.jd.solroza.services.ServiceContainer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import business.solroza.R;
import business.surdoc.SurdocTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older generation's start: splash, server setting, login, the root folder of the file list. */
public class OldLoginTest extends SurdocTestCase {

    @Test
    public void splashLeadsThroughLoginToTheRootFolder() throws Exception {
        // The file is uploaded first, so the root listing after login has a row to wait for.
        upload(jwt("alice", "secret"), null, "notes.txt", "hello");
        Activity list = oldLogin("alice", "secret");
        assertTrue(list instanceof FileListActivity);
        waitUntil(() -> texts(list.findViewById(R.id.list_view)).contains("notes.txt"));

        // the login is kept: the next start opens the file list at once
        Robolectric.buildActivity(SolrozaActivity.class).setup();
        assertTrue(next() instanceof FileListActivity);
    }

    @Test
    public void endedSessionIsRenewedWithTheKeptLogin() throws Exception {
        FileListActivity list = (FileListActivity) oldLogin("alice", "secret");
        String token = ServiceContainer.getInstance().getAppStateService().getAccessToken();
        // The token is ended on the server while the list still holds it, so the refresh that
        // follows has to log in again to list later.txt.
        serverApi("POST", "yunpan/logout", token, null);
        upload(jwt("alice", "secret"), null, "later.txt", "hello");
        list.onRefresh();
        waitUntil(() -> texts(list.findViewById(R.id.list_view)).contains("later.txt"));
        // A different token after the refresh shows the session was renewed and not reused.
        assertNotEquals(token, ServiceContainer.getInstance().getAppStateService().getAccessToken());
    }

    @Test
    public void refusedLoginStaysOnTheLoginScreen() {
        Activity login = oldLoginScreen();
        ((EditText) login.findViewById(R.id.username)).setText("alice");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        // The toast record is cleared so the wait sees only the toast from this click.
        ShadowToast.reset();
        login.findViewById(R.id.email_sign_in_button).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("wrong user name or password", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the refused login stays on the login screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
