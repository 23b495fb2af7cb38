/*
 * Redeclares every Config field except IS_SHOW_EMAIL_HOST and adds three flags.
 * DfmcConfig.IS_SHOW_EMAIL_HOST therefore resolves to Config's field, which is true.
 */
package com.jd.solroza.AppConfigList;

public class DfmcConfig extends Config{

	public static String HTTP_BUSINESS =  "files.customer-one.example";
	public static String HTTP_BUSINESS_DOWN = "files.customer-one.example/down";
	public static String EMAIL_HOST = "---";
	public static boolean PWD_ENC_MD5 = false;
	public static boolean USER_IS_EMAIL = false;
	public static boolean AUTO_ADD_EMAIL_HOST = false;
	public static boolean SHOW_FORGET_PWD_BTN = false;
	public static boolean HAS_HISTORY = false;
	public static boolean HAS_FOLDER_SHARE = false;
	public static boolean USER_FIRST_LOGIN = false;
}
