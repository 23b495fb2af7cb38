/*
 * Content provider over the FOLDER_ID_CREATE table, reached at FOLDERIDCREATE_CONTENT_URI and
 * serialized on its class-wide DBLock.
 */
package business.solroza.dmv.dao;

import android.net.Uri;

public class FolderIdCreateProvider extends TableProvider {

    public static final Object DBLock = new Object();
    public static final Uri FOLDERIDCREATE_CONTENT_URI = Uri.parse("content://business.solroza.provider.folderidcreate/FOLDER_ID_CREATE");

    public FolderIdCreateProvider() {
        super("FOLDER_ID_CREATE", DBLock);
    }
}
