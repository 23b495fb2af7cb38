/*
 * Plain holder for a hash, vtag, encrypted hash and size, share key and plain size; the sizes are
 * boxed Longs, so they stay null until set.
 */
package com.jd.upload.pojo;

/**
 * 这是秒传的结果类
 * 
 * 
 */
public class EncryptKey {
	private String hash;
	private String vtag;
	private String enc_hash;
	
	/**
	 * Boxed Long: getEnc_size may return null, and unboxing that into a long throws
	 * NullPointerException.
	 */
	private Long enc_size;
	private String shareKey;
	private Long size;
	


	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getVtag() {
		return vtag;
	}

	public void setVtag(String vtag) {
		this.vtag = vtag;
	}

	public void setEnc_size(Long enc_size) {
		this.enc_size = enc_size;
	}

	public String getShareKey() {
		return shareKey;
	}

	public void setShareKey(String shareKey) {
		this.shareKey = shareKey;
	}

	public String getEnc_hash() {
		return enc_hash;
	}

	public void setEnc_hash(String enc_hash) {
		this.enc_hash = enc_hash;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}
	
	public Long getEnc_size() {
		return enc_size;
	}

}
