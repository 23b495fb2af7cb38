/*
 * Supplies HTTP host settings from AppConfig constants, where the host name is the scheme, then
 * the domain, then a trailing slash.
 */
package com.jd.solroza.services.http;

import com.jd.solroza.AppConfig;

public class DefaultHttpConfig extends HttpConfig {

	@Override
	public String getHostName() {
		return AppConfig.HTTP_SCHEME+ AppConfig.HTTP_DOMAIN+ "/";
	}

	@Override
	public int getHostPort() {
		return AppConfig.HTTP_PORT;
	}

}
