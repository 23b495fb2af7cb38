/*
 * Describes a bodyless request to a URI the caller supplies: it has no file and an empty parameter
 * string, and it keeps a length that the handler reads through getLength.
 */
package com.jd.upload;

import android.content.Context;

import com.jd.upload.pojo.HttpRequest;

import java.io.File;

class OffsetRequest extends HttpRequest
{
	private String uri;
	private Long length;
	
	public OffsetRequest(Context context,Long length,String uri)
	{
		super(context);
		this.uri=uri;
		this.length=length;
	}
	
	@Override
	public String getRequestURL()
	{
		return uri;
	}

	@Override
	public File getFile()
	{
		return null;
	}

	public long getLength(){
		return length;
	}
	@Override
	public String getParamerters()
	{
		return "";
	}

	
}
