/*
 * Lists files from the Android MediaStore for a numeric query type and turns the cursor rows into
 * LocalFileInfo objects. queryFileInfos calls queryCursor, which builds the content URI,
 * projection, selection, arguments and sort order from private helpers that each switch on the
 * same type code. Types 2 and 3 read the images table, 4 and 5 the video table, and 0, 1, 6 and 7
 * the general files table. Types 3, 5 and 6 are grouped queries that give one row per folder with
 * a count. Types 2, 4 and 7 take a file path and, through queryParentId, list the other files in
 * the same bucket or parent. isFileOfType sorts a file by its extension using the same
 * FileIconLoader.extensionTypes map that type 1 uses to build its selection.
 */
package business.surdoc.utils.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Video.VideoColumns;

import business.solroza.utils.FileIconLoader;
import business.solroza.utils.FileUtils;

import com.obnotro.bean3.LocalFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalFileQuery {

    /**
     * Looks the lowercased extension up in FileIconLoader.extensionTypes, and an unknown extension
     * gives false. Only two query types are recognised: type 2 matches map value 4 and type 4
     * matches map value 9. For example, a file whose extension maps to 9 is true for type 4 and
     * false for type 2, and every other type gives false.
     */
    public static boolean isFileOfType(LocalFileInfo fileInfo, int type) {
        String extension = FileUtils.getExtension(fileInfo.getFileName()).toLowerCase();
        Integer fileType = FileIconLoader.extensionTypes.get(extension);
        if (fileType == null) {
            return false;
        }
        switch (type) {
            case 2:
                return fileType == 4 ? true : false;
            case 4:
                return fileType == 9 ? true : false;
        }
        return false;
    }

    /**
     * Returns an empty list rather than null when the provider gives no cursor or no rows. Column
     * 1 of every projection is the DATA path, which becomes a File and then a LocalFileInfo, and
     * rows whose conversion yields null are skipped. The cursor is closed on both the populated
     * path and the empty path.
     */
    public static List<LocalFileInfo> queryFileInfos(Context ctx, int type, String id) {
        final List<LocalFileInfo> list = new ArrayList<LocalFileInfo>();
        final Cursor cursor = queryCursor(ctx, type, id);
        if (cursor == null) {
            return list;
        }
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(1);
                File file = new File(path);

                // Type 1 matches paths only by suffix, so directories are dropped here. A continue
                // inside a do-while still runs moveToNext, so iteration goes on to the next row.
                if (type == 1 && file.isDirectory()) {
                    continue;
                }
                LocalFileInfo fileInfo = FileUtils.toLocalFileInfo(file);

                if (fileInfo == null) {
                    continue;
                }
                // Grouped queries list the folder holding the file, with the group's count
                if (type == 3 || type == 5 || type == 6) {
                    // The row's own path is kept as the child path. Column 4 is the COUNT(...) AS
                    // count column, which exists only in the projections of types 3, 5 and 6, so
                    // this index must stay in step with buildProjection.
                    file = file.getParentFile();
                    fileInfo.setFileName(file.getName());
                    fileInfo.setDir(true);
                    fileInfo.setChildFilePath(path);
                    fileInfo.setCount(cursor.getInt(4));
                }
                list.add(fileInfo);
            } while (cursor.moveToNext());
            cursor.close();
            return list;
        }
        cursor.close();
        return list;
    }

    /**
     * Every part is derived from type alone except the arguments, which for types 2, 4 and 7 first
     * run a separate query through queryParentId. An unhandled type leaves the URI, projection and
     * selection null.
     */
    public static Cursor queryCursor(Context ctx, int type, String id) {
        final Uri uri = buildContentUri(type);
        final String[] projection = buildProjection(type);
        final String selection = buildSelection(type);
        final String[] selectionArgs = buildSelectionArgs(ctx, type, id);
        final String sortOrder = buildSortOrder(type);
        return ctx.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Treats id as a file path: it finds the row whose DATA equals id and returns column 0 of the
     * first match. That value is the bucket id for types 2 and 4 and the parent id for type 7.
     * Returns null when the cursor is null or nothing matches, and the caller's selection argument
     * then becomes null too.
     */
    public static String queryParentId(Context ctx, int type, String id) {
        final Uri uri = buildContentUri(type);
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        switch (type) {
            case 2:
                projection = new String[]{ImageColumns.BUCKET_ID};
                selection = ImageColumns.DATA + " = ?";
                selectionArgs = new String[]{id};
                break;
            case 4:
                projection = new String[]{VideoColumns.BUCKET_ID};
                selection = VideoColumns.DATA + " = ?";
                selectionArgs = new String[]{id};
                break;
            case 7:
                projection = new String[]{FileColumns.PARENT};
                selection = AudioColumns.DATA + " = ?";
                selectionArgs = new String[]{id};
                break;
        }
        final Cursor cursor = ctx.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst()) {
            String parentId = cursor.getString(0);
            cursor.close();
            return parentId;
        }
        cursor.close();
        return null;
    }

    /**
     * Arguments must line up with the ? placeholders from buildSelection: one for types 2 to 5,
     * two for type 6 and three for type 7. For type 7 the parent id comes first, to fill PARENT =
     * ?, before the two media-type values. The % given to types 3 and 5 makes the like pattern
     * match every path. Types 0 and 1 get no arguments, matching their selections, which have no
     * placeholders.
     */
    private static String[] buildSelectionArgs(Context ctx, int type, String id) {

        String[] localFileQueryArgs = null;
        switch (type) {
            case 2:
                localFileQueryArgs = new String[]{queryParentId(ctx, type, id)};
                break;
            case 3:
                localFileQueryArgs = new String[]{"%"};
                break;
            case 4:
                localFileQueryArgs = new String[]{queryParentId(ctx, type, id)};
                break;
            case 5:
                localFileQueryArgs = new String[]{"%"};
                break;
            case 6:
                localFileQueryArgs = new String[]{"1", "3"};
                break;
            case 7:
                localFileQueryArgs = new String[]{queryParentId(ctx, type, id), "1", "3"};
                break;
        }
        return localFileQueryArgs;
    }

    // Grouped selections close the WHERE clause early so that a GROUP BY can be appended
    private static String buildSelection(int type) {
        String selection = null;
        StringBuilder sb = null;
        switch (type) {
            case 1:
                sb = new StringBuilder();
                // Builds MEDIA_TYPE_NONE and ( DATA LIKE '%.ext' or ... ) from every extension
                // whose map value is one of the six listed.
                sb.append(FileColumns.MEDIA_TYPE + " = " + FileColumns.MEDIA_TYPE_NONE + " and ( ");
                List<String> docList = new ArrayList<>();
                Set<Map.Entry<String, Integer>> set = FileIconLoader.extensionTypes.entrySet();
                for (Map.Entry<String, Integer> entry : set) {
                    if (entry.getValue() == 2
                            || entry.getValue() == 3
                            || entry.getValue() == 6
                            || entry.getValue() == 7
                            || entry.getValue() == 8
                            || entry.getValue() == 11) {
                        docList.add("." + entry.getKey());
                    }
                }
                String dataCenlumn = FileColumns.DATA;
                sb.append(dataCenlumn);
                sb.append(" LIKE ");
                // Every entry except the last is followed by or DATA LIKE so the terms chain
                // together, and the last one closes the parenthesis opened above. If the matches
                // were .pdf and .txt, the text would end in DATA LIKE '%.pdf' or DATA LIKE
                // '%.txt').
                for (int i = 0; i < docList.size(); i++) {
                    if (i < docList.size() - 1) {
                        sb.append("'%").append(docList.get(i)).append("'").append(" or ").append(dataCenlumn).append(" LIKE ");
                    } else {
                        sb.append("'%").append(docList.get(i)).append("'").append(")");
                    }
                }
                selection = sb.toString();
                break;
            case 2:
                // Types 2 and 4 select a single bucket, whose id buildSelectionArgs fetches
                // through queryParentId.
                selection = ImageColumns.BUCKET_ID + " = ? ";
                break;
            case 3:
                selection = ImageColumns.DATA + " like ? ) GROUP BY (" + ImageColumns.BUCKET_ID;
                break;
            case 4:
                selection = ImageColumns.BUCKET_ID + " = ? ";
                break;
            case 5:
                selection = ImageColumns.DATA + " like ? ) GROUP BY (" + ImageColumns.BUCKET_ID;
                break;
            case 6:
                // Type 6 groups all rows of either media type by parent folder, while type 7
                // limits the same two media types to one parent.
                selection = FileColumns.MEDIA_TYPE + "= ? or " + FileColumns.MEDIA_TYPE + "= ?  ) GROUP BY (" + FileColumns.PARENT;
                break;
            case 7:
                selection = FileColumns.PARENT + " = ? and ( " + FileColumns.MEDIA_TYPE + "= ? or " + FileColumns.MEDIA_TYPE + "= ? ) ";
                break;
        }
        return selection;
    }

    /**
     * All types share the leading column order _ID, DATA, SIZE, DATE_MODIFIED, which lets
     * queryFileInfos read the path at index 1. The grouped types 3, 5 and 6 add a count at index 4
     * and the grouping column at index 5.
     */
    private static String[] buildProjection(int type) {
        String[] projection = null;
        switch (type) {
            case 0:

                projection = new String[]{
                        FileColumns._ID,
                        FileColumns.DATA,
                        FileColumns.SIZE,
                        FileColumns.DATE_MODIFIED};
                break;
            case 1:

                projection = new String[]{
                        FileColumns._ID,
                        FileColumns.DATA,
                        FileColumns.SIZE,
                        FileColumns.DATE_MODIFIED};
                break;
            case 2:
                projection = new String[]{
                        ImageColumns._ID,
                        ImageColumns.DATA,
                        ImageColumns.SIZE,
                        ImageColumns.DATE_MODIFIED};
                break;
            case 3:
                projection = new String[]{ImageColumns._ID,
                        ImageColumns.DATA,
                        ImageColumns.SIZE,
                        ImageColumns.DATE_MODIFIED,
                        "COUNT(" + ImageColumns.BUCKET_ID + ") AS count",
                        ImageColumns.BUCKET_ID
                };
                break;
            case 4:
                projection = new String[]{
                        VideoColumns._ID,
                        VideoColumns.DATA,
                        VideoColumns.SIZE,
                        VideoColumns.DATE_MODIFIED};
                break;
            case 5:
                projection = new String[]{VideoColumns._ID,
                        VideoColumns.DATA,
                        VideoColumns.SIZE,
                        VideoColumns.DATE_MODIFIED,
                        "COUNT(" + VideoColumns.BUCKET_ID + ") AS count",
                        VideoColumns.BUCKET_ID};
                break;
            case 7:
                projection = new String[]{
                        AudioColumns._ID,
                        AudioColumns.DATA,
                        AudioColumns.SIZE,
                        AudioColumns.DATE_MODIFIED};
                break;
            case 6:
                projection = new String[]{
                        FileColumns._ID,
                        FileColumns.DATA,
                        FileColumns.SIZE,
                        FileColumns.DATE_MODIFIED,
                        "COUNT(" + FileColumns.PARENT + ") AS count",
                        FileColumns.PARENT};
                break;
        }
        return projection;
    }

    /**
     * Only types 2 to 5 use the images and video tables. Types 0, 1, 6 and 7 read the general
     * files table, and any other type yields null.
     */
    private static Uri buildContentUri(int type) {
        Uri uri = null;
        switch (type) {
            case 0:
                uri = MediaStore.Files.getContentUri("external");
                break;
            case 1:
                uri = MediaStore.Files.getContentUri("external");
                break;
            case 2:
                uri = MediaStore.Images.Media.getContentUri("external");
                break;
            case 3:
                uri = MediaStore.Images.Media.getContentUri("external");
                break;
            case 4:
                uri = MediaStore.Video.Media.getContentUri("external");
                break;
            case 5:
                uri = MediaStore.Video.Media.getContentUri("external");
                break;
            case 7:
                uri = MediaStore.Files.getContentUri("external");
                break;
            case 6:
                uri = MediaStore.Files.getContentUri("external");
                break;
        }
        return uri;
    }

    /**
     * Every type sorts the most recently modified first, and the type argument does not change the
     * order.
     */
    private static String buildSortOrder(int type) {
        return MediaStore.Files.FileColumns.DATE_MODIFIED + " desc";
    }

}
