package business.surdoc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: `mvn -B -q test -Dtest=AppStart` (see README). Starts the server stand-in, points the app at it through its
 * network setting, launches the launcher activity with the app's own application class and manifest, follows it to the
 * screen it opens, prints that screen's texts and saves a picture of it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends SurdocTestCase {

    @Test
    public void start() throws Exception {
        // The server is configured before the launcher activity is built, so the app's first
        // requests go to it.
        configureServer();
        org.robolectric.Robolectric.buildActivity(SolrozaActivity.class).setup();
        Activity screen = next();
        View root = screen.getWindow().getDecorView();
        // Pending work runs before the texts are read and the root is drawn. Bitmap.createBitmap
        // throws if the width or height is zero.
        idle();
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : texts(root)) {
            System.out.println("  " + text);
        }
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(picture));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
