/*
 * A response body that is read only for its code and msg strings, with no data payload.
 */
package com.obnotro.bean3;

/**
 * 网络请求返回的文本数据
 */
public class TextHttpResult implements BaseBean {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
