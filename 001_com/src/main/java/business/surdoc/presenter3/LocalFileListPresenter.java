/*
 * Defines the local file list presenter: loading, refreshing, reloading, opening the selection,
 * back navigation and activity results, on top of selection and adapter callbacks.
 * LocalFileListState holds the current directory, the navigation stack, the selection loader, the
 * file list, the source, the search keyword, the sort and the paging counters. LocalFileStack
 * records navigation as pairs of a list position and a local file, and every one of its methods is
 * synchronized on the stack.
 */
package business.surdoc.presenter3;

import android.content.Context;
import android.content.Intent;

import business.solroza.model.SelectionModel;
import business.solroza.presenter3.Selectable;
import business.solroza.utils.SearchType;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.LocalFileInfo;
import com.obnotro.bean3.Source;

import java.util.ArrayList;
import java.util.List;

public abstract class LocalFileListPresenter implements Selectable, LocalFileAdapter{

    public abstract void loadFiles();

    public abstract void refresh();

    public abstract void openSelected();

    public abstract boolean canGoBack();

    public abstract void onAttach(Context context);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void reloadList();

    public static class LocalFileListState {
        private FileInfo currentDir;
        private LocalFileStack stack;
        private SelectionModel<LocalFileInfo> loader;
        /**
         * Starts as an empty list, so getFiles returns non-null unless setFiles is given null.
         */
        private List<LocalFileInfo> files = new ArrayList<>();
        private Source source;
        private String keyword;
        private SearchType.Sort.SortEnum sort;
        /**
         * The paging counters and page size are stored exactly as given, with no range checks.
         */
        private int totalCount;
        private int pageIndex;
        private int pageSize;

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public Source getSource() {
            return source;
        }

        public void setSource(Source source) {
            this.source = source;
        }

        public String getKeyword() {
            return keyword;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public SearchType.Sort.SortEnum getSort() {
            return sort;
        }

        public void setSort(SearchType.Sort.SortEnum sort) {
            this.sort = sort;
        }

        public FileInfo getCurrentDir() {
            return currentDir;
        }

        public void setCurrentDir(FileInfo currentDir) {
            this.currentDir = currentDir;
        }

        public LocalFileStack getStack() {
            return stack;
        }

        public void setStack(LocalFileStack stack) {
            this.stack = stack;
        }

        public List<LocalFileInfo> getFiles() {
            return files;
        }

        public void setFiles(List<LocalFileInfo> files) {
            this.files = files;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        public SelectionModel<LocalFileInfo> getLoader() {
            return loader;
        }

        public void setLoader(SelectionModel<LocalFileInfo> loader) {
            this.loader = loader;
        }
    }

    public static class LocalFileStack {

        /**
         * Every access goes through synchronized methods, so a push and a pop from different
         * threads cannot interleave partway through.
         */
        private volatile ArrayList<FileEntry> entries = new ArrayList<>();

        public LocalFileStack() {

        }

        public synchronized LocalFileInfo peekFile() {
            // Returns null on an empty stack, unlike peekPosition and pop.
            return size() < 1 ? null : entries.get(entries.size() - 1).getFile();
        }

        public synchronized int peekPosition(){
            // Throws IndexOutOfBoundsException on an empty stack, so check size first.
            return entries.get(entries.size() - 1).getPosition();
        }

        public synchronized LocalFileInfo pop() {
            // Removes and returns the top file; throws IndexOutOfBoundsException when the stack is
            // empty.
            return entries.remove(size() - 1).getFile();
        }

        public synchronized int size() {
            return entries.size();
        }

        public synchronized boolean push(int position, LocalFileInfo info) {
            // A null file is refused with false; otherwise the entry is appended as the new top
            // and ArrayList.add returns true.
            if(info == null) return false;
            return entries.add(new FileEntry(position, info));
        }

        /**
         * Unchangeable after construction: pairs a file with the position stored by push and
         * returned by peekPosition.
         */
        public static class FileEntry {
            private int position;
            private LocalFileInfo file;

            public FileEntry(int position, LocalFileInfo file) {
                this.position = position;
                this.file = file;
            }

            public int getPosition() {
                return position;
            }

            public LocalFileInfo getFile() {
                return file;
            }
        }

    }

}
