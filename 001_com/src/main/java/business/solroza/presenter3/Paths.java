/*
 * Keeps a folder navigation stack as a list of entries, each pairing an int folder type with a
 * FileInfo, where the last entry is the current folder. The is... checks compare the last entry's
 * folder type with 0, 1, 2, 3, 4 or 5, and their Root variants also require exactly one entry.
 * getCurrentFolderSource and getCurrentFolderUserId run these checks in a fixed order to build the
 * current folder's Source and owner id, and getSource and getSources pass that Source to
 * SurUtil.buildSource with each file. The editing and query methods are synchronized on the
 * instance, but the compound builders take the lock separately for each call they make.
 */
package business.solroza.presenter3;

import com.obnotro.bean3.BaseFile;
import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.ShareFileInfo;
import com.obnotro.bean3.Source;
import business.solroza.utils.ServiceLocator;
import business.solroza.utils.SurUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Paths implements Serializable {

    /**
     * 路径中的一级：目录类型及对应的文件信息
     */
    public static class PathEntry implements Serializable {
        private int folderType;
        private FileInfo info;

        public PathEntry(int folderType, FileInfo info) {
            this.info = info;
            this.folderType = folderType;
        }

        public FileInfo getInfo() {
            return info;
        }

        public int getFolderType2() {
            return folderType;
        }
    }





    /**
     * Volatile reference to the stack; setPath refills this same list instead of replacing it, so
     * a list obtained from getPath reflects later setPath calls.
     */
    private volatile ArrayList<PathEntry> path =  new ArrayList<PathEntry>();


    /**
     * Returns the current folder, or null when the stack is empty.
     */
    public synchronized FileInfo get(){
        return size() >= 1 ? path.get(path.size() - 1).getInfo() : null;
    }

    /**
     * Returns 0 for an empty stack, the same value isMyCloud compares against, which is why the
     * is... checks test the size before the type.
     */
    public synchronized int getFolderType(){
        return size() >= 1 ? path.get(path.size() - 1).getFolderType2() : 0;
    }

    /**
     * Index 0 is the first entry pushed; an index outside 0..size()-1 makes ArrayList throw
     * IndexOutOfBoundsException.
     */
    public synchronized FileInfo get(int i){
        return path.get(i).getInfo();
    }

    public synchronized int getFolderType(int i){
        return path.get(i).getFolderType2();
    }

    /**
     * Pops and returns the current folder; the caller must ensure the stack is not empty, since
     * size() - 1 is then -1 and ArrayList throws.
     */
    public synchronized FileInfo remove(){
        return path.remove(size() - 1).getInfo();
    }

    public synchronized int size(){
        return path.size();
    }
    public synchronized void clear(){
        path.clear();
    }

    /**
     * A null info is rejected before anything is added and yields false; otherwise ArrayList.add
     * returns true, so the result tells whether the entry was pushed.
     */
    public synchronized boolean add(int folderType, FileInfo info){
        return info != null && path.add(new PathEntry(folderType, info));
    }
    /**
     * The empty check keeps the default 0 from getFolderType() from counting as a match on an
     * empty stack.
     */
    public synchronized boolean isMyCloud(){
        return path != null &&
                path.size() != 0 &&
                getFolderType() == 0;
    }

    /**
     * A stack with types [0] is a my-cloud root, while [0, 0] is my-cloud but not root.
     */
    public synchronized boolean isMyCloudRoot(){
        return isMyCloud() &&
                path.size() == 1;
    }

    public synchronized boolean isReceivedShare(){
        return path != null &&
                path.size() != 0 &&
                getFolderType() == 1;
    }

    public synchronized boolean isReceivedShareEnt(){
        return path != null &&
                path.size() != 0 &&
                getFolderType() == 5;
    }

    public synchronized boolean isReceivedShareEntRoot(){
        return isReceivedShareEnt() &&
                path.size() == 1;
    }

    public synchronized boolean isReceivedShareRoot(){
        return isReceivedShare() &&
                path.size() == 1;
    }

    public synchronized boolean isMyShare(){
        return path != null &&
                path.size() != 0 &&
                getFolderType() == 2;
    }

    public synchronized boolean isMyShareRoot(){
        return isMyShare() &&
                path.size() == 1;
    }

    /**
     * Unlike the other checks this reads the first entry, not the last: a stack with types [2, 0]
     * returns true.
     */
    public synchronized boolean isShareEntRoot(){
        return  path.size() > 0 ? path.get(0).getFolderType2() == 2 : false;
    }

    public synchronized boolean isShareLink(){
        return path != null &&
                path.size() != 0 &&
                getFolderType() == 3;
    }

    public synchronized boolean isShareLinkRoot(){
        return isShareLink() &&
                path.size() == 1;
    }

    public synchronized boolean isLocal(){
        return path != null &&
                path.size() != 0 &&
                getFolderType() == 4;
    }

    /**
     * Branch order matters: the root checks run before isReceivedShare and isReceivedShareEnt, so
     * those branches only see stacks of two or more entries and get(1) exists. For example, the
     * stack [1:A, 1:B, 1:C] yields the id of C with the key of B. Type 4, any other type and an
     * empty stack fall through to a Source of four empty strings.
     */
    public Source getCurrentFolderSource() {
        FileInfo currentFolder = get();
        if (isMyCloud()) {
            return new Source(SurUtil.getFileId2(currentFolder), "", "", "");
        }
        if (isReceivedShareRoot() || isMyShareRoot() || isReceivedShareEntRoot()) {
            return new Source(SurUtil.getFileId2(currentFolder), "", "", "");
        }
        if (isReceivedShare()) {
            return new Source(SurUtil.getFileId2(currentFolder), SurUtil.getFileKey(get(1)), "", "");
        }
        if (isReceivedShareEnt()) {
            return new Source(SurUtil.getFileId2(currentFolder), SurUtil.getFileKey(get(1)), "", "");
        }
        if (isMyShare()) {
            return new Source(SurUtil.getFileId2(currentFolder), "", "", "");
        }
        if(isShareLink()) {
            return new Source(SurUtil.getFileId2(currentFolder), "", "", "");
        }
        return new Source("", "", "", "");
    }



    /**
     * Returns the logged-in user's id in every case except received shares (types 1 and 5) below
     * the root, where it takes the creator of the entry at index 1; that entry must then be a
     * ShareFileInfo, or the cast throws ClassCastException.
     */
    public String getCurrentFolderUserId() {
        if (isMyCloud()) {
            return ServiceLocator.getInstance().getViewState().getLoginResult().getId();
        }
        if (isReceivedShareRoot() || isMyShareRoot() || isReceivedShareEntRoot()) {
            return ServiceLocator.getInstance().getViewState().getLoginResult().getId();
        }
        if (isReceivedShare()) {
            return ((ShareFileInfo) get(1)).getSharefileCreateBy();
        }
        if (isReceivedShareEnt()) {
            return ((ShareFileInfo) get(1)).getSharefileCreateBy();
        }
        if (isMyShare()) {
            return ServiceLocator.getInstance().getViewState().getLoginResult().getId();
        }

        if(isShareLink()) {
            return ServiceLocator.getInstance().getViewState().getLoginResult().getId();
        }

        return ServiceLocator.getInstance().getViewState().getLoginResult().getId();
    }

    /**
     * Builds a file's Source relative to the current folder by handing the file and the folder
     * Source to SurUtil.buildSource.
     */
    public Source getSource(BaseFile file) {
        return SurUtil.buildSource(file, getCurrentFolderSource());
    }

    /**
     * Keeps input order and returns an empty list for empty input; each element goes through
     * getSource, so the folder Source is rebuilt for every file.
     */
    public List<Source> getSources(List<? extends BaseFile> files) {
        List<Source> sources = new ArrayList<>();
        for (BaseFile file : files) {
            sources.add(getSource(file));
        }
        return sources;
    }

    public ArrayList<PathEntry> getPath() {
        return path;
    }

    /**
     * Copies the given entries into the existing list rather than keeping the argument, so later
     * changes to the argument list do not alter this stack.
     */
    public void setPath(ArrayList<PathEntry> path) {
        this.path.clear();
        this.path.addAll(path);
    }

    /**
     * Second stack kept next to path; setCachePath copies entries in the same way setPath does.
     */
    private volatile ArrayList<PathEntry> cachePath = new ArrayList<PathEntry>();

    public synchronized ArrayList<PathEntry> getCachePath() {
        return cachePath;
    }

    public synchronized void setCachePath(ArrayList<PathEntry> cachePath) {
        this.cachePath.clear();
        this.cachePath.addAll(cachePath);

    }
}
