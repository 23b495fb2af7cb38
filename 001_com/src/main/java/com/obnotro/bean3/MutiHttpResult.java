/*
 * Carries the reply to a batch request as a mutable bean: status and message strings, a request
 * id, item counts and a typed list of per-item results. Every setter stores its value as given.
 * Nothing keeps the total, success and failure counts consistent with each other or with the list
 * size.
 */
package com.obnotro.bean3;

import java.util.List;

/**
 * 批量操作返回的数据
 */
public class MutiHttpResult<T extends BaseBean> implements BaseBean {

    private String code;
    /**
     * Stays null, not an empty list, until setData is called, so readers need a null check before
     * iterating.
     */
    private List<T> data = null;

    private int failCnt;
    private String msg;
    private String requestID;
    private int successCnt;
    private int totalCnt;
    private long ctime;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public int getFailCnt() {
        return failCnt;
    }

    public void setFailCnt(int failCnt) {
        this.failCnt = failCnt;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public int getSuccessCnt() {
        return successCnt;
    }

    public void setSuccessCnt(int successCnt) {
        this.successCnt = successCnt;
    }

    public int getTotalCnt() {
        return totalCnt;
    }

    public void setTotalCnt(int totalCnt) {
        this.totalCnt = totalCnt;
    }
}
