package business.surdoc.presenter3;

import business.solroza.utils.SearchType;

import com.obnotro.bean3.FileInfo;
import business.solroza.presenter3.Paths;

/**
 * 处理文件夹相关的业务逻辑
 */
public interface FileListPresenter {
    /**
     * 修改当前文件夹的排序方式
     *
     * @param sortby 当前文件夹的排序方式
     */
    void changeSort(SearchType.Sort.SortEnum sortby);

    /**
     * 获取当前文件夹权限信息
     *
     * @return 当前文件夹的privs
     */
    String getCurrentFolderPrivs();

    /**
     * 获取当前路径
     *
     * @return 当前路径
     */
    Paths getPaths();

    /**
     * 获取当前文件夹的排序方式
     *
     * @return 当前文件夹的排序方式
     */
    SearchType.Sort.SortEnum getSort();

    /**
     * 处理返回时的操作
     *
     * @return 如果返回true表示应当终止activity
     */
    boolean onBack();

    /**
     * 打开某个文件夹
     *
     * @param fileInfo 要打开的文件夹
     */
    void openFolder(FileInfo fileInfo);

    /**
     * 刷新当前文件夹
     */
    void refreshFolder(boolean force);
}
