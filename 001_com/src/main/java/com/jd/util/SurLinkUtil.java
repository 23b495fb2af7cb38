/*
 * Creates and converts per-document storage keys, all handled as hex strings. A storage key is 32
 * bytes from SecureRandom, which gives 64 hex characters. It can be AES-encrypted under a
 * caller-supplied byte key into a shared key, and decrypted back with that same byte key. Any
 * cipher or hex error comes out as an unchecked IllegalStateException. decryptStorageKey instead
 * turns its Base64 input into hex and passes it, along with the private key, to EccHelper.
 */
package com.jd.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

/**
 * 文档密钥(storage key)与分享密钥
 */
public class SurLinkUtil {

	/** 随机的256位文档密钥，十六进制 */
	public static String generateRandomStorageKey() {
		byte[] key = new byte[32];
		new SecureRandom().nextBytes(key);
		return Hex.encodeHexString(key);
	}

	/** 用源文件摘要导出的密钥(sharedKeyKey)以AES加密文档密钥(十六进制)，返回十六进制 */
	public static String generateSharedKeyFromStorageKey(String hexStorageKey, byte[] sharedKeyKey) {
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sharedKeyKey, "AES"));
			return Hex.encodeHexString(cipher.doFinal(Hex.decodeHex(hexStorageKey.toCharArray())));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** generateSharedKeyFromStorageKey 的逆运算：以sharedKeyKey解密分享密钥(十六进制)，返回十六进制 */
	public static String decryptSharedKeyToStorage(String hexSharedKey, byte[] sharedKeyKey) {
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sharedKeyKey, "AES"));
			return Hex.encodeHexString(cipher.doFinal(Hex.decodeHex(hexSharedKey.toCharArray())));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 用私钥解密Base64形式的密文 */
	public static String decryptStorageKey(String privateKey, String base64Data) {
		return EccHelper.getInstance(privateKey).decrypt(privateKey,
				Hex.encodeHexString(Base64.decodeBase64(base64Data)));
	}
}
