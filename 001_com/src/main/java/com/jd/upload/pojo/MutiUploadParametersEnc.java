/*
 * RapidUploadParametersEnc variant whose getFilesize returns the size given to the constructor
 * instead of reading file.length(), so the size does not depend on the file field.
 */
package com.jd.upload.pojo;

import android.content.Context;

public class MutiUploadParametersEnc extends RapidUploadParametersEnc {

	private Long fileSize;

	public MutiUploadParametersEnc(Context context, Long fileSize) {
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
