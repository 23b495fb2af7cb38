/*
 * Each begin call wraps the length and URI in a new OffsetRequest and passes it, with the
 * callback, to the offset call of the upload handler from ServiceContainer.
 */
package com.jd.upload;

import android.content.Context;

import com.jd.solroza.services.ServiceContainer;
import com.jd.upload.interf.UCallBack;

public class OffsetTask
{
	private Context context;

	private UCallBack callBack;
	
	private String uri;
	
	private Long length;

	public OffsetTask(Context context,Long length,String uri, UCallBack callBack)
	{
		super();
		this.context = context;
		this.callBack = callBack;
		this.uri=uri;
		this.length=length;
	}

	
	public void begin(){
			OffsetRequest request = new OffsetRequest(context,length,uri);
			
			ResourceSyncHandler handler =  ServiceContainer.getInstance().getUploadHttpHandler(context);
			handler.offset(request,callBack);
	}

}
