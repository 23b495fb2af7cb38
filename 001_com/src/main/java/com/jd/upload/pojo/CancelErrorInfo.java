/*
 * ErrorsInfo for a cancelled upload; only getMessage is overridden, returning "Cancel".
 */
package com.jd.upload.pojo;

public class CancelErrorInfo extends ErrorsInfo {

	@Override
	public String getMessage() {
		return "Cancel";
	}
}
