package business.solroza.utils;

/**
 * The downloaded file last opened in another app, and its sync state (kept in the user settings).
 */
public class OpenFileInfo {

    private String filePath;
    private int fileState;

    public OpenFileInfo(String filePath, int fileState) {
        this.filePath = filePath;
        this.fileState = fileState;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileState() {
        return String.valueOf(fileState);
    }
}
