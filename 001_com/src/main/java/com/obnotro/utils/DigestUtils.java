/*
 * Hashes text and files and turns a file into an upload copy, plain or AES-encrypted, with an
 * EncElement that describes it. The createEncElement methods return cold Observables, so nothing
 * is read until a subscriber arrives, and each subscription redoes the work; an encrypted copy
 * gets a fresh key each time. Both stream the source once through copy, which hashes every chunk,
 * writes it to the given output and then closes that output. Digests and sizes are read only after
 * copy returns.
 */
package com.obnotro.utils;

import com.jd.upload.pojo.EncElement;
import com.jd.util.EccHelper;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

/**
 * 摘要与上传前的文件加密
 */
public class DigestUtils {

    /** 字符串的MD5（十六进制） */
    public static String digest(String text) {
        try {
            // Hashes the UTF-8 bytes and hex-encodes them, so any text gives 32 lowercase hex
            // characters; a null text fails with a NullPointerException wrapped in
            // IllegalStateException.
            return Hex.encodeHexString(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 文件的SHA1（十六进制） */
    public static String sha1(File file) throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA1");
        // A null output makes copy only read and hash the file.
        copy(file, null, sha1);
        return Hex.encodeHexString(sha1.digest());
    }

    /** 不加密：把源文件复制为待上传的临时文件，记下源文件的摘要与大小 */
    public static Observable<EncElement> createEncElement(final File src, final File temp) {
        return Observable.fromCallable(new Callable<EncElement>() {
            @Override
            public EncElement call() throws Exception {
                MessageDigest sha1 = MessageDigest.getInstance("SHA1");
                copy(src, new FileOutputStream(temp), sha1);
                EncElement element = new EncElement();
                element.setSrc_digest(Hex.encodeHexString(sha1.digest()));
                element.setSrc_size(src.length());
                return element;
            }
        });
    }

    /**
     * 加密：用随机AES密钥把源文件加密为待上传的临时文件；密钥用用户私钥加密(Base64)，
     * 下载时由EccHelper.decrypt2还原。
     */
    public static Observable<EncElement> createEncElement(final File src, final File temp, final String privateKey) {
        return Observable.fromCallable(new Callable<EncElement>() {
            @Override
            public EncElement call() throws Exception {
                // 32 random bytes make an AES-256 key.
                byte[] key = new byte[32];
                new SecureRandom().nextBytes(key);
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));

                MessageDigest srcSha1 = MessageDigest.getInstance("SHA1");
                MessageDigest encSha1 = MessageDigest.getInstance("SHA1");
                // copy feeds the plain bytes to srcSha1, then they pass through the cipher, and
                // the DigestOutputStream hashes the ciphertext into encSha1 on its way to temp.
                // The cipher's final block is written only when copy closes this chain, so encSha1
                // and temp.length() are complete only after this line.
                copy(src, new CipherOutputStream(new DigestOutputStream(new FileOutputStream(temp), encSha1), cipher), srcSha1);

                String encKey = EccHelper.getInstance(privateKey).encrypt(privateKey, Base64.encodeBase64String(key));
                EncElement element = new EncElement();
                element.setStorageKey(Hex.encodeHexString(key));
                // encKey is read as hex and re-encoded as Base64 of the same bytes, while
                // storageKey keeps the raw key as 64 hex characters.
                element.setEnc_StorageKey(Base64.encodeBase64String(Hex.decodeHex(encKey.toCharArray())));
                element.setSrc_digest(Hex.encodeHexString(srcSha1.digest()));
                element.setSrc_size(src.length());
                element.setEnc_digest(Hex.encodeHexString(encSha1.digest()));
                element.setEnc_size(temp.length());
                return element;
            }
        });
    }

    /** 读文件并计算摘要，out不为空时同时写出（写完关闭） */
    private static void copy(File file, OutputStream out, MessageDigest md) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Only the n bytes actually read are hashed and written, so the last short read
                // adds no stale buffer bytes; for example, a 20000-byte file may come as 8192,
                // 8192 and then 3616 bytes.
                md.update(buffer, 0, n);
                if (out != null) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            RxUtils.closeQuietly(in);
            RxUtils.closeQuietly(out);
        }
    }
}
