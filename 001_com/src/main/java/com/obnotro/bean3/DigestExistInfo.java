/*
 * A single flag read through isResult; it has no setter and is false unless parsing sets it.
 */
package com.obnotro.bean3;

/**
 * 摘要是否已存在于服务器
 */
public class DigestExistInfo implements BaseBean {

    private boolean result;

    public boolean isResult() {
        return result;
    }
}
