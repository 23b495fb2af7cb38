/*
 * Opens a document in a WebView at the resource server's print page for the DOC_ID extra. The
 * access token is sent as a Bearer Authorization header.
 */
package com.jd.solroza.dmv.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jd.solroza.BaseActivity;
import com.jd.solroza.services.ServiceContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * 在网页中浏览文档(DOC_ID)：资源服务器的 protect/printdoc.do，与 protect/printdocCheck.do 的检查相配
 */
public class FileViewerActivity extends BaseActivity {

	private static final String REQUEST_URL = "protect/printdoc.do?docId=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		String url = ServiceContainer.getInstance().getAppStateService().getResourceServer(this) + REQUEST_URL
				+ getIntent().getStringExtra("DOC_ID");
		Map<String, String> headers = new HashMap<String, String>();
		// The extra headers apply only to this first load; pages it navigates to afterwards are
		// requested without them.
		headers.put("Authorization", "Bearer " + ServiceContainer.getInstance().getAppStateService().getAccessToken());
		webView.loadUrl(url, headers);
	}

	@Override
	protected void switchClick(View view) {
	}
}
