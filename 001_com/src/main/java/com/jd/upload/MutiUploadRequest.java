/*
 * Describes one resumable upload request. The URL is a caller-supplied upload URI extended with
 * parentId and the encoded filename. The body file comes from the parameters, and getParamerters
 * renders the metadata as a URL-encoded form string. The encrypted parameter type adds hash, key
 * and size fields to the plain set, and pairs appear in the order they are added.
 */
package com.jd.upload;

import android.content.Context;

import com.jd.upload.pojo.HttpRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

class MutiUploadRequest extends HttpRequest{
	/**
	 * This is the upload address given by the caller. getRequestURL extends it with "&", so it is
	 * expected to carry a query string already.
	 */
	private String uri ="";
	public MutiUploadRequest(Context context,String uri ,MutilUploadParameters param) {
		super(context);
		this.param = param;
		this.uri = uri;
	}
	@Override
	public String getRequestURL() {
		// The raw name is kept if encoding throws.
		String filenameStr = ((MutilUploadParameters)param).getUploadName();
		try {
			filenameStr = URLEncoder.encode(((MutilUploadParameters)param).getUploadName(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder builder = new StringBuilder();
		builder.append(uri);
		// Example: uri up?id=1, parent 5 and name "a b" give up?id=1&parentId=5&filename=a+b.
		// parentId itself is not encoded.
		builder.append("&parentId=").append(((MutilUploadParameters)param).getParentid());
		builder.append("&filename=").append(filenameStr);
		return builder.toString();
	}
	
	@Override
	public File getFile(){
		return ((MutilUploadParameters)param).getFile();
	}
	@Override
	public String getParamerters() {
		String ret = "";
		// The encrypted subtype is tested first, because it would also pass as the plain type.
		if(param instanceof MutilUploadParametersEnc){
			MutilUploadParametersEnc temp = (MutilUploadParametersEnc)param;
			List<NameValuePair> keyValues = new ArrayList<NameValuePair>();    
			keyValues.add(new BasicNameValuePair("filename",temp.getUploadName()));    
			keyValues.add(new BasicNameValuePair("parentId",temp.getParentid()));
			keyValues.add(new BasicNameValuePair("ondup",temp.getOndup()));
			keyValues.add(new BasicNameValuePair("convert",temp.getConvert()?"true":"false"));  //string boolean是否转换
			// convertStatus is sent as 1 in both branches.
			keyValues.add(new BasicNameValuePair("convertStatus","1")); 
			keyValues.add(new BasicNameValuePair("digest",temp.getDigest()));
			keyValues.add(new BasicNameValuePair("createTime",temp.getCreateTime())); //String 最后更新时间
			keyValues.add(new BasicNameValuePair("encdigest",temp.getEncdigest()));//String 密文hash
			keyValues.add(new BasicNameValuePair("enckey",temp.getEnckey()));
			// getFilesize must have been set, or toString fails on null. encfilesize, by contrast,
			// is read from the file on disk at call time.
			keyValues.add(new BasicNameValuePair("filesize",temp.getFilesize().toString())); //long 明文长度
			keyValues.add(new BasicNameValuePair("encfilesize",String.valueOf(temp.getFile().length()))); //long 密文长度
			keyValues.add(new BasicNameValuePair("seckey",temp.getSeckey()));
			keyValues.add(new BasicNameValuePair("sharekey",temp.getSharekey()));
			// format URL-encodes names and values as UTF-8 and joins them with "&". For example,
			// filename "a b" and parentId 5 begin the string as filename=a+b&parentId=5.
			ret = URLEncodedUtils.format(keyValues, "UTF-8"); 
		}else{
			// The plain set carries no key, ciphertext hash or size fields.
			MutilUploadParameters temp = ((MutilUploadParameters)param);
			List<NameValuePair> keyValues = new ArrayList<NameValuePair>();    
			keyValues.add(new BasicNameValuePair("filename",temp.getUploadName()));    
			keyValues.add(new BasicNameValuePair("parentId",temp.getParentid()));
			keyValues.add(new BasicNameValuePair("ondup",temp.getOndup()));
			keyValues.add(new BasicNameValuePair("convert",temp.getConvert()?"true":"false"));  //string boolean是否转换
			keyValues.add(new BasicNameValuePair("convertStatus","1")); 
			keyValues.add(new BasicNameValuePair("digest",temp.getDigest()));
			keyValues.add(new BasicNameValuePair("createTime",temp.getCreateTime())); //String 最后更新时间
			ret = URLEncodedUtils.format(keyValues, "UTF-8"); 
		}
		return ret;
	}

}
