/*
 * Reads whole files to compute hex digests. It returns null instead of throwing on any failure,
 * and closes the stream either way.
 */
package com.jd.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Hex;

/**
 * 文件摘要，读取失败时为null
 */
public class EncryptUtil {

	/** 文件的摘要：MD5 + SHA1 + 十六进制长度，与上传时的源文件摘要相同 */
	public static String getFileDigest(File file) {
		DigestInputStream in = null;
		try {
			in = new DigestInputStream(new FileInputStream(file));
			byte[] buffer = new byte[8192];
			while (in.read(buffer, 0, buffer.length) != -1) {
			}
			// Example: a 1000-byte file gives 32 MD5 hex characters, then 40 SHA1 hex characters,
			// then "3e8". An empty file ends in "0".
			return in.getMD5() + in.getSHA1() + Long.toHexString(in.getSize());
		} catch (Exception e) {
			return null;
		} finally {
			close(in);
		}
	}

	/** 文件的MD5 */
	public static String getFileMD5String(File file) {
		InputStream in = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				md5.update(buffer, 0, n);
			}
			return Hex.encodeHexString(md5.digest());
		} catch (Exception e) {
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Close errors are swallowed so they cannot replace the result already computed.
	 */
	private static void close(InputStream in) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (Exception e) {
		}
	}
}
