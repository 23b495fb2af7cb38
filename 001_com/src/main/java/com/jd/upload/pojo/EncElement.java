/*
 * Serializable holder for a file's storage keys, its plain and encrypted sizes and digests, and
 * its shared key; it only stores what its setters are given.
 */
package com.jd.upload.pojo;

import java.io.Serializable;

/**
 * 由分享文件内容建立这个实体类会得到分享文件的加密字段
 * 
 */
public class EncElement implements Serializable {
	/**
	 * 上传文档的返回值
	 */
	private String storageKey = null;
	private String enc_StorageKey = null;
	/**
	 * Both sizes default to 0 until set, so a 0 here cannot tell an unset value from an empty
	 * file.
	 */
	private long enc_size = 0;
	private long src_size = 0;
	private String src_digest = null;
	private String enc_digest = null;
	private String sharedKey = null;
	/**
	 * Starts as a new 32-byte array rather than null; the setter stores the given reference and
	 * the getter returns it directly, so callers share this array and can change it.
	 */
	private byte[] sharedkeykey = new byte[32];
	
	public String getStorageKey() {
		return storageKey;
	}
	public void setStorageKey(String storageKey) {
		this.storageKey = storageKey;
	}
	public String getEnc_StorageKey() {
		return enc_StorageKey;
	}
	public void setEnc_StorageKey(String enc_StorageKey) {
		this.enc_StorageKey = enc_StorageKey;
	}
	public long getEnc_size() {
		return enc_size;
	}
	public void setEnc_size(long enc_size) {
		this.enc_size = enc_size;
	}
	public long getSrc_size() {
		return src_size;
	}
	public void setSrc_size(long src_size) {
		this.src_size = src_size;
	}
	public String getSrc_digest() {
		return src_digest;
	}
	public void setSrc_digest(String src_digest) {
		this.src_digest = src_digest;
	}
	public String getEnc_digest() {
		return enc_digest;
	}
	public void setEnc_digest(String enc_digest) {
		this.enc_digest = enc_digest;
	}
	public String getSharedKey() {
		return sharedKey;
	}
	public void setSharedKey(String sharedKey) {
		this.sharedKey = sharedKey;
	}
	public byte[] getSharedkeykey() {
		return sharedkeykey;
	}
	public void setSharedkeykey(byte[] sharedkeykey) {
		this.sharedkeykey = sharedkeykey;
	}
}
