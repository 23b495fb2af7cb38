package com.jd.solroza.settings;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.jd.solroza.SolrozaActivity;
import com.jd.solroza.dmv.ui.FileListActivity;
import com.jd.solroza.login.ui.B2_0_LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import business.solroza.R;
import business.surdoc.SurdocTestCase;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older generation's settings: the user's quota from the server, and logging out back to the login screen. */
public class OldSettingsTest extends SurdocTestCase {

    @Test
    public void settingsShowTheQuotaAndLogOut() throws Exception {
        // The five bytes of "hello" become the "5B" of used space shown below.
        upload(jwt("alice", "secret"), null, "notes.txt", "hello");
        FileListActivity list = (FileListActivity) oldLogin("alice", "secret");
        tap(list.getSupportActionBar().getCustomView().findViewById(R.id.settings_btn));
        Activity settings = next();
        View screen = settings.getWindow().getDecorView();
        // Both values arrive from the server after the screen opens, hence the wait.
        waitUntil(() -> texts(screen).containsAll(List.of("5B", "10.00GB")));

        ListView prefs = ((B2_0_SettingsActivity) settings).getListView();
        prefs.setSelection(prefs.getCount() - 1);   // scrolled down to the logout button
        idle();
        tap(screen.findViewById(R.id.logout_btn));
        tap(dialog().findViewById(R.id.dialog_ok_btn));
        // The settings screen ends with a result. Handing that result to the file list is what
        // makes the list open the login screen.
        shadowOf(list).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(next() instanceof B2_0_LoginActivity);
        // the login is no longer kept: the next start asks for it again
        Robolectric.buildActivity(SolrozaActivity.class).setup();
        assertTrue(next() instanceof B2_0_LoginActivity);
    }
}
