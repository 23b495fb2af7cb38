/*
 * Resolves the app's working folders on the device and wraps common file tasks: name checks,
 * content URIs through a FileProvider, view and share intents, recursive delete, stream copy and
 * PNG saving. Each folder getter goes through dir, which prefers the app-specific external files
 * folder, falls back to internal storage and creates the folder on demand. The intent builders
 * check that the file exists and raise the app's API error when it does not. openFile then starts
 * an intent only when some activity can handle it.
 */
package business.solroza.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import business.solroza.R;
import business.surdoc.SurApplication;

import com.facebook.common.util.UriUtil;
import com.obnotro.bean3.LocalFileInfo;
import com.obnotro.bean3.SolrozaOpenAPIException;
import com.obnotro.utils.FormatUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders on the device and the file operations of the newer app.
 */
public class FileUtils {

    /**
     * validateFileName rejects these characters: backslash, slash, colon, star, question mark,
     * double quote, the angle brackets and the vertical bar.
     */
    private static final String ILLEGAL_NAME_CHARS = "\\/:*?\"<>|";

    /**
     * Every helper uses the application instance, so no caller has to pass a Context.
     */
    private static Context context() {
        return SurApplication.getInstance();
    }

    private static String dir(String name) {
        // This is null when external storage is unavailable, and the internal files folder is used
        // instead.
        File root = context().getExternalFilesDir(null);
        if (root == null) {
            root = context().getFilesDir();
        }
        File dir = new File(root, name);
        // The result is ignored on purpose: mkdirs returns false for a folder that already exists,
        // and the path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getDownloadDir() {
        return dir("download");
    }

    public static String getTempDir() {
        return dir("temp");
    }

    public static String getEncryptTempDir() {
        return dir("enc_temp");
    }

    public static String getUpgradeDir() {
        return dir("upgrade");
    }

    public static String getSkinCacheDir() {
        return dir("skin");
    }

    public static String getImportPath() {
        return dir("import");
    }

    /**
     * Uses a millisecond stamp to keep names apart, e.g. head_1234.png; two calls in the same
     * millisecond give the same path.
     */
    public static String createTempPicPath() {
        return new File(getTempDir(), "head_" + System.currentTimeMillis() + ".png").getAbsolutePath();
    }

    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        // Takes the text after the last dot: "a.tar.gz" gives "gz", "README" gives "" and "x."
        // gives "".
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    private static String getMimeType(File file) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(file.getName()).toLowerCase());
        return mime == null ? "*/*" : mime;
    }

    /**
     * Takes a snapshot of the file's current attributes; for a missing file, length and
     * lastModified come back as 0 and the flags as false.
     */
    public static LocalFileInfo toLocalFileInfo(File file) {
        LocalFileInfo info = new LocalFileInfo();
        info.setFileName(file.getName());
        info.setFilePath(file.getAbsolutePath());
        info.setDir(file.isDirectory());
        info.setHidden(file.isHidden());
        info.setFileSize(file.length());
        info.setModifiedDate(file.lastModified());
        return info;
    }

    public static void validateFileName(String fileName) throws SolrozaOpenAPIException {
        // Null, empty and whitespace-only names all fail with the require-name message before the
        // character scan runs.
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(fileName.trim())) {
            throw SurUtil.createApiError(FormatUtils.getStringRes(R.string.error_message_require_file_name));
        }
        for (int i = 0; i < fileName.length(); i++) {
            // A single forbidden character anywhere rejects the whole name; "a/b" fails on the
            // slash.
            if (ILLEGAL_NAME_CHARS.indexOf(fileName.charAt(i)) >= 0) {
                throw SurUtil.createApiError(FormatUtils.getStringRes(R.string.b2_0_file_name_is_not_valid));
            }
        }
    }

    public static Uri getFileUri(File file) {
        // The authority must match a FileProvider declared for the app and the file must lie under
        // one of its configured paths, otherwise getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context(), "business.solroza.provider.localfile", file);
    }

    public static Uri getResourceUri(int resId) {
        return UriUtil.getUriForResourceId(resId);
    }

    public static String getPathFromUri(Uri uri, ContentResolver resolver) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // When a row exists, its first column is returned as it is, even when that is null;
            // with no cursor or no row, the code falls through to the URI's own path.
            Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        // For file URIs this is the real path; for content URIs that reach here it is only the
        // path part of the URI.
        return uri.getPath();
    }

    public static Intent buildOpenIntent(File file) throws SolrozaOpenAPIException {
        if (!file.exists()) {
            throw SurUtil.createApiError(FormatUtils.getStringRes(R.string.solroza_error_download_not_exist));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The content URI together with the read and write grants lets the receiving app open a
        // file private to this app; NEW_TASK lets openFile start the intent from the application
        // context.
        intent.setDataAndType(getFileUri(file), getMimeType(file));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    public static Intent buildShareIntent(File file) throws SolrozaOpenAPIException {
        if (!file.exists()) {
            throw SurUtil.createApiError(FormatUtils.getStringRes(R.string.solroza_error_download_not_exist));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, getFileUri(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Wrapped in a chooser titled with the file name, so the user picks the target app each
        // time.
        return Intent.createChooser(intent, file.getName());
    }

    /** Hands the file to an app that views it (the preview's open); false when no app can. */
    public static boolean canOpen(Intent intent) {
        return openFile(intent);
    }

    public static boolean openFile(Intent intent) {
        // A null here means no installed app takes this intent, and starting it anyway would throw
        // ActivityNotFoundException.
        if (intent.resolveActivity(context().getPackageManager()) == null) {
            return false;
        }
        context().startActivity(intent);
        return true;
    }

    public static void deleteDir(String path) {
        deleteFile(new File(path));
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty folder; listFiles returns null
     * for plain files, which ends the recursion. Failed deletes are ignored.
     */
    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static void copyFile(String fromPath, String toPath) throws IOException {
        File from = new File(fromPath);
        File to = new File(toPath);
        // A folder destination means copying into it under the source's name, e.g. /a/x.txt to /b
        // gives /b/x.txt.
        if (to.isDirectory()) {
            to = new File(to, from.getName());
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            // A destination file that already exists is truncated and overwritten.
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Both streams are closed even when opening or copying fails; errors on close are only
            // logged, so they do not hide the copy's own exception.
            close(in);
            close(out);
        }
    }

    public static void saveBitmap(String path, Bitmap bitmap) throws IOException {
        OutputStream out = new FileOutputStream(path);
        try {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
