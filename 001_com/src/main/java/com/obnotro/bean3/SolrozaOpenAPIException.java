/*
 * A checked exception carrying a code and msg pair. The pair comes from plain strings, or is
 * copied from the code and msg of an HttpResult or a MutiHttpResult.
 */
package com.obnotro.bean3;

/**
 * 服务端返回的错误（code、msg），也用于本地的校验错误。
 */
public class SolrozaOpenAPIException extends Exception {

    private String code;
    private String msg;

    /** Gson解析服务端的错误返回时使用 */
    public SolrozaOpenAPIException() {
    }

    public SolrozaOpenAPIException(String msg) {
        this.msg = msg;
    }

    public SolrozaOpenAPIException(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public SolrozaOpenAPIException(HttpResult<?> result) {
        this(result.getCode(), result.getMsg());
    }

    public SolrozaOpenAPIException(MutiHttpResult<?> result) {
        this(result.getCode(), result.getMsg());
    }

    @Override
    public String getMessage() {
        // Returns msg in place of Throwable's own message, which stays null because no constructor
        // passes text to super. An instance built without a msg therefore reports null.
        return msg;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
