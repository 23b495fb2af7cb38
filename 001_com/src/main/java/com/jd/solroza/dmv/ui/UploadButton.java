/*
 * Image button that draws a small red dot when the upload store reports a nonzero file count. The
 * constructor posts a runnable that queries the count through UploadDataHelper. The result is sent
 * as a what-0 message whose arg1 sets showCircle and redraws the view. While the button is
 * attached to a window, an UploadReceiver for the number-change broadcast is given the same
 * handler.
 */
package com.jd.solroza.dmv.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.jd.solroza.services.db.UploadDataHelper;

public class UploadButton extends ImageButton{
	private boolean showCircle = false;
	UploadReceiver uploadCountReceiver = null;
	/**
	 * Created without an explicit looper, so it binds to the looper of the constructing thread;
	 * both the query runnable and the result message run there.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg){
			super.handleMessage(msg);
			switch(msg.what)
			{
				case 0: showCircle = msg.arg1==0 ? false : true;
						invalidate();
						break;
			}
		};
	};
	
	private UploadDataHelper uploadDataHelper;
	
	private Paint paint = new Paint();

	public UploadButton(Context context) {
		this(context, null);
	}

	public UploadButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UploadButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		uploadDataHelper = new UploadDataHelper(context);
		queryAllCount();
	}
	
	public void queryAllCount(){
		// The query runs inside the posted runnable on the handler's thread, not during the
		// constructor call. A count of 2 turns the dot on and 0 turns it off.
		mHandler.post(new Runnable(){
			public void run(){
				Message message = new Message();
				message.what = 0;
				message.arg1 = uploadDataHelper.queryFileCount();
				mHandler.sendMessage(message);
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        if(showCircle)
        {
            //画小圆
            // setting up the painting objects
            
            paint.setColor(Color.RED);
            paint.setAntiAlias(true);
            int height = this.getMeasuredHeight();
            int width = this.getMeasuredWidth();
            // The dot's centre is RADIUS right of and RADIUS above the view's centre, and its
            // radius is RADIUS/2.
            float circle_x = width / 2 + RedCircleAnimationView.RADIUS;
            float circle_y = height / 2 - RedCircleAnimationView.RADIUS;
            
			canvas.drawCircle(circle_x, circle_y, RedCircleAnimationView.RADIUS / 2, paint);
        }
	}
	
	private float getStringHeight(String str) {   
		Paint.FontMetrics fr = paint.getFontMetrics();
		return (float) (Math.ceil(fr.descent - fr.top) + 2);   
	}  

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		//注册广播
		if(uploadCountReceiver == null){
			uploadCountReceiver = new UploadReceiver(mHandler);
			IntentFilter filter = new IntentFilter("com.jd.solroza.upload.number.change");
			getContext().registerReceiver(uploadCountReceiver, filter);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		//解除广播
		if(uploadCountReceiver != null){
			getContext().unregisterReceiver(uploadCountReceiver);
			uploadCountReceiver = null;
		}
	}
	
}
