package com.jd.solroza.upgrade;

import android.app.Activity;
import android.content.Intent;

import com.jd.solroza.SolrozaActivity;
import com.jd.solroza.dmv.ui.FileListActivity;
import com.jd.solroza.upgrade.ui.StartInstallActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import business.solroza.R;
import business.surdoc.SurdocTestCase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older generation's upgrade: at start it reads the server's version list, and a required newer APK is fetched and installed. */
public class OldUpgradeTest extends SurdocTestCase {

    @Rule
    public TemporaryFolder releases = new TemporaryFolder();

    @Test
    public void requiredNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk = "PK release 99".getBytes("UTF-8");
        Files.write(new File(releases.getRoot(), "SurDoc-99.0.apk").toPath(), apk);
        String before = System.setProperty("surdoc.releases", releases.getRoot().getPath());
        try {
            startsAndUpgrades(apk);
        } finally {
            if (before == null) {
                System.clearProperty("surdoc.releases");
            } else {
                System.setProperty("surdoc.releases", before);
            }
        }
    }

    private void startsAndUpgrades(byte[] apk) throws Exception {
        oldLogin("alice", "secret");

        Robolectric.buildActivity(SolrozaActivity.class).setup();
        assertTrue(next() instanceof FileListActivity);
        Activity ask = next();
        assertTrue(ask instanceof StartInstallActivity);
        tap(dialog().findViewById(R.id.dialog_ok_btn));
        Intent[] install = new Intent[1];
        waitUntil(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }
}
