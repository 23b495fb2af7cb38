/*
 * Carries a ciphertext key string and a version string through the imported HttpResult type;
 * version reads "1" until setVersion replaces it.
 */
package com.obnotro.bean;

import com.jd.solroza.services.http.HttpResult;

public class CipherStorageKeyResult extends HttpResult {
	private String ciphertextkey;
	
	private String version = "1";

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
