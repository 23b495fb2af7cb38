/*
 * Tests the share link from two directions. The first test opens the share screen from a file row,
 * turns on the extraction-code switch and waits until the server's link record stops being public.
 * It then picks "Other apps" and checks that the chooser wraps an ACTION_SEND whose text joins the
 * link address, built from the server's port and the link's visit code, with its visit key. The
 * second test starts the mail screen with a link text in its extra, fills an address in its
 * dialog, and checks the toast and the single entry in the server's outbox.
 */
package com.jd.solroza.dmv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jd.solroza.dmv.ui.FileListActivity;
import com.jd.solroza.dmv.ui.MailShareLinkActivity;
import com.jd.solroza.dmv.ui.ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import business.solroza.R;
import business.surdoc.SurdocTestCase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older generation's share link: made from the file list's row and sent to another app with its extraction code, or mailed by the server. */
public class OldShareLinkTest extends SurdocTestCase {

    @Test
    public void shareLinkWithItsCodeGoesToTheSendIntent() throws Exception {
        String jwt = jwt("alice", "secret");
        upload(jwt, null, "notes.txt", "hello");
        FileListActivity list = (FileListActivity) oldLogin("alice", "secret");
        ListView rows = (ListView) list.findViewById(R.id.list_view);
        waitUntil(() -> texts(rows).contains("notes.txt"));
        // bt_open reveals the row's buttons, and imagebutton3 opens the share screen as the next
        // activity.
        tap(row(rows, "notes.txt").findViewById(R.id.bt_open));
        tap(row(rows, "notes.txt").findViewById(R.id.imagebutton3));
        Activity share = next();
        assertTrue(share instanceof ShareActivity);
        assertTrue(texts(share.findViewById(android.R.id.content)).contains("Never expires"));

        tap(share.findViewById(R.id.share_extra_code_switch));
        // The wait reads the server's record, so the text checked below is built after the switch
        // took effect there and the visit key applies.
        waitUntil(() -> link(jwt).get("sharelinkIsPublic").getAsInt() == 0);
        clickText(share.findViewById(android.R.id.content), "Other apps");
        // "Other apps" starts a chooser; the ACTION_SEND it offers is carried in its EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        JsonObject link = link(jwt);
        // Both parts come from the server's own record, so the expected text matches whatever code
        // and key the server made.
        assertEquals("Link: http://127.0.0.1:" + server.port() + "/sharelink.html#/" + link.get("sharelinkVisitCode").getAsString()
                + " Extraction code: " + link.get("sharelinkVisitKey").getAsString(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareLinkIsMailedByTheServer() throws Exception {
        oldLogin("alice", "secret");
        // The mail screen is given this text in its shareLinktoMail extra; the outbox entry is
        // checked to hold the address and this same text.
        String text = "Link: http://127.0.0.1:" + server.port() + "/sharelink.html#/0123abcd";
        Robolectric.buildActivity(MailShareLinkActivity.class, new Intent(RuntimeEnvironment.getApplication(), MailShareLinkActivity.class)
                .putExtra("shareLinktoMail", text)).setup();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.share_mail)).setText("bob@example.com");
        // The toast record is cleared so the wait below sees only the toast from the send.
        ShadowToast.reset();
        tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Mail sent", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.outbox.size());
        assertArrayEquals(new String[]{"bob@example.com", text}, server.outbox.get(0));
    }

    /** The one share link the server lists for alice. */
    private JsonObject link(String jwt) {
        // Any failure, including an empty list that makes get(0) throw, becomes an AssertionError,
        // so callers such as the wait condition need no throws clause.
        try {
            return serverApi("GET", "yunpan/sharelink/list", jwt, null).getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Only rows the ListView has laid out are searched; a missing text throws at once, so the
     * failure names the text that was not shown.
     */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " is not shown");
    }
}
