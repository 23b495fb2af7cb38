/*
 * Holds the settings for one search: filter text, folder tab type, location, file type, date,
 * size, sort order, page number and a list of range values. Every field has a default except the
 * range list, which starts as null. The constructor sets all fields except the filter and page
 * number, which keep "" and 1. The object can be serialized and cloned. Cloning is shallow, so a
 * copy shares the same range list as the original.
 */
package business.solroza.search;

import business.solroza.utils.SearchType;

import java.io.Serializable;
import java.util.List;

public class SearchPara implements Serializable, Cloneable {

    private String searchFilter = "";   // 过滤搜索结果
    private int folderTabType = 0;
    private SearchType.Location.LocationEnum location = SearchType.Location.LocationEnum.CURRENT_FOLDER;  // 查找范围
    private SearchType.Type.TypeEnum type = SearchType.Type.TypeEnum.ALL;    // 文件类型
    private SearchType.Date.DateEnum date = SearchType.Date.DateEnum.NO_LIMIT;    // 日期
    private SearchType.Size.SizeEnum size = SearchType.Size.SizeEnum.NO_LIMIT;    // 文件大小
    private SearchType.Sort.SortEnum sort = SearchType.Sort.SortEnum.TIME;  // 排序
    private int pageNum = 1;

    private List<SearchType.Range.RangeEnum> rangeEna;

    /**
     * Object.clone copies each field by reference, so the copy and the original hold the same
     * rangeEna list, and changing that list through one changes it for both. Because the class
     * implements Cloneable, null is returned only if super.clone still throws.
     */
    @Override
    public Object clone() {
        Object obj = null;
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * The rangeEna argument is stored as given, without a copy, and may be null.
     */
    public SearchPara(int folderTabType, SearchType.Location.LocationEnum location, SearchType.Type.TypeEnum type,
                      SearchType.Date.DateEnum date, SearchType.Size.SizeEnum size, SearchType.Sort.SortEnum sort,
                      List<SearchType.Range.RangeEnum> rangeEna) {
        this.folderTabType = folderTabType;
        this.location = location;
        this.type = type;
        this.date = date;
        this.size = size;
        this.sort = sort;
        this.rangeEna = rangeEna;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public String getSearchFilter() {
        return searchFilter;
    }

    public void setSearchFilter(String searchFilter) {
        this.searchFilter = searchFilter;
    }

    public SearchType.Type.TypeEnum getType() {
        return type;
    }

    public void setType(SearchType.Type.TypeEnum type) {
        this.type = type;
    }

    /**
     * Delegates to the enum's getStringRes, so it throws NullPointerException if setType was given
     * null; the same holds for getDateTextRes and getSizeTextRes.
     */
    public int getTypeTextRes() {
        return type.getStringRes();
    }

    public SearchType.Date.DateEnum getDate() {
        return date;
    }

    public void setDate(SearchType.Date.DateEnum date) {
        this.date = date;
    }

    public int getDateTextRes() {
        return date.getStringRes();
    }

    public SearchType.Size.SizeEnum getSize() {
        return size;
    }

    public void setSize(SearchType.Size.SizeEnum size) {
        this.size = size;
    }

    public int getSizeTextRes() {
        return size.getStringRes();
    }

    public SearchType.Location.LocationEnum getLocation() {
        return location;
    }

    public void setLocation(SearchType.Location.LocationEnum location) {
        this.location = location;
    }

    /**
     * True only for location ALL; with the default CURRENT_FOLDER it returns false.
     */
    public boolean isSearchAll() {
        return location == SearchType.Location.LocationEnum.ALL;
    }

    public int getFolderTabType() {
        return folderTabType;
    }

    public void setFolderTabType(int folderTabType) {
        this.folderTabType = folderTabType;
    }

    public SearchType.Sort.SortEnum getSort() {
        return sort;
    }

    public void setSort(SearchType.Sort.SortEnum sort) {
        this.sort = sort;
    }

    /**
     * Returns the stored list itself, so callers that modify it change this object's range
     * settings.
     */
    public List<SearchType.Range.RangeEnum> getRangeEna() {
        return rangeEna;
    }

    public void setRangeEna(List<SearchType.Range.RangeEnum> rangeEna) {
        this.rangeEna = rangeEna;
    }

}
