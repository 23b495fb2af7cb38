package com.jd.solroza.dmv.services;

/**
 * updateReferrer.do 的请求参数
 */
public class ReferrerParameters {
}
