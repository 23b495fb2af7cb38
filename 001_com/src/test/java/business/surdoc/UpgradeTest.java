/*
 * Tests the update check that the app makes at start, using a release directory that each test
 * fills with fake APKs and optional notes files. Each test publishes that directory's path under
 * the surdoc.releases system property, then starts the launcher and waits for the update dialog,
 * checking that it shows the notes. After OK, a test checks either the install intent or the APK
 * saved in the upgrade folder against the bytes it wrote.
 */
package business.surdoc;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import business.solroza.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check at the start against the server's release directory (the app is version 1.0). */
public class UpgradeTest extends SurdocTestCase {

    /**
     * A new temporary folder for each test, so no release from one test shows in another.
     */
    private File releases;

    @Before
    public void releaseDirectory() throws Exception {
        releases = Files.createTempDirectory("releases").toFile();
        System.setProperty("surdoc.releases", releases.getPath());
    }

    @After
    public void noReleases() {
        // Cleared after each test, so later tests start with no release directory.
        System.clearProperty("surdoc.releases");
    }

    /**
     * The APK content is just "package " plus the file name, so each release has different bytes
     * to compare. Notes go beside the APK as name + ".txt"; when notes is null, no notes file is
     * written.
     */
    private byte[] release(String name, String notes) throws Exception {
        byte[] apk = ("package " + name).getBytes(StandardCharsets.UTF_8);
        Files.write(new File(releases, name).toPath(), apk);
        if (notes != null) {
            Files.write(new File(releases, name + ".txt").toPath(), notes.getBytes(StandardCharsets.UTF_8));
        }
        return apk;
    }

    @Test
    public void aRequiredVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk = release("surdoc-1.1.apk", "Required fixes");
        configureServer();
        Robolectric.buildActivity(SolrozaActivity.class).setup();
        View ask = dialog();
        assertTrue(texts(ask).contains("Required fixes"));
        ask.findViewById(R.id.ok_button).performClick();
        // Keeps the started intent itself, because next() would try to bring up that intent's
        // activity.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Intent install = started[0];
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, handed(install.getData()));
    }

    @Test
    public void aVersionWithMorePartsIsNewer() throws Exception {
        release("surdoc-1.0.apk", null);
        // Compared with 1.0, the extra third part makes 1.0.1 the newer release, so its notes are
        // the ones shown.
        release("surdoc-1.0.1.apk", "Small fixes");
        configureServer();
        Robolectric.buildActivity(SolrozaActivity.class).setup();
        assertTrue(texts(dialog()).contains("Small fixes"));
    }

    @Test
    public void aSuggestedVersionIsDownloadedWhileTheAppGoesOnToLogin() throws Exception {
        release("surdoc-1.0.apk", null);
        byte[] apk = release("surdoc-1.1.apk", "Nicer lists");
        configureServer();
        Robolectric.buildActivity(SolrozaActivity.class).setup();
        View ask = dialog();
        assertTrue(texts(ask).contains("Nicer lists"));
        ask.findViewById(R.id.ok_button).performClick();
        // Login opens while the download still runs, so the saved file is awaited afterwards.
        assertEquals(LoginActivity.class, next().getClass());
        File saved = new File(business.solroza.utils.FileUtils.getUpgradeDir(), "surdoc-1.1.apk");
        waitUntil(saved::isFile);
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }
}
