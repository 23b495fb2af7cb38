/*
 * Skin loader that resolves a skin name to a file inside the skin cache directory, creates that
 * directory when it is missing, and logs both paths.
 */
package business.solroza.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class SdCardSkinLoader extends skin.manager.SkinSDCardLoader
{

    @Override protected String getSkinPath(Context context, String skinName) {
        File file = new File(getCacheDirectory(), skinName);
        String filePath = file.getAbsolutePath();
        Log.e("SurSkinSDCardLoader", "filePath:" + filePath);
        return filePath;
    }

    private String getCacheDirectory() {
        File dir = new File(FileUtils.getSkinCacheDir());
        Log.e("SurSkinSDCardLoader", "cacheDir:" + dir);
        // The path is returned whether or not mkdirs succeeds.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    @Override public int getType() {
        return Integer.MAX_VALUE;
    }

}
