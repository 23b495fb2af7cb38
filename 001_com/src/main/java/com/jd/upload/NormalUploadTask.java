/*
 * Builds the upload request for one file from the encryption metadata in an EncElement, then hands
 * it to the upload handler from ServiceContainer. The constructors only store arguments; begin()
 * does all the work. Three hex keys are converted to URL-safe Base64 before being set. Any
 * exception while building the request goes to handleError(null) and stops, so no upload starts.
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

public class NormalUploadTask
{
	private Context context;

	private UCallBack callBack;

	private File file;

	private String folderID;

	private String ondup;

	private String uploadName;
	
	private String sharedID;
	/**
	 * Source of digests, sizes and keys; begin() dereferences it without a check, so it must be
	 * non-null.
	 */
	EncElement element;

	public NormalUploadTask(Context context, String uploadName, File file, String folderID, String onDup,EncElement element, UCallBack callBack)
	{
		super();
		this.context = context;
		this.callBack = callBack;
		this.file = file;
		this.folderID = folderID;
		this.element = element;
		this.uploadName = uploadName;
		this.ondup=onDup;
		// Without a shared ID, NormalUploadRequest receives null.
		sharedID=null;
	}
	public NormalUploadTask(Context context, String uploadName, File file, String folderID, String onDup,EncElement element,String sharedID, UCallBack callBack)
	{
		super();
		this.context = context;
		this.callBack = callBack;
		this.file = file;
		this.folderID = folderID;
		this.element = element;
		this.uploadName = uploadName;
		this.ondup=onDup;
		this.sharedID=sharedID;
	}

	

	@SuppressLint("NewApi")
	public void begin()
	{
		NormalUploadRequest request;
		try
		{
			NormalUploadParametersEnc upParams = new NormalUploadParametersEnc();
			upParams.setParentid(folderID);
			upParams.setConvert(true);
			upParams.setUploadName(uploadName);
			upParams.setFile(file);
			upParams.setOndup(ondup);
			upParams.setDigest(element.getSrc_digest());
			upParams.setEncdigest(element.getEnc_digest());
			upParams.setFilesize(element.getSrc_size());
			
			// decodeHex throws on odd length or non-hex characters, which the catch turns into
			// handleError; for example "0aff" gives bytes 0x0A 0xFF, encoded unpadded as "Cv8".
			byte[] bsEnckey = Hex.decodeHex(element.getEnc_StorageKey().toCharArray());
			String bsrEnckey = Base64.encodeBase64URLSafeString(bsEnckey);
			upParams.setEnckey(bsrEnckey);
			
			byte[] bsSharekey = Hex.decodeHex(element.getSharedKey().toCharArray());
			String bsrSharekey = Base64.encodeBase64URLSafeString(bsSharekey);
			upParams.setSharekey(bsrSharekey);
			
			byte[] bsSeckey = Hex.decodeHex(element.getStorageKey().toCharArray());
			String bsrSecKey = Base64.encodeBase64URLSafeString(bsSeckey);
			upParams.setSeckey(bsrSecKey);
			
			request = new NormalUploadRequest(context,upParams,sharedID);
		}
		catch (Exception e)
		{
			callBack.handleError(null);
			return;
		}
		// This call and upload() sit outside the try, so their exceptions are not routed to the
		// callback.
		ResourceSyncHandler handler =  ServiceContainer.getInstance().getUploadHttpHandler(context);
		// The handler gets the encrypted size and the storage key in its original hex form, not
		// Base64.
		handler.upload(request,element.getEnc_size(),element.getStorageKey(),callBack);
	}
	

}
