/*
 * Handles a broadcast by asking the business server for a push message. When a message comes back,
 * it posts a notification and records the current time. The request carries the language and the
 * last stored push time, and is sent through the shared HTTP handler from ServiceContainer.
 */
package com.jd.solroza.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import business.solroza.R;

import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.DefaultHttpConfig;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.IHttpListener;
import com.jd.solroza.services.http.RequestControl;
import com.jd.util.NotificationUtil;

import org.joda.time.Instant;

/**
 * 推送消息接收者
 */
public class PushReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(final Context context, Intent intent) {
		PushParameters psmp = new PushParameters(context);
		
		// The country code decides the language. A locale such as zh_CN sends "Zh", and any other
		// country, including zh_TW, sends "en".
		if (context.getResources().getConfiguration().locale.getCountry().equals("CN")){
			psmp.setLocale("Zh");
		} else {
			psmp.setLocale("en");
		}
		
		// The stored time is the Instant string saved after the last message received below.
		psmp.setDate(ServiceContainer.getInstance().getAppStateService().getPushTime(context));
		ServiceContainer.getInstance().getHttpHandler(new DefaultHttpConfig(), context).doRequest(new PushRequest(psmp, context), new IHttpListener() {
			@Override
			public void onRequestUpdateProgress(int pro) {}
			
			@Override
			public void onRequestStart() {}
			
			@Override
			public void onRequestResult(HttpResult result) {
				
				try{
					// The cast sits inside the try, so a result of another type is caught and only
					// printed. A null result is skipped by the check that follows.
					PushResult psmr = ((PushResult)result);
					if (psmr != null && psmr.getMessage() != null){
						NotificationUtil.sendPushNotify(context, context.getString(R.string.push_title), psmr.getMessage());
						// The time is stored only when a message arrived, so an empty response
						// keeps the previous time for the next request.
						ServiceContainer.getInstance().getAppStateService().setPushTime(context, new Instant().toString());
						if (psmr.getErr() != null){
							System.out.println(psmr.getErr());
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void onRequestGetControl(RequestControl control) {}
			
			@Override
			public void onRequestError(Exception error) {}
			
			@Override
			public void onRequestComplete() {}
			
			@Override
			public void onRequestCancelled() {}
		});
	}
}
