/*
 * Shows a file's versions and lets the user make one of them current. onCreate reads the file from
 * the intent and calls loadVersions, whose reply refills the versions list behind VersionAdapter.
 * A tap opens confirmSwap, and OK there runs swap, which on success sets the result to OK and
 * reloads the list. Both requests use the Listener base, which shows error messages on the UI
 * thread, and the list is changed only on the UI thread.
 */
package com.jd.solroza.dmv.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import business.solroza.R;

import com.jd.solroza.BaseActivity;
import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.openapi.services.FileVersionRequest;
import com.jd.solroza.dmv.openapi.services.FileVersionResult;
import com.jd.solroza.dmv.openapi.services.SwapFileVersionRequest;
import com.jd.solroza.dmv.openapi.services.SwapFileVersionResult;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.DefaultHttpConfig;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.IHttpListener;
import com.jd.solroza.services.http.RequestControl;
import com.jd.util.StringUtil;
import com.jd.util.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件(extra "fileInfo")的历史版本：点一个版本确认后设为当前版本，返回RESULT_OK使列表刷新
 */
public class FileVersionListActivity extends BaseActivity {

	private FileInfo fileInfo;
	private List<FileInfo> versions = new ArrayList<FileInfo>();
	private VersionAdapter adapter = new VersionAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.version);
		// The "fileInfo" extra is required, because loadVersions reads it straight away.
		fileInfo = (FileInfo) getIntent().getSerializableExtra("fileInfo");
		ListView listView = new ListView(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes versions directly, which holds because the adapter reads
				// the same list.
				confirmSwap(versions.get(position));
			}
		});
		setContentView(listView);
		loadVersions();
	}

	private void loadVersions() {
		// A shared file also sends its parent folder's id, so its parent must be set.
		FileVersionRequest request = fileInfo.isShared()
				? new FileVersionRequest(this, fileInfo, fileInfo.getParent().getId())
				: new FileVersionRequest(this, fileInfo);
		ServiceContainer.getInstance().getOpenApiHttpHandler(this, new DefaultHttpConfig()).doRequest(request,
				new Listener() {
					@Override
					public void onRequestResult(HttpResult result) {
						// The cast relies on this request's parser yielding a FileVersionResult.
						final FileVersionResult versionResult = (FileVersionResult) result;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The list is cleared even when the value is not "1", so a failed
								// reload shows an empty list rather than stale entries.
								versions.clear();
								if ("1".equals(versionResult.getValue())) {
									versions.addAll(versionResult.getFileList());
								}
								adapter.notifyDataSetChanged();
							}
						});
					}
				});
	}

	private void confirmSwap(final FileInfo version) {
		MyAlertDialog dialog = new MyAlertDialog(this);
		dialog.setTitle(version.getName());
		dialog.setMessage(getString(R.string.version_num, version.getVersion()));
		dialog.setCancelButton(getString(android.R.string.cancel), null);
		dialog.setOkButton(getString(android.R.string.ok), new MyAlertDialog.OnOkClickListener() {
			@Override
			public void onClick() {
				swap(version);
			}
		});
		dialog.show();
	}

	private void swap(FileInfo version) {
		ServiceContainer.getInstance().getOpenApiHttpHandler(this, new DefaultHttpConfig())
				.doRequest(new SwapFileVersionRequest(this, version), new Listener() {
					@Override
					public void onRequestResult(HttpResult result) {
						// A reply of another type, or a null or false flag, counts as failure and
						// shows nothing; only TRUE goes on.
						final boolean success = result instanceof SwapFileVersionResult
								&& Boolean.TRUE.equals(((SwapFileVersionResult) result).getSuccess());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (success) {
									T.show(FileVersionListActivity.this, R.string.swap_version_success);
									// RESULT_OK lets the opening screen know a version changed; it
									// stays set for the rest of this screen.
									setResult(Activity.RESULT_OK);
									// Reloads so the list matches the server after the swap.
									loadVersions();
								}
							}
						});
					}
				});
	}

	@Override
	protected void switchClick(View view) {
	}

	/** 出错时提示错误信息 */
	private abstract class Listener implements IHttpListener {
		/**
		 * Every callback except onRequestResult is a no-op, so each request only supplies its
		 * result handling.
		 */
		@Override
		public void onRequestStart() {
		}

		@Override
		public void onRequestGetControl(RequestControl control) {
		}

		@Override
		public void onRequestUpdateProgress(int progress) {
		}

		@Override
		public void onRequestError(final Exception e) {
			// Errors may arrive off the UI thread, so the toast is posted to it; an empty message
			// falls back to the default error text.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					T.show(FileVersionListActivity.this, TextUtils.isEmpty(e.getMessage())
							? getString(R.string.default_error_string) : e.getMessage());
				}
			});
		}

		@Override
		public void onRequestComplete() {
		}

		@Override
		public void onRequestCancelled() {
		}
	}

	private class VersionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return versions.size();
		}

		@Override
		public Object getItem(int position) {
			return versions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids change whenever the list reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(FileVersionListActivity.this, android.R.layout.simple_list_item_2, null);
			}
			FileInfo version = versions.get(position);
			((TextView) convertView.findViewById(android.R.id.text1))
					.setText(getString(R.string.version_num, version.getVersion()));
			// The modified time is preferred, with the creation time as fallback; when both are
			// empty, the second line is blank.
			String time = TextUtils.isEmpty(version.getModifiedTime()) ? version.getCreateTime()
					: version.getModifiedTime();
			((TextView) convertView.findViewById(android.R.id.text2))
					.setText(TextUtils.isEmpty(time) ? "" : StringUtil.getDate(FileVersionListActivity.this, time));
			return convertView;
		}
	}
}
