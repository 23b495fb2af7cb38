package com.jd.solroza.login;

/**
 * 接口返回错误的基类
 */
public class APIException extends Exception {
}
