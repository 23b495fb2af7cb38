/*
 * Classifies a string as "Number", "Json" or "String"; main prints the class of four sample
 * strings.
 */
package com.jd.solroza.services.http;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultText {
	public static void main(String args[]) {
		String string1 = "123";
		String string2 = "fdgsewe323";
		String string3 = "[{\"task\":\"324vfsdfg\"}]";
		String string4 = "<ww>3243</ww>";
		System.out.println("string1::" + getType(string1));
		System.out.println("string2::" + getType(string2));
		System.out.println("string3::" + getType(string3));
		System.out.println("string4::" + getType(string4));
	}

	/**
	 * Numbers are checked first, so "123" is Number. Only JSON objects count as Json, so the array
	 * sample "[{...}]" and the tag "<ww>3243</ww>" both come out as String.
	 */
	public static String getType(String result) {
		if (isNumber(result)) {
			return "Number";
		} else if (isJson(result)) {
			return "Json";
		} else {
			return "String";
		}
	}

	public static boolean isNumber(String result) {
		if (isInteger(result) || isDouble(result)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isInteger(String result) {
		boolean flag = false;
		try {
			Integer.parseInt(result);
			flag = true;
		} catch (NumberFormatException e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * A dot is required, so "123" counts only as an integer, and "1e5" parses but is rejected
	 * here, which makes it String overall.
	 */
	public static boolean isDouble(String result) {
		boolean flag = false;
		try {
			Double.parseDouble(result);
			flag = result.contains(".");
		} catch (NumberFormatException e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Only text that the JSONObject constructor accepts counts; arrays fail here.
	 */
	public static boolean isJson(String result) {
		boolean flag = false;
		try {
			new JSONObject(result);
			flag = true;
		} catch (JSONException e2) {
			flag = false;
		}
		return flag;
	}
}
