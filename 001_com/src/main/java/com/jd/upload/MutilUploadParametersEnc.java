package com.jd.upload;

/**
 * Extends the resumable-upload metadata with the ciphertext hash, three encoded keys and the
 * plaintext size.
 */
class MutilUploadParametersEnc extends MutilUploadParameters{
	private String encdigest;//String 密文hash
	private String enckey;
	private String seckey;
	private String sharekey;  //密钥
	private Long filesize;
	/**
	 * ondup and uploadName shadow the parent's fields, and the overridden accessors below use
	 * these copies. Unlike the parent's field, this ondup starts null rather than rename, so it
	 * stays null unless set.
	 */
	private String ondup ;
	private String uploadName;
	@Override
	public void setOndup(String ondup){
		this.ondup = ondup;
	}
	/**
	 * Returns the on-disk length of the file, which is the value the request sends as encfilesize.
	 * getFilesize instead returns the stored plaintext size.
	 */
	public Long getFileSize() {
		return file.length();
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
	public String getEncdigest() {
		return encdigest;
	}
	public void setEncdigest(String encdigest) {
		this.encdigest = encdigest;
	}
	/**
	 * Returns the same value as getSharekey.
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
	public String getSeckey() {
		return seckey;
	}
	public void setSeckey(String seckey) {
		this.seckey = seckey;
	}
	@Override
	public String getOndup() {
		return ondup;
	}
	@Override
	public String getUploadName() {
		return uploadName;
	}
	@Override
	public void setUploadName(String uploadName) {
		this.uploadName = uploadName;
	}
	
	
}
