/*
 * Builds and sends a rapid upload request made of the digests, sizes and keys of an
 * already-encrypted file. begin fills a RapidUploadParametersEnc from the EncElement and the task
 * fields, wraps it in a RapidUploadRequest and passes it to the handler's rapidUpload. The request
 * turns those values into form pairs in getParamerters. It builds its URL from the resource
 * server, a fixed path, parentId and the URL-encoded file name. The inner parameter classes read
 * the task's uploadName, so each instance is tied to one task.
 */
package com.jd.upload;

import android.content.Context;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.sync.BaseParameters;
import com.jd.upload.interf.UCallBack;
import com.jd.upload.pojo.EncElement;
import com.jd.upload.pojo.HttpRequest;
import com.jd.util.LogSolroZa;
import com.jd.util.StringUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RapidUploadTask
{
	private Context context;

	private UCallBack callBack;

	private File file;

	private String folderID;

	private String ondup;

	private String uploadName;

	private EncElement element;
	public RapidUploadTask(Context context,File file, String folderID,String uploadName,EncElement element,String ondup, UCallBack callBack)
	{
		super();
		this.context = context;
		this.callBack = callBack;
		this.file = file;
		this.folderID = folderID;
		this.element=element;
		this.ondup = ondup;
		this.uploadName=uploadName;
	}

	

	public void begin()
	{
		RapidUploadRequest request;
		try
		{
			RapidUploadParametersEnc upParams = new RapidUploadParametersEnc();
			upParams.setFile(file);
			upParams.setParentid(folderID);
			upParams.setConvert(true);
			upParams.setOndup(ondup);
			upParams.setDigest(element.getSrc_digest());
			upParams.setEncdigest(element.getEnc_digest());
			// The encrypted size is stored as well, because getParamerters sends it as encfilesize
			// and calls toString on it.
			upParams.setEncfilesize(element.getEnc_size());
			upParams.setFilesize(element.getSrc_size());
			// Each hex key becomes unpadded URL-safe Base64; a null key or invalid hex throws and
			// goes to the catch.
			byte[] bsEnckey = Hex.decodeHex(element.getEnc_StorageKey().toCharArray());
			String bsrEnckey = Base64.encodeBase64URLSafeString(bsEnckey);
			upParams.setEnckey(bsrEnckey);
			
			byte[] bsSharekey = Hex.decodeHex(element.getSharedKey().toCharArray());
			String bsrSharekey = Base64.encodeBase64URLSafeString(bsSharekey);
			upParams.setSharekey(bsrSharekey);
			
			byte[] bsSeckey = Hex.decodeHex(element.getStorageKey().toCharArray());
			String bsrSecKey = Base64.encodeBase64URLSafeString(bsSeckey);
			upParams.setSecKey(bsrSecKey);
			
			request = new RapidUploadRequest(context,upParams);
		}
		catch (Exception e)
		{
			// Any failure while building is logged and reported as handleError(null), and no
			// request is sent.
			LogSolroZa.e("RapidUploadTask:begin", e.toString()); 
			callBack.handleError(null);
			return;
		}
		ResourceSyncHandler handler =  ServiceContainer.getInstance().getUploadHttpHandler(context);
		handler.rapidUpload(request,callBack);
	}
	
	/**
	 * Base parameter set. getFilename returns the enclosing task's uploadName rather than a field,
	 * and getFilesize measures the local file.
	 */
	class RapidUploadParameters extends BaseParameters
	{
		protected File file;

		public File getFile()
		{
			return file;
		}

		public void setFile(File file)
		{
			this.file = file;
		}
		
		private String digest;
		
		/**
		 * This default is sent only if setOndup is never called; begin always calls it, possibly
		 * with null.
		 */
		private String ondup = "rename";

		private String parentid;
		
		private boolean convert;

		public String getFilename()
		{
			return uploadName;
		}
		

		public String getDigest()
		{
			return digest;
		}
		
		public String getOndup()
		{
			return ondup;
		}
		
		public Long getFilesize(){
			return file.length();
		}

		
		public boolean getConvert(){
			return convert;
		}
		
		public void setOndup(String ondup)
		{
			this.ondup = ondup;
		}
		
		public void setConvert(boolean convert)
		{
			this.convert = convert;
		}



		public String getParentid()
		{
			return parentid;
		}



		public void setParentid(String parentid)
		{
			this.parentid = parentid;
		}



		/**
		 * @param digest
		 *            the digest to set
		 */
		public void setDigest(String digest)
		{
			this.digest = digest;
		}
	}
	/**
	 * Encrypted variant. It redeclares digest and overrides getFilesize, so its accessors use its
	 * own fields: the base digest stays unset, and the size is the stored source size rather than
	 * file.length().
	 */
	class RapidUploadParametersEnc extends RapidUploadParameters
	{

		private String enckey;//加密key
		
		private String sharekey;//共享key
		
		private String digest;//未加密文件摘要
		
		private String encdigest;//加密后文件摘要
		
		private Long encfilesize;//加密后文件大小
		
		private Long filesize;// 加密前 文件大小
		
		private String secKey;
		
		
		
		public String getEnckey()
		{
			return enckey;
		}

		public Long getEncfilesize()
		{
			return encfilesize;
		}



		public void setEncfilesize(Long encfilesize)
		{
			this.encfilesize = encfilesize;
		}



		public String getEncdigest()
		{
			return encdigest;
		}



		public void setEncdigest(String encdigest)
		{
			this.encdigest = encdigest;
		}



		public void setEnckey(String enckey)
		{
			this.enckey = enckey;
		}



		public String getSharekey()
		{
			return sharekey;
		}



		public void setSharekey(String sharekey)
		{
			this.sharekey = sharekey;
		}


		public Long getFilesize()
		{
			return filesize;
		}



		public void setFilesize(Long filesize)
		{
			this.filesize = filesize;
		}



		public String getDigest()
		{
			return digest;
		}



		public void setDigest(String digest)
		{
			this.digest = digest;
		}



		public String getSecKey()
		{
			return secKey;
		}



		public void setSecKey(String secKey)
		{
			this.secKey = secKey;
		}

		
	}

	/**
	 * Form request for the rapid upload endpoint. getRequestURL casts param to
	 * RapidUploadParametersEnc, so the request must be built with that subclass.
	 */
	class RapidUploadRequest extends HttpRequest
	{
		private final String REQUEST_URL_ENC = "api/v1/files/security/rapidupload";
		
		@Override
		public List<NameValuePair> getParamerters()
		{
			// Stays null when param is not the encrypted variant, so no pairs are returned in that
			// case.
			List<NameValuePair> mAttachedParameters=null;
			if(param instanceof RapidUploadParametersEnc){
				RapidUploadParametersEnc rupe=(RapidUploadParametersEnc) param;
				mAttachedParameters=new ArrayList<NameValuePair>();
				mAttachedParameters.add(new BasicNameValuePair("filename",rupe.getFilename()));
				// encfilesize, filesize and seckey are converted with toString, so each must be
				// set or a NullPointerException is thrown.
				mAttachedParameters.add(new BasicNameValuePair("encfilesize",rupe.getEncfilesize().toString()));
				mAttachedParameters.add(new BasicNameValuePair("parentId",rupe.getParentid()));
				mAttachedParameters.add(new BasicNameValuePair("ondup",rupe.getOndup()));
				mAttachedParameters.add(new BasicNameValuePair("digest",rupe.getDigest()));
				mAttachedParameters.add(new BasicNameValuePair("encdigest",rupe.getEncdigest()));
				mAttachedParameters.add(new BasicNameValuePair("enckey",rupe.getEnckey()));
				mAttachedParameters.add(new BasicNameValuePair("sharekey",rupe.getSharekey()));
				mAttachedParameters.add(new BasicNameValuePair("filesize",rupe.getFilesize().toString()));
				mAttachedParameters.add(new BasicNameValuePair("seckey",rupe.getSecKey().toString()));
				File f = rupe.getFile();
				// createTime is the file's last-modified time in milliseconds, formatted by
				// StringUtil.getUTCISODate; File.lastModified returns 0 if the file does not
				// exist.
				mAttachedParameters.add(new BasicNameValuePair("createTime",StringUtil.getUTCISODate(f.lastModified())));
			}
		
			
			

			return mAttachedParameters;
		}
		public RapidUploadRequest(Context context, RapidUploadParameters params)
		{
			super(context);
			
			param = params;
		}

		@Override
		public String getRequestURL()
		{
			String urlArgs = "";
			String filename = ((RapidUploadParametersEnc) param).getFilename();
			
			try
			{
				// Form encoding turns "my file.txt" into "my+file.txt". If encoding fails, the
				// unencoded name read above is kept.
				filename=URLEncoder.encode(((RapidUploadParametersEnc) param).getFilename(),"utf-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			
			StringBuilder requestUrlBuilder = new StringBuilder();
			// The fixed path is appended directly to the server address, with no separator added.
			requestUrlBuilder.append(ServiceContainer.getInstance().getAppStateService().getResourceServer(context));
			urlArgs=REQUEST_URL_ENC;
			
			requestUrlBuilder.append( urlArgs);
			requestUrlBuilder.append("?clienttype=android");
			// parentId is appended as is, without URL encoding, while the file name is encoded.
			// For example:
			// <server>api/v1/files/security/rapidupload?clienttype=android&parentId=42&filename=my+file.txt.
			requestUrlBuilder.append("&parentId=").append(((RapidUploadParametersEnc) param).getParentid());
			requestUrlBuilder.append("&filename=").append(filename);
			
			
			return requestUrlBuilder.toString();
		}

	}
}
