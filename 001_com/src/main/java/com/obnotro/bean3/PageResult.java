/*
 * One page of a paged list: the items, plus total, pageNum and pageSize counts, and a size value
 * that has only a setter.
 */
package com.obnotro.bean3;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页返回的数据
 */
public class PageResult<T> implements BaseBean {

    /**
     * The list starts empty, not null, so a result whose list was never set can still be iterated;
     * setList can still replace it with null.
     */
    private List<T> list = new ArrayList<>();
    private int total;
    private int pageNum;
    private int pageSize;
    private int size;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
