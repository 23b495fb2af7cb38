/*
 * Encrypts and decrypts strings with a secp256r1 private key given as hex. encrypt makes a one-off
 * key pair and derives an AES key by hashing the ECDH secret of the given private key and the
 * one-off public key. It then puts that public point in front of the ciphertext. decrypt reads the
 * point back, derives the same key from the same private key, and decrypts the rest. The curve
 * parameters are built once, in the lazily created singleton.
 */
package com.jd.util;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

/**
 * 用户私钥(secp256r1 私钥标量的十六进制)加解密文档密钥。
 * 密文 = 临时公钥点(04|X|Y，65字节) + AES(明文)，AES密钥为 SHA-256(私钥与临时公钥的ECDH共享值)。
 * encrypt 返回密文的十六进制，decrypt 读十六进制密文。
 */
public class EccHelper {

	/**
	 * One format byte, then a 32-byte X coordinate and a 32-byte Y coordinate.
	 */
	private static final int POINT_LENGTH = 65;

	private static EccHelper INSTANCE;

	private ECParameterSpec params;

	private EccHelper() throws Exception {
		AlgorithmParameters ap = AlgorithmParameters.getInstance("EC");
		ap.init(new ECGenParameterSpec("secp256r1"));
		params = ap.getParameterSpec(ECParameterSpec.class);
	}

	public static synchronized EccHelper getInstance(String privateKey) {
		if (INSTANCE == null) {
			try {
				INSTANCE = new EccHelper();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return INSTANCE;
	}

	private Cipher cipher(int mode, String privateKey, PublicKey point) throws Exception {
		// Each call parses the hex private key. Non-hex text fails with NumberFormatException,
		// which encrypt and decrypt wrap in IllegalStateException.
		PrivateKey key = KeyFactory.getInstance("EC")
				.generatePrivate(new ECPrivateKeySpec(new BigInteger(privateKey, 16), params));
		KeyAgreement ka = KeyAgreement.getInstance("ECDH");
		ka.init(key);
		ka.doPhase(point, true);
		// Both directions pair the same private key with the same point, so they arrive at the
		// same SHA-256 key. The one-off private key is never needed again.
		byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(ka.generateSecret());
		// Plain "AES" uses the provider's default mode and padding, and both directions rely on
		// the same defaults.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(mode, new SecretKeySpec(aesKey, "AES"));
		return cipher;
	}

	private static byte[] fixed(BigInteger n) {
		// toByteArray is big-endian and signed. A coordinate with its top bit set gives 33 bytes
		// with a leading zero, and a small one gives fewer than 32 bytes. Keeping the last 32
		// bytes, right-aligned, yields exactly 32 in both cases; for a 31-byte value, out[0] stays
		// 0.
		byte[] b = n.toByteArray();
		byte[] out = new byte[32];
		int len = Math.min(b.length, 32);
		System.arraycopy(b, b.length - len, out, 32 - len, len);
		return out;
	}

	public String encrypt(String privateKey, String data) {
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
			kpg.initialize(params);
			ECPublicKey ephemeral = (ECPublicKey) kpg.generateKeyPair().getPublic();
			byte[] body = cipher(Cipher.ENCRYPT_MODE, privateKey, ephemeral).doFinal(data.getBytes("UTF-8"));
			byte[] out = new byte[POINT_LENGTH + body.length];
			out[0] = 4;
			System.arraycopy(fixed(ephemeral.getW().getAffineX()), 0, out, 1, 32);
			System.arraycopy(fixed(ephemeral.getW().getAffineY()), 0, out, 33, 32);
			System.arraycopy(body, 0, out, POINT_LENGTH, body.length);
			return Hex.encodeHexString(out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String decrypt(String privateKey, String hexData) {
		try {
			byte[] in = Hex.decodeHex(hexData.toCharArray());
			// Byte 0 is skipped. Bytes 1 to 32 are X and bytes 33 to 64 are Y, both read as
			// unsigned numbers.
			ECPoint w = new ECPoint(new BigInteger(1, Arrays.copyOfRange(in, 1, 33)),
					new BigInteger(1, Arrays.copyOfRange(in, 33, POINT_LENGTH)));
			PublicKey ephemeral = KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(w, params));
			byte[] plain = cipher(Cipher.DECRYPT_MODE, privateKey, ephemeral)
					.doFinal(Arrays.copyOfRange(in, POINT_LENGTH, in.length));
			return new String(plain, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 解密Base64文本形式的密文，明文为Base64的密钥，返回密钥字节 */
	public byte[] decrypt2(String privateKey, byte[] base64Data) {
		// The raw ciphertext is turned into hex only because decrypt takes hex. Any failure
		// surfaces as IllegalStateException from decrypt.
		String hexData = Hex.encodeHexString(Base64.decodeBase64(base64Data));
		return Base64.decodeBase64(decrypt(privateKey, hexData));
	}
}
