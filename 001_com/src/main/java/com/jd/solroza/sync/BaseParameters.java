package com.jd.solroza.sync;

/**
 * 上传请求参数的基类：子类的getter即为请求参数
 */
public class BaseParameters {
}
