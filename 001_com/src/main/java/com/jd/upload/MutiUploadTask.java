/*
 * Prepares and starts a resumable encrypted upload. It copies hashes, sizes and keys from an
 * EncElement into upload parameters, converting each hex key to URL-safe Base64. It then hands the
 * request, storage key, resume offset and encrypted size to the upload HTTP handler together with
 * the callback.
 */
package com.jd.upload;

import android.annotation.SuppressLint;
import android.content.Context;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

import com.jd.solroza.services.ServiceContainer;
import com.jd.upload.interf.UCallBack;
import com.jd.upload.pojo.EncElement;

import java.io.File;

public class MutiUploadTask {
	private Context context;
	private UCallBack callBack;
	private String uploadName;
	private File file;
	private String folderID;
	private String uri;
	private Long offset;
	private String ondup;
	private EncElement element;
	public MutiUploadTask(Context context ,String uri,String uploadName,File file, Long offset,String folderID,String ondup,EncElement element,UCallBack callBack) {
		this.context = context;
		this.callBack = callBack;
		this.uploadName = uploadName;
		this.file = file;
		this.folderID = folderID;
		this.uri = uri;
		this.offset = offset;
		this.element = element;
		this.ondup = ondup;
	}
	@SuppressLint("NewApi")
	public void begin(){
		MutilUploadParametersEnc para = new MutilUploadParametersEnc();
		try {
			para.setParentid(folderID);
			// convert is always requested as true for this upload.
			para.setConvert(true);
			para.setFile(file);
			para.setOndup(ondup);
			para.setUploadName(uploadName);
			para.setEncdigest(element.getEnc_digest());
			para.setDigest(element.getSrc_digest());
			para.setFilesize(element.getSrc_size());
			// Each key is hex-decoded and re-encoded as unpadded URL-safe Base64. For example, hex
			// 0aff gives the bytes 0x0a and 0xff, which encode to Cv8.
			para.setSharekey(Base64.encodeBase64URLSafeString(Hex.decodeHex(element.getSharedKey().toCharArray())));
			para.setEnckey(Base64.encodeBase64URLSafeString(Hex.decodeHex(element.getEnc_StorageKey().toCharArray())));
			para.setSeckey(Base64.encodeBase64URLSafeString(Hex.decodeHex(element.getStorageKey().toCharArray())));
		} catch (Exception e) {
			e.printStackTrace();
			callBack.handleError(null);
			return;
		}
		MutiUploadRequest request = new MutiUploadRequest(context, uri,para);
		// The storage key goes to the handler in its original hex form, unlike the Base64 copy
		// placed in seckey.
		ServiceContainer.getInstance().getUploadHttpHandler(context).mutiUpload(request,element.getStorageKey(),callBack,offset,element.getEnc_size());
	}
}
