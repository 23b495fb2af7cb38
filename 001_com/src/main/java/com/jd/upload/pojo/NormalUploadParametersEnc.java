/*
 * Overrides getFilesize to return the size stored at construction, which may be null, rather than
 * the length of the attached file.
 */
package com.jd.upload.pojo;

import android.content.Context;

public class NormalUploadParametersEnc extends RapidUploadParametersEnc {

	private Long fileSize;

	public NormalUploadParametersEnc(Context context, Long fileSize) {
		super(context);
		this.fileSize = fileSize;
	}

	@Override
	public Long getFilesize() {
		return fileSize;
	}

	public void setFilesize(Long fileSize) {
		this.fileSize = fileSize;
	}

}
