/*
 * HttpParameter subclass holding the fields of an upload request: parent id, name, plain and
 * encrypted digests, encrypted size, keys and the local file. The values are filled in one by one
 * through setters before the request is built. getFilesize is the only getter that computes its
 * value, by reading the attached file's length, and subclasses override it to return a stored size
 * instead.
 */
package com.jd.upload.pojo;

import android.content.Context;

import com.jd.solroza.services.http.HttpParameter;

import java.io.File;

/**
 * 秒传参数
 * 
 * 
 */
public class RapidUploadParametersEnc extends HttpParameter {

	/**
	 * 文件所属的parentid
	 */
	private String parentid;
	/**
	 * 文件名
	 */
	private String uploadName;
	/**
	 * 文件摘要
	 */
	private String digest;
	/**
	 * 同名文件的处理方式，默认自动重命名上传，并非同名覆写
	 */
	private String ondup = "rename";

	/**
	 * 上传的文件
	 */
	private File file;
	/**
	 * 对文件名留取决定权在这个kay为true的条件下可以重命名
	 */
	private boolean convert;
	/**
	 * 上传文档的加密后的文件大小
	 */
	private Long encfilesize;
	/**
	 * 文档的加密后的摘要
	 */
	private String encdigest;
	/**
	 * 文档的加密密钥
	 */
	private String enckey;
	/**
	 * 文档的分享密钥
	 */
	private String sharekey;
	
	
	private String secKey;

	public RapidUploadParametersEnc(Context context) {
		super(context);
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setUploadName(String uploadName) {
		this.uploadName = uploadName;
	}

	public String getUploadName() {
		return uploadName;
	}

	public String getOndup() {
		return ondup;
	}

	/**
	 * Reads file.length() on every call, so setFile must be called first or this throws
	 * NullPointerException; for a file that does not exist java.io.File gives 0, which is boxed
	 * into the returned Long.
	 */
	public Long getFilesize() {
		return file.length();
	}

	/**
	 * Defaults to false until setConvert is called.
	 */
	public boolean getConvert() {
		return convert;
	}

	/**
	 * Replaces the default "rename"; the string is stored as given, without any check of its
	 * value.
	 */
	public void setOndup(String ondup) {
		this.ondup = ondup;
	}

	public void setConvert(boolean convert) {
		this.convert = convert;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public Long getEncfilesize() {
		return encfilesize;
	}

	public void setEncfilesize(Long encfilesize) {
		this.encfilesize = encfilesize;
	}

	public String getEncdigest() {
		return encdigest;
	}

	public void setEncdigest(String encdigest) {
		this.encdigest = encdigest;
	}

	public String getEnckey() {
		return enckey;
	}

	public void setEnckey(String enckey) {
		this.enckey = enckey;
	}

	public String getSharekey() {
		return sharekey;
	}

	public void setSharekey(String sharekey) {
		this.sharekey = sharekey;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getSecKey() {
		return secKey;
	}

	public void setSecKey(String secKey) {
		this.secKey = secKey;
	}
}
