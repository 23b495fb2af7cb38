/*
 * Builds the HTTP upload request for one file. The URL carries the client type, the parent id and
 * the URL-encoded upload name, and takes the shared-folder path when a shared ID is given. The
 * body depends on the runtime type of the inherited param field: an encrypted parameter object
 * yields name/value pairs with keys, digests and both sizes, and any other yields a form-style
 * string.
 */
package com.jd.upload;

import android.content.Context;

import com.jd.solroza.services.ServiceContainer;
import com.jd.upload.pojo.HttpRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class NormalUploadRequest extends HttpRequest{
	private final String REQUEST_URL_ENC ="api/v1/files/security/upload";
	private final String REQUEST_URL_ENC_SHARE ="api/v1/sharefolders/files/security/upload";
	private String sharedID ;
	public NormalUploadRequest(Context context,NormalUploadParameters param,String sharedID){
		super(context);
		this.param = param;
		this.sharedID = sharedID;
	}
	@Override
	public String getRequestURL() {
		// The raw name is kept so that, if UTF-8 encoding throws, the URL still gets a filename,
		// only unencoded.
		String filenameStr = ((NormalUploadParameters)param).getUploadName();
		try {
			filenameStr = URLEncoder.encode(((NormalUploadParameters)param).getUploadName(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder builder = new StringBuilder();
		builder.append(ServiceContainer.getInstance().getAppStateService().getResourceServer(context));
		// Any non-null sharedID, even an empty one, selects the shared-folder path, yet the ID
		// itself is never appended to the URL.
		builder.append(sharedID == null ? REQUEST_URL_ENC : REQUEST_URL_ENC_SHARE);
		builder.append("?").append("clienttype=android");
		builder.append("&parentId=").append(((NormalUploadParameters)param).getParentid());
		builder.append("&filename=").append(filenameStr);
		return builder.toString();
	}
	
	@Override
	public File getFile(){
		return ((NormalUploadParameters)param).getFile();
	}
	@Override
	public Object getParamerters() {
		// Callers must handle two return types: a List of NameValuePair for encrypted uploads, a
		// String otherwise.
		if(param instanceof NormalUploadParametersEnc){
			NormalUploadParametersEnc temp = (NormalUploadParametersEnc)param;
			List<NameValuePair> keyValues = new ArrayList<NameValuePair>();    
			keyValues.add(new BasicNameValuePair("filename",temp.getUploadName()));    
			keyValues.add(new BasicNameValuePair("parentId",temp.getParentid()));
			keyValues.add(new BasicNameValuePair("ondup",temp.getOndup()));
			keyValues.add(new BasicNameValuePair("convert",temp.getConvert()?"true":"false"));  //string boolean是否转换
			keyValues.add(new BasicNameValuePair("digest",temp.getDigest()));
			keyValues.add(new BasicNameValuePair("encdigest",temp.getEncdigest()));//String 密文hash
			keyValues.add(new BasicNameValuePair("seckey",temp.getSeckey()));
			keyValues.add(new BasicNameValuePair("enckey",temp.getEnckey()));
			keyValues.add(new BasicNameValuePair("sharekey",temp.getShareSeckey()));
			keyValues.add(new BasicNameValuePair("filesize",temp.getFilesize().toString())); //long 明文长度
			// File.length() returns 0 for a missing file, so encfilesize would then be sent as 0.
			keyValues.add(new BasicNameValuePair("encfilesize",String.valueOf(temp.getFile().length()))); //long 密文长度
			keyValues.add(new BasicNameValuePair("createTime",temp.getCreateTime())); //String 最后更新时间
			return keyValues;
		}else{
			NormalUploadParameters temp = ((NormalUploadParameters)param);
			StringBuilder builder = new StringBuilder();
			// Values are appended as-is, without the URL encoding that getRequestURL applies to
			// the filename.
			builder.append("digest=").append(temp.getDigest()).append("&");
			builder.append("parentId=").append(temp.getParentid()).append("&");
			builder.append("ondup=").append(temp.getOndup()).append("&");
			builder.append("convert=").append(temp.getConvert()?"true":"false").append("&");
			// Here filesize comes from the file on disk, not getFilesize(): a 1024-byte file gives
			// "filesize=1024&".
			builder.append("filesize=").append(temp.getFile().length()).append("&");
			builder.append("createTime=").append(temp.getCreateTime());
			return builder.toString();
		}
		
	}

}
