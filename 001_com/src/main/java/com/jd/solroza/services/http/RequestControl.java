/*
 * Handle given to listeners so they can abort a running request.
 */
package com.jd.solroza.services.http;

public interface RequestControl {
	public void cancel();
}
