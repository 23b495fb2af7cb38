package com.jd.solroza.dmv.services;

/**
 * updateRegisterReferer.do 的请求参数
 */
public class RegisterRefererParameters {
}
