/*
 * Download task whose background step does no work and always returns a null result.
 */
package com.jd.solroza.services.http;

import android.os.AsyncTask;

import java.net.URL;

public class DownloadAsyncTask extends AsyncTask<URL, Integer, HttpResult> {
	
	@Override
	protected HttpResult doInBackground(URL... params) {
		return null;
	}
}
