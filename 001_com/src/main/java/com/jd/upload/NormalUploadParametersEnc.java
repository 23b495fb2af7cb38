package com.jd.upload;

/**
 * Adds the ciphertext hash, three keys and the plaintext size to the single-request upload
 * metadata.
 */
class NormalUploadParametersEnc extends NormalUploadParameters{
	private String encdigest;//String 密文hash
	private String enckey;
	private String seckey;
	private String sharekey;  //密钥
	private Long filesize;
	/**
	 * Shadows the parent's digest. The overridden getDigest and setDigest use this copy, so the
	 * parent's own field stays unset.
	 */
	private String digest; //hash明文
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
	public String getEncdigest() {
		return encdigest;
	}
	public void setEncdigest(String encdigest) {
		this.encdigest = encdigest;
	}
	/**
	 * Returns sharekey, the same value as getSharekey. NormalUploadRequest sends it under the
	 * sharekey name.
	 */
	public String getShareSeckey() {
		return sharekey;
	}
	public Long getFilesize() {
		return filesize;
	}
	public void setFilesize(Long filesize) {
		this.filesize = filesize;
	}
	@Override
	public String getDigest() {
		return digest;
	}
	@Override
	public void setDigest(String digest) {
		this.digest = digest;
	}
	public String getSeckey() {
		return seckey;
	}
	public void setSeckey(String seckey) {
		this.seckey = seckey;
	}
}
