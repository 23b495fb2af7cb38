/*
 * Content provider over the FOLDER_INFO table, reached at FOLDER_CONTENT_URI and serialized on its
 * class-wide DBLock.
 */
package business.solroza.dmv.dao;

import android.net.Uri;

public class FolderInfoProvider extends TableProvider {

    public static final Object DBLock = new Object();
    public static final Uri FOLDER_CONTENT_URI = Uri.parse("content://business.solroza.provider.folder/FOLDER_INFO");

    public FolderInfoProvider() {
        super("FOLDER_INFO", DBLock);
    }
}
