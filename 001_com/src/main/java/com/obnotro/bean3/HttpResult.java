/*
 * Wraps a server response: a code and msg, plus a data payload typed as a BaseBean. requestID and
 * ctime have setters only. SolrozaOpenAPIException builds its own code and message from getCode
 * and getMsg.
 */
package com.obnotro.bean3;

/**
 * 网络请求返回的数据
 */
public class HttpResult<T extends BaseBean> implements BaseBean {

    private String code;
    private T data;
    private String msg;
    private String requestID;
    private long ctime;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
