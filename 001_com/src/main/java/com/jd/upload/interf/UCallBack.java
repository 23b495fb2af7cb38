/*
 * Callback contract for one upload request: implementers receive an error, a long progress value,
 * the HTTP result, or the RequestControl on cancel.
 */
package com.jd.upload.interf;

import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.RequestControl;
import com.jd.upload.pojo.ErrorsInfo;

public interface UCallBack {

	public void handleError(ErrorsInfo error);

	public void progress(long current);

	public void handleResult(HttpResult result);

	public void cancel(RequestControl control);
}
