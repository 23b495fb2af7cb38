/*
 * Hides seven Config fields with its own values. SHOW_FORGET_PWD_BTN is not redeclared, so
 * FxswConfig.SHOW_FORGET_PWD_BTN reads Config's false.
 */
package com.jd.solroza.AppConfigList;

public class FxswConfig extends Config{

	public static String HTTP_BUSINESS =  "files.customer-two.example";
	public static String HTTP_BUSINESS_DOWN = "files.customer-two.example/down";
	public static String EMAIL_HOST = "@vendor.example";
	public static boolean PWD_ENC_MD5 = true;
	public static boolean USER_IS_EMAIL = true;
	public static boolean AUTO_ADD_EMAIL_HOST = true;
	public static boolean IS_SHOW_EMAIL_HOST = false;


}
