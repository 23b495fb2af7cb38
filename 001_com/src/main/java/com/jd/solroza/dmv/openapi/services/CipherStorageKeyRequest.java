/*
 * Fetches the key for an encrypted file. The file id and its parent folder id go into the URL path
 * and query, and Gson reads the JSON reply into a CipherStorageKeyResult holding the key text and
 * a version string.
 */
package com.jd.solroza.dmv.openapi.services;

import android.content.Context;

import com.google.gson.Gson;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.HttpOpenApiRequest;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.HttpResultParser;

import org.json.JSONObject;

/**
 * <p>
 * 获取加密文档密钥
 */
public class CipherStorageKeyRequest extends HttpOpenApiRequest {

	private String sourceID;
	private String parentId;
	private Context context;
	private boolean type;
	
	/**
	 * The first %s takes the file id and the second the parent id. For example, ids f1 and p1 give
	 * api/v1/files/f1/ciphertextkey?parentId=p1.
	 */
	private final String REQUEST_URL = "api/v1/files/%s/ciphertextkey?parentId=%s";

	public CipherStorageKeyRequest(Context context, String sourceID, 
			String parentId,boolean type) {

		this.sourceID = sourceID;
		this.parentId = parentId;
		this.context = context;
		this.type = type;
		initMethod();
		initToken();
	}

	@Override
	public String getRequestURL() {
		return ServiceContainer.getInstance().getAppStateService()
                .getResourceServer(context)+String.format(REQUEST_URL, sourceID,parentId);
	}

	@Override
	protected void initParser() {
		parser = new CipherStorageKeyParser();
	}

	@Override
	protected void initToken() {
		setToken(ServiceContainer.getInstance().getAppStateService()
				.getAccessToken());
	}

	@Override
	protected void initMethod() {
		setRequsetMethod(1);
	}

	class CipherStorageKeyParser extends HttpResultParser {
		@Override
		public HttpResult parseJSONResult(JSONObject result) {
			CipherStorageKeyResult json = null;
			try {
				Gson gson = new Gson();
				// Gson fills ciphertextkey and version from JSON fields of the same names. On any
				// exception the stack trace is printed and null is returned.
				json = gson.fromJson(result.toString(),
						CipherStorageKeyResult.class);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return json;
		}
	}

	/**
	 * Holds the reply fields only; it is created by Gson in the parser rather than by callers.
	 */
	public class CipherStorageKeyResult extends HttpResult {
		private String ciphertextkey;
		private String version;

		public String getCiphertextkey() {
			return ciphertextkey;
		}

		public void setCiphertextkey(String ciphertextkey) {
			this.ciphertextkey = ciphertextkey;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}
	}
}
