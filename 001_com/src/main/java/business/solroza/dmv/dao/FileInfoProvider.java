/*
 * Content provider over the FILE_INFO table, reached at FILE_CONTENT_URI and serialized on its
 * class-wide DBLock.
 */
package business.solroza.dmv.dao;

import android.net.Uri;

public class FileInfoProvider extends TableProvider {

    public static final Object DBLock = new Object();
    public static final Uri FILE_CONTENT_URI = Uri.parse("content://business.solroza.provider.file/FILE_INFO");

    public FileInfoProvider() {
        super("FILE_INFO", DBLock);
    }
}
