/*
 * A FilterInputStream that feeds every byte read into MD5, SHA1 and SHA-512 digests and counts the
 * bytes, so one pass over a file yields all three hashes and its length.
 */
package com.jd.util;

import org.apache.commons.codec.binary.Hex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 读取时同时计算MD5、SHA1、SHA512摘要和长度
 */
public class DigestInputStream extends FilterInputStream {

	private MessageDigest md5;
	private MessageDigest sha1;
	private MessageDigest sha512;
	private long size = 0;

	public DigestInputStream(InputStream in) throws NoSuchAlgorithmException {
		super(in);
		md5 = MessageDigest.getInstance("MD5");
		sha1 = MessageDigest.getInstance("SHA1");
		sha512 = MessageDigest.getInstance("SHA-512");
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		if (b != -1) {
			md5.update((byte) b);
			sha1.update((byte) b);
			sha512.update((byte) b);
			size++;
		}
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		int n = in.read(buffer, offset, count);
		// Only bytes actually returned are hashed. A -1 at end of stream or a 0-byte read changes
		// nothing.
		if (n > 0) {
			md5.update(buffer, offset, n);
			sha1.update(buffer, offset, n);
			sha512.update(buffer, offset, n);
			size += n;
		}
		return n;
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	public String getMD5() {
		// digest() resets the digest, so call each getter only once, after reading ends. A second
		// call returns the hash of empty input.
		return Hex.encodeHexString(md5.digest());
	}

	public String getSHA1() {
		return Hex.encodeHexString(sha1.digest());
	}

	public String getSHA512() {
		return Hex.encodeHexString(sha512.digest());
	}

	public long getSize() {
		return size;
	}
}
