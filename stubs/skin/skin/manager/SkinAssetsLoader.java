package skin.manager;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Part of the stand-in for the skin library left under the obfuscated names a.a.* (not served): the built-in loader
 * of strategy 0, for the skins shipped in the app's assets under skins/: it copies the skin package out to the cache
 * directory and gives that path.
 */
public class SkinAssetsLoader extends SkinSDCardLoader {

    public static final int STRATEGY_ASSETS = 0;

    @Override
    protected String getSkinPath(Context context, String skinName) {
        File dir = new File(context.getCacheDir(), "skins");
        dir.mkdirs();
        File file = new File(dir, skinName);
        try (InputStream in = context.getAssets().open("skins/" + skinName);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            file.delete();
        }
        return file.getAbsolutePath();
    }

    @Override
    public int getType() {
        return STRATEGY_ASSETS;
    }
}
