package business.solroza.utils;

import com.obnotro.bean3.BaseFile;

import java.util.ArrayList;

/**
 * Hands the selected files from one page to the next (a list of files can be too big for an Intent).
 */
public class FileListHolder {

    private static ArrayList<? extends BaseFile> files;

    public static void setFiles(ArrayList<? extends BaseFile> list) {
        files = list;
    }

    public static ArrayList<? extends BaseFile> getFiles() {
        return files;
    }

    public static void clear() {
        files = null;
    }
}
