/*
 * Holds one item's typed result within a batch response; result has no setter.
 */
package com.obnotro.bean3;

/**
 * 批量操作中单项的结果
 */
public class MutiItemResult<T extends BaseBean> implements BaseBean {

    private T result;

    public T getResult() {
        return result;
    }
}
