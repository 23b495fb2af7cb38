/*
 * A serializable record of one file's storage keys, sizes and digests in both plain and encrypted
 * form, plus a shared key string and a shared key byte array. Every String field starts empty and
 * each size starts at zero, so unset values read as "" or 0 rather than null.
 */
package com.obnotro.bean;

import java.io.Serializable;

public class EncElement implements Serializable {

	private String storageKey = ""; // file hash
	private String enc_StorageKey = "";// file_enc_hash
	private long enc_size = 0;// enc文件的大小
	private long src_size = 0;// 原文件的大小
	
	private String src_digest ="";
	private String enc_digest ="";

	private String sharedKey = "";
	/**
	 * The array begins as 32 zero bytes. The getter returns this same array and the setter keeps
	 * the caller's reference, so a write through either side changes this element.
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
