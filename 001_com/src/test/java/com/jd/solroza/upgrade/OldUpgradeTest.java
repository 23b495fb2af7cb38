package com.jd.solroza.upgrade;

import android.content.Intent;

import com.jd.solroza.SolrozaActivity;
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

        // the next start asks the server for its versions (the splash goes on to the file list meanwhile)
        Robolectric.buildActivity(SolrozaActivity.class).setup();
        Robolectric.buildActivity(StartInstallActivity.class, started(StartInstallActivity.class.getName(), null)).setup();
        tap(dialog().findViewById(R.id.dialog_ok_btn));
        Intent install = started(null, Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, handed(install.getData()));
    }

    /** Waits for the app to start an activity of this class or action, passing over the others it starts. */
    private static Intent started(String className, String action) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && (className == null || i.getComponent() != null && i.getComponent().getClassName().equals(className))
                    && (action == null || action.equals(i.getAction()))) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
