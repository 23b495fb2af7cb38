package com.jd.solroza.sync;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.jd.solroza.dmv.ui.FileListActivity;
import com.jd.solroza.sync.background.BackgroundReceiver;
import com.jd.solroza.sync.background.BackgroundSyncServices;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import business.solroza.R;
import business.surdoc.SurdocTestCase;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older generation's background sync: a pass brings what changed on the server into the app's cache. */
public class OldSyncTest extends SurdocTestCase {

    @Test
    public void syncPassBringsANewServerFileIntoTheCache() throws Exception {
        FileListActivity list = (FileListActivity) oldLogin("alice", "secret");
        ListView rows = (ListView) list.findViewById(R.id.list_view);
        // The first listing has to finish before the upload, so the new file is a change the app
        // has not seen yet.
        waitUntil(() -> rows.getAdapter() != null);
        upload(jwt("alice", "secret"), null, "minutes.txt", "from another device");

        // Android starts the sync service the manifest declares
        Robolectric.buildService(BackgroundSyncServices.class).create().startCommand(0, 1);
        // at the end of the pass the app sets the alarm for the next one
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The alarm for BackgroundReceiver is set only at the end of a pass, so finding it marks
        // the pass as finished.
        waitUntil(() -> shadowOf(alarms).getScheduledAlarms().stream().anyMatch(a -> shadowOf(a.operation).getSavedIntent()
                .getComponent().getClassName().equals(BackgroundReceiver.class.getName())));

        // the file list's search looks through the app's cache only
        tap(list.findViewById(R.id.search_button));
        Activity search = next();
        ((EditText) search.findViewById(R.id.search_edit)).setText("minutes");
        // The search asks no server. The file is found only if the sync pass put it into the
        // cache.
        idle();
        assertTrue(texts(search.findViewById(R.id.search_result_list)).contains("minutes.txt"));
    }
}
