/*
 * Callbacks for one request's lifecycle: start, a control handle, progress, a result or an error,
 * completion, and cancellation.
 */
package com.jd.solroza.services.http;

/**
 * 请求过程的回调
 */
public interface IHttpListener {

	public void onRequestStart();

	public void onRequestGetControl(RequestControl control);

	public void onRequestUpdateProgress(int progress);

	public void onRequestResult(HttpResult result);

	public void onRequestError(Exception e);

	public void onRequestComplete();

	public void onRequestCancelled();
}
