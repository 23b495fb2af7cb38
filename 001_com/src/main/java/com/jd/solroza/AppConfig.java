/*
 * Static server defaults: a shared mutable PanConfig instance, the http scheme, the domain from
 * PanConfig.HTTP_BUSINESS and port 80.
 */
package com.jd.solroza;

import com.jd.solroza.AppConfigList.PanConfig;

/**
 * 服务器的默认配置：地址取自当前的配置(PanConfig)，用户可在网络设置中修改
 */
public class AppConfig {

	public static PanConfig config = new PanConfig();

	public static final String HTTP_SCHEME = "http://";

	public static final String HTTP_DOMAIN = PanConfig.HTTP_BUSINESS;

	public static final int HTTP_PORT = 80;
}
