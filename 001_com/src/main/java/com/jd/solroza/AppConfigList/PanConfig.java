/*
 * Hides seven Config fields and adds the same three extra flags as DfmcConfig, all true.
 * SHOW_FORGET_PWD_BTN is not redeclared, so it resolves to Config's false.
 */
package com.jd.solroza.AppConfigList;

public class PanConfig extends Config{

	public static String HTTP_BUSINESS =  "files.customer-three.example";
	public static String HTTP_BUSINESS_DOWN = "files.customer-three.example/down";
	public static boolean PWD_ENC_MD5 = true;
	public static boolean USER_IS_EMAIL = false;
	public static boolean AUTO_ADD_EMAIL_HOST = false;
	public static boolean IS_SHOW_EMAIL_HOST = false;
	public static String EMAIL_HOST = "@maker.example";
	public static boolean HAS_HISTORY = true;
	public static boolean HAS_FOLDER_SHARE = true;
	public static boolean USER_FIRST_LOGIN = true;
}
