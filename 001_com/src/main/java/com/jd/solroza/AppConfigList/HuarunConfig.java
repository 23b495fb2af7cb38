/*
 * Hides six Config fields, differing from Config only in HTTP_BUSINESS_DOWN. IS_SHOW_EMAIL_HOST
 * and SHOW_FORGET_PWD_BTN resolve to Config's values.
 */
package com.jd.solroza.AppConfigList;

public class HuarunConfig extends Config{

	public static String HTTP_BUSINESS =  "docs.vendor.example";
	public static String HTTP_BUSINESS_DOWN = "docs.vendor.example/down";
	public static String EMAIL_HOST = "---";
	public static boolean PWD_ENC_MD5 = true;
	public static boolean USER_IS_EMAIL = true;
	public static boolean AUTO_ADD_EMAIL_HOST = false;


}
