/*
 * Content provider over the DOWNLOAD_FOLDER table, reached at DOWNLOAD_CONTENT_URI and serialized
 * on its class-wide DBLock.
 */
package business.solroza.dmv.dao;

import android.net.Uri;

public class DownLoadFolderInfoProvider extends TableProvider {

    public static final Object DBLock = new Object();
    public static final Uri DOWNLOAD_CONTENT_URI = Uri.parse("content://business.solroza.provider.downloadfolder/DOWNLOAD_FOLDER");

    public DownLoadFolderInfoProvider() {
        super("DOWNLOAD_FOLDER", DBLock);
    }
}
